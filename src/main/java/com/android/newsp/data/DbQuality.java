/*
 * Stores Quality entries in the "qualityes" table. Bulk inserts go through the DataHelper base
 * with DataProvider.QUALITYES_CONTENT_URI. deleteAll clears the table directly while holding
 * DataProvider.DBLock. QualityesDBInfo holds the table name, columns, projection and schema.
 */
package com.android.newsp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.android.newsp.NewSpApplication;
import com.android.newsp.data.database.Column;
import com.android.newsp.data.database.DatabaseHelper;
import com.android.newsp.data.database.SQLiteTable;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.Quality;

import java.util.ArrayList;
import java.util.List;

public class DbQuality extends DataHelper {

	public DbQuality(Context context) {
		super(context);
	}

	@Override
	protected Uri getContentUri() {
		return DataProvider.QUALITYES_CONTENT_URI;
	}

	/**
	 * Reads the model's public fields directly. The paper list is stored as one flattened string
	 * from getToPaperListStr.
	 */
	private ContentValues getContentValues(Quality quality) {
		ContentValues values = new ContentValues();
		values.put(QualityesDBInfo.ID, quality.ID);
		values.put(QualityesDBInfo.NAME, quality.Name);
		values.put(QualityesDBInfo.DESCRIPTION, quality.Description);
		values.put(QualityesDBInfo.STATUS, quality.Status);
		values.put(QualityesDBInfo.PAPER_LIST_STR, quality.getToPaperListStr());
		return values;
	}
	
	

	/**
	 * Every item is converted before the one inherited bulkInsert call, so the array size always
	 * equals the list size.
	 */
	public void bulkInsert(List<Quality> list) {

		ArrayList<ContentValues> listContentValues = new ArrayList<ContentValues>();
		for (Quality quality : list) {
			ContentValues values = getContentValues(quality);
			listContentValues.add(values);
		}
		ContentValues[] arrCv = new ContentValues[listContentValues.size()];
		bulkInsert(listContentValues.toArray(arrCv));
	}
	

	/**
	 * 删除所有精品信息
	 */
	public int deleteAll() {
		int result;
		// Synchronizing on the provider's lock keeps this direct delete from running at the same
		// moment as other code that locks the same object. Every row is removed, and the count of
		// deleted rows is returned.
		synchronized (DataProvider.DBLock) {
			SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(
					NewSpApplication.getSafeContext()).getWritableDatabase();
			result = db.delete(QualityesDBInfo.TABLE_NAME, null, null);
		}
		return result;
	}

	public static final class QualityesDBInfo implements BaseColumns {

		private QualityesDBInfo() {
		}

		public static final String TABLE_NAME = "qualityes";

		public static final String ID = "id";

		public static final String NAME = "name";

		public static final String DESCRIPTION = "description";

		public static final String STATUS = "status";
		
		public static final String PAPER_LIST_STR = "paper_list_str";

		/**
		 * Cursor positions: 0 is _ID, then ID, NAME, DESCRIPTION, STATUS and PAPER_LIST_STR in
		 * that order.
		 */
		public static final String[] PROJECTION = { _ID, ID, NAME, DESCRIPTION,STATUS,PAPER_LIST_STR };

		/**
		 * STATUS is declared TEXT, unlike the journal table's INTEGER STATE.
		 */
		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(ID, Column.DataType.INTEGER)
				.addColumn(NAME, Column.DataType.TEXT)
				.addColumn(DESCRIPTION, Column.DataType.TEXT)
				.addColumn(STATUS, Column.DataType.TEXT)
				.addColumn(PAPER_LIST_STR, Column.DataType.TEXT);
	}
}
