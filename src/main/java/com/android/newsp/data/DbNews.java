/*
 * Maps News items to rows of the "newses" table. Single reads, bulk inserts and updateById go
 * through the DataHelper base with DataProvider.NEWSES_CONTENT_URI. updateWithDB and deleteAll
 * open the database directly and synchronize on DataProvider.DBLock. NewsesDBInfo fixes the column
 * order that query's cursor indexes depend on. It also fixes the schema, which has two more
 * columns than the favourites table: the call-list string and the quality flag.
 */
package com.android.newsp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.android.newsp.NewSpApplication;
import com.android.newsp.data.database.Column;
import com.android.newsp.data.database.DatabaseHelper;
import com.android.newsp.data.database.SQLiteTable;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.News;

import java.util.ArrayList;
import java.util.List;

public class DbNews extends DataHelper {

	public static final String TAG = DbNews.class.getSimpleName();

	public DbNews(Context context) {
		super(context);
	}

	@Override
	protected Uri getContentUri() {
		return DataProvider.NEWSES_CONTENT_URI;
	}

	/**
	 * The call list is stored as one flattened string from getToCallListStr. isQuality is written
	 * directly from the public field.
	 */
	private ContentValues getContentValues(News news) {
		ContentValues values = new ContentValues();
		values.put(NewsesDBInfo.ID, news.getId());
		values.put(NewsesDBInfo.TITLE, news.getTtitle());
		values.put(NewsesDBInfo.TYPE, news.getType());
		values.put(NewsesDBInfo.IMAGE_URL, news.getImageUrl());
		values.put(NewsesDBInfo.PAGE_NAME, news.getPageName());
		values.put(NewsesDBInfo.ADD_TIME, news.getAddTime());
		values.put(NewsesDBInfo.CONTENT, news.getContents());
		values.put(NewsesDBInfo.STAR, news.getStars());
		values.put(NewsesDBInfo.IMAGE_NAME, news.getImgName());
		values.put(NewsesDBInfo.PAPER_ID, news.getPaperID());
		values.put(NewsesDBInfo.PAPER_NAME, news.getPaperName());
		values.put(NewsesDBInfo.TYPE_ID, news.getTypeID());
		values.put(NewsesDBInfo.CALL_LIST_STR, news.getToCallListStr());
		values.put(NewsesDBInfo.IS_QUALITY, news.isQuality);
		return values;
	}

	public News query(long id) {
		String selection = NewsesDBInfo.ID + "=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		// Uses PROJECTION so positions are fixed: 1 is ID, 2 to 12 are the text fields in
		// PROJECTION order, 13 is CALL_LIST_STR, and 14 is the IS_QUALITY integer. Returns null
		// when the id is not found.
		Cursor cursor = query(NewsesDBInfo.PROJECTION, selection, selectionArgs,
				null);

		News entity = null;
		if (cursor.moveToFirst()) {
			entity = new News(cursor.getLong(1), cursor.getString(2),
					cursor.getString(3), 
					cursor.getString(4),
					cursor.getString(5),
					cursor.getString(6),
					cursor.getString(7),
					cursor.getString(8),
					cursor.getString(9),
					cursor.getString(10),
					cursor.getString(11),
					cursor.getString(12),
					cursor.getString(13),
					cursor.getInt(14));
			// Logs the raw column and the value read back from the built News, so the two can be
			// compared.
			Log.d(TAG,"callbackStr-->"+cursor.getString(13));
			Log.d(TAG,"callbackStr-news->"+entity.getCallListStr());
		}
		
		cursor.close();
		return entity;
	}

	/**
	 * Builds all ContentValues first, then makes a single inherited bulkInsert call with the
	 * resulting array.
	 */
	public void bulkInsert(List<News> list) {

		ArrayList<ContentValues> listContentValues = new ArrayList<ContentValues>();
		for (News news : list) {
			ContentValues values = getContentValues(news);
			listContentValues.add(values);
		}
		ContentValues[] arrCv = new ContentValues[listContentValues.size()];
		bulkInsert(listContentValues.toArray(arrCv));
	}
	
	/**
	 * Changes only the STAR column of rows matching this news id, through the inherited update.
	 * Returns the affected row count.
	 */
	public int updateById(long id, String star) {
		ContentValues values = new ContentValues();
		values.put(NewsesDBInfo.STAR,star);
		String newsId = String.valueOf(id);
		return update(values, NewsesDBInfo.ID + "=?",new String[] { newsId });
	}
	
	/**
	 * Same change as updateById, but run directly on the database under DataProvider.DBLock
	 * instead of through the base class.
	 */
	public int updateWithDB(long id, String star) {
		int result;
		synchronized (DataProvider.DBLock) {
			ContentValues values = new ContentValues();
			values.put(NewsesDBInfo.STAR,star);
			String newsId = String.valueOf(id);
			
			SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(NewSpApplication.getSafeContext()).getWritableDatabase();
			result = db.update(NewsesDBInfo.TABLE_NAME, values, NewsesDBInfo.ID + "=?",new String[] { newsId });
		}
		return result;
	}


	/**
	 * 删除指定paperId的所有新闻信息
	 */
	public int deleteAll(String paperId) {
		int result;
		synchronized (DataProvider.DBLock) {
			SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(
					NewSpApplication.getSafeContext()).getWritableDatabase();
			// Only rows whose paper_id equals the argument are removed. The id is compared as
			// text, matching the TEXT column type.
			result = db.delete(NewsesDBInfo.TABLE_NAME, NewsesDBInfo.PAPER_ID + "=?", new String[]{paperId});
		}
		return result;
	}

	public static final class NewsesDBInfo implements BaseColumns {

		private NewsesDBInfo() {
		}

		public static final String TABLE_NAME = "newses";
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
		public static final String CALL_LIST_STR = "call_list_str";
		//是否是精品解读
		public static final String IS_QUALITY = "is_quality";

		/**
		 * Reordering this array changes the meaning of every index used in query.
		 */
		public static final String[] PROJECTION = { _ID, ID, TITLE, TYPE,
				IMAGE_URL, PAGE_NAME, ADD_TIME, CONTENT,STAR,IMAGE_NAME,PAPER_ID,PAPER_NAME,TYPE_ID,CALL_LIST_STR,IS_QUALITY};

		/**
		 * 新闻信息表
		 */
		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(ID, Column.DataType.INTEGER)
				.addColumn(TITLE, Column.DataType.TEXT)
				.addColumn(TYPE, Column.DataType.TEXT)
				.addColumn(IMAGE_URL, Column.DataType.TEXT)
				.addColumn(PAGE_NAME, Column.DataType.TEXT)
				.addColumn(ADD_TIME, Column.DataType.TEXT)
				.addColumn(CONTENT, Column.DataType.TEXT)
				.addColumn(STAR, Column.DataType.TEXT)
				.addColumn(IMAGE_NAME, Column.DataType.TEXT)
				.addColumn(PAPER_ID, Column.DataType.TEXT)
				.addColumn(PAPER_NAME, Column.DataType.TEXT)
				.addColumn(TYPE_ID, Column.DataType.TEXT)
				.addColumn(CALL_LIST_STR, Column.DataType.TEXT)
				.addColumn(IS_QUALITY, Column.DataType.INTEGER);
	}
}
