/*
 * Maps Journal objects to rows of the "journals" table. Reads, bulk inserts and most deletes go
 * through the DataHelper base using DataProvider.JOURNALS_CONTENT_URI. deleteAll is the exception:
 * it writes straight to the database while holding DataProvider.DBLock. JournalsDBInfo defines the
 * table name, columns, projection and schema.
 */
package com.android.newsp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.android.newsp.NewSpApplication;
import com.android.newsp.data.database.Column;
import com.android.newsp.data.database.DatabaseHelper;
import com.android.newsp.data.database.SQLiteTable;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.Journal;

import java.util.ArrayList;
import java.util.List;

public class DbJournal extends DataHelper {

	public DbJournal(Context context) {
		super(context);
	}

	@Override
	protected Uri getContentUri() {
		// Every inherited query, insert and delete call in this class targets this URI.
		return DataProvider.JOURNALS_CONTENT_URI;
	}
	
	/**
	 * Only the four model fields are written. _ID is left for the database to assign.
	 */
	private ContentValues getContentValues(Journal j) {
		ContentValues values = new ContentValues();
		values.put(JournalsDBInfo.ID, j.getId());
		values.put(JournalsDBInfo.NAME, j.getName());
		values.put(JournalsDBInfo.LOGO, j.getLogo());
		values.put(JournalsDBInfo.STATE, j.getState());
		return values;
	}

	public Journal query(long id) {
		String selection = JournalsDBInfo.ID + "=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		// Reads columns 1 to 3 as id, name and logo. Returns null when no row has the id, and the
		// cursor is closed in either case.
		Cursor cursor = query(null, selection, selectionArgs, null);

		Journal entity = null;
		if (cursor.moveToFirst()) {
			entity = new Journal(cursor.getLong(1),
					cursor.getString(2),
					cursor.getString(3));
		}
		cursor.close();
		return entity;
	}

	/**
	 * Converts the whole list first and then makes one inherited bulkInsert call. An empty list
	 * passes an empty array.
	 */
	public void bulkInsert(List<Journal> list) {

		ArrayList<ContentValues> listContentValues = new ArrayList<ContentValues>();
		for (Journal j : list) {
			ContentValues values =  getContentValues(j);
			listContentValues.add(values);
		}
		ContentValues[] arrCv = new ContentValues[listContentValues.size()];
		bulkInsert(listContentValues.toArray(arrCv));
	}

	/**
	 * 删除所有报纸信息
	 */
	public int deleteAll() {
		int result;
		// Holds the provider's shared lock, so this direct delete does not interleave with other
		// work that synchronizes on the same object. It removes all rows and returns how many were
		// removed.
		synchronized (DataProvider.DBLock) {
			SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(
					NewSpApplication.getSafeContext()).getWritableDatabase();
			result = db.delete(JournalsDBInfo.TABLE_NAME, null, null);
		}
		return result;
	}
	
	/**
	 * 删除通过Id
	 */
	public  int deleteById(String id) {
		return delete(getContentUri(),JournalsDBInfo.ID+ "=?",new String[] { id });
	}
	
	/**
	 * 删除state为3的所有报纸信息
	 */
	public  int deleteFeatured() {
		// The state value is bound as the string "3" in the selection.
		return delete(getContentUri(),JournalsDBInfo.STATE+ "=?",new String[] {"3"});
	}
	
	
	public static final class JournalsDBInfo implements BaseColumns {

		private JournalsDBInfo() {
		}

		public static final String TABLE_NAME = "journals";

		public static final String ID = "id";

		public static final String NAME = "name";

		public static final String LOGO = "logo";

		public static final String STATE = "state";

		/**
		 * Order matches the cursor indexes used in query: 0 is _ID, 1 is ID, 2 is NAME, 3 is LOGO
		 * and 4 is STATE.
		 */
		public static final String[] PROJECTION = { _ID, ID, NAME, LOGO,STATE };

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(ID, Column.DataType.INTEGER)
				.addColumn(NAME, Column.DataType.TEXT)
				.addColumn(LOGO, Column.DataType.TEXT)
				.addColumn(STATE, Column.DataType.INTEGER);
	}
}
