/*
 * Stores favourite news items in the "favorites" SQLite table. It opens the database directly
 * through DatabaseHelper and does not go through a content provider. FavoriteDBInfo supplies the
 * table name, the column names, the PROJECTION order that cursor readers rely on, and the
 * SQLiteTable schema. Most methods close the database after use. queryCursor hands its open cursor
 * to the caller.
 */
package com.android.newsp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.android.newsp.data.database.Column;
import com.android.newsp.data.database.DatabaseHelper;
import com.android.newsp.data.database.SQLiteTable;
import com.android.newsp.data.model.News;

import java.util.ArrayList;

public class DbFavorite {

	/**
	 * 将单条数据插入到db中
	 */
	public static void insert(Context context, News news) {
		// The single insert is wrapped in a transaction. It is then marked successful, ended and
		// the database closed, in that order. Ending without marking success would roll the row
		// back.
		SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(context)
				.getWritableDatabase();
		db.beginTransaction();

		ContentValues values = new ContentValues();
		values.put(FavoriteDBInfo.ID, news.getId());
		values.put(FavoriteDBInfo.TITLE, news.getTtitle());
		values.put(FavoriteDBInfo.TYPE, news.getType());
		values.put(FavoriteDBInfo.IMAGE_URL, news.getImageUrl());
		values.put(FavoriteDBInfo.PAGE_NAME, news.getPageName());
		values.put(FavoriteDBInfo.ADD_TIME, news.getAddTime());
		values.put(FavoriteDBInfo.CONTENT, news.getContents());
		values.put(FavoriteDBInfo.STAR, news.getStars());
		values.put(FavoriteDBInfo.IMAGE_NAME, news.getImgName());
		values.put(FavoriteDBInfo.PAPER_ID, news.getPaperID());
		values.put(FavoriteDBInfo.PAPER_NAME, news.getPaperName());
		values.put(FavoriteDBInfo.TYPE_ID, news.getTypeID());
		// No conflict handling is given, so saving the same news id again adds another row.
		db.insert(FavoriteDBInfo.TABLE_NAME, null, values);
		
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * 获取所有收藏信息
	 */
	public static ArrayList<News> query( Context context) {

		ArrayList<News> newsList = new ArrayList<News>();
		SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(context)
				.getReadableDatabase();
		// Rows come back in PROJECTION order. Index 0 is _ID, and indexes 1 to 12 map in turn to
		// the News constructor arguments.
		Cursor cursor = db.query(FavoriteDBInfo.TABLE_NAME, FavoriteDBInfo.PROJECTION, null,
				null, null, null, null);

		try {
			while (cursor.moveToNext()) {
				// The id column is read as text and parsed. A non-numeric value throws
				// NumberFormatException, which the finally block still follows by closing the
				// cursor.
				long id = Long.parseLong(cursor.getString(1));
				News news = new News(id,
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(6),
						cursor.getString(7),
						cursor.getString(8),
						cursor.getString(9),
						cursor.getString(10),
						cursor.getString(11),
						cursor.getString(12));
				newsList.add(news);
			}
		} finally {
			
			cursor.close();
			
		}
		
		db.close();
		return newsList;
	}
	/**
	 * 返回所有收藏信息的游标,由调用方关闭
	 */
	public static Cursor queryCursor(Context context){
		SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(
				context).getReadableDatabase();
		
		// Columns follow PROJECTION, so callers can use the same 0 to 12 indexes as query.
		return db.query(FavoriteDBInfo.TABLE_NAME,
				FavoriteDBInfo.PROJECTION, null,
				null, null, null, null);
	}
	
	/**
	 * 根据新闻ID来判断收藏中是否存在
	 */
	public static boolean isExistsById( Context context, String id) {
		SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(context)
				.getReadableDatabase();
		
		StringBuilder sql = new StringBuilder();
		// COUNT(*) always yields one row. The result is true when at least one favourite has this
		// id, duplicates included.
		sql.append("SELECT COUNT(*) FROM ")
				.append(FavoriteDBInfo.TABLE_NAME).append(" WHERE ").append(FavoriteDBInfo.ID)
				.append(" =?");
		Cursor cursor = db.rawQuery(sql.toString(),
				new String[] { id });
		
		try{
			if (cursor.moveToFirst()) {
				
				int count = cursor.getInt(0);
				if (count > 0) {
					return true;
				}
			}
			
		} finally {
			cursor.close();
		}
		return false;
	}

	/**
	 * 根据新闻id来更新收藏信息
	 */
	private static int updateById(SQLiteDatabase db, ContentValues contentValues,
			String id) {
		// Returns the number of rows changed. This is 0 when no favourite has the id, and more
		// than 1 if duplicates exist.
		return db.update(FavoriteDBInfo.TABLE_NAME, contentValues,
				FavoriteDBInfo.ID + "=?", new String[] { id });
	}
	

	/**
	 * 根据新闻ID来删除收藏
	 */
	public static int deleteById( Context context, String id) {
		SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(context)
				.getWritableDatabase();
		// Returns how many rows were removed, which is 0 when the id is absent.
		int result = db.delete(FavoriteDBInfo.TABLE_NAME, FavoriteDBInfo.ID + "=?",
				new String[] { id });
		db.close();
		return result;
	}

	/**
	 * 删除所有收藏信息
	 */
	public static int deleteAll(Context context) {

		SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(context)
				.getWritableDatabase();
		// A null where clause removes every row, and the count of deleted rows is returned.
		return db.delete(FavoriteDBInfo.TABLE_NAME, null, null);
	}

	public static final class FavoriteDBInfo implements BaseColumns {

		private FavoriteDBInfo() {
		}

		public static final String TABLE_NAME = "favorites";
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String TYPE = "type";
		public static final String IMAGE_URL = "image_url";
		public static final String PAGE_NAME = "page_name";
		public static final String ADD_TIME = "add_time";
		public static final String CONTENT = "content";
		public static final String STAR = "star";
		public static final String IMAGE_NAME = "image_name";
		public static final String PAPER_ID = "paper_id";
		public static final String PAPER_NAME = "paper_name";
		public static final String TYPE_ID = "type_id";

		/**
		 * Array order is the index contract for every cursor reader in this class. Inserting a
		 * column here shifts every later getString index.
		 */
		public static final String[] PROJECTION = { _ID, ID, TITLE, TYPE,
				IMAGE_URL, PAGE_NAME, ADD_TIME, CONTENT,STAR,IMAGE_NAME,PAPER_ID,PAPER_NAME,TYPE_ID};

		/**
		 * 收藏信息表
		 */
		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(ID, Column.DataType.INTEGER)
				.addColumn(TITLE, Column.DataType.TEXT).addColumn(TYPE, Column.DataType.TEXT)
				.addColumn(IMAGE_URL, Column.DataType.TEXT).addColumn(PAGE_NAME, Column.DataType.TEXT)
				.addColumn(ADD_TIME, Column.DataType.TEXT).addColumn(CONTENT, Column.DataType.TEXT)
				.addColumn(STAR, Column.DataType.TEXT).addColumn(IMAGE_NAME, Column.DataType.TEXT)
				.addColumn(PAPER_ID, Column.DataType.TEXT).addColumn(PAPER_NAME, Column.DataType.TEXT)
				.addColumn(TYPE_ID, Column.DataType.TEXT);
				
	}

}
