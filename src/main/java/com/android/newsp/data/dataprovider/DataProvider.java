/*
 * Maps three content URIs to three tables and runs each query, insert, bulk insert, update and
 * delete on the writable database from DatabaseHelper while holding DBLock. table() turns a URI
 * into its table name and rejects any other URI, so the id-suffixed URI that insert returns is not
 * itself accepted. Change notifications are sent after the lock is released. Query cursors watch
 * their URI, so they learn of those notifications.
 */
package com.android.newsp.data.dataprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.newsp.data.DbJournal;
import com.android.newsp.data.DbNews;
import com.android.newsp.data.DbQuality;
import com.android.newsp.data.database.DatabaseHelper;

/**
 * The journals, newses and qualityes tables over DatabaseHelper; every write notifies its URI so
 * that CursorLoaders reload.
 */
public class DataProvider extends ContentProvider {

	/**
	 * All three content URIs below are built from this authority.
	 */
	public static final String AUTHORITY = "com.android.newsp.dataprovider";

	/** Held by every write to the database, here and in the Db* classes that bypass the provider. */
	public static final Object DBLock = new Object();

	public static final Uri JOURNALS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ DbJournal.JournalsDBInfo.TABLE_NAME);
	public static final Uri NEWSES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ DbNews.NewsesDBInfo.TABLE_NAME);
	public static final Uri QUALITYES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ DbQuality.QualityesDBInfo.TABLE_NAME);

	/**
	 * The codes 0, 1 and 2 are only read back in table(); a URI that matches none of them gives
	 * NO_MATCH.
	 */
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(AUTHORITY, DbJournal.JournalsDBInfo.TABLE_NAME, 0);
		sMatcher.addURI(AUTHORITY, DbNews.NewsesDBInfo.TABLE_NAME, 1);
		sMatcher.addURI(AUTHORITY, DbQuality.QualityesDBInfo.TABLE_NAME, 2);
	}

	@Override
	public boolean onCreate() {
		// Nothing is opened here; the database is first reached when a call gets to db().
		return true;
	}

	private String table(Uri uri) {
		switch (sMatcher.match(uri)) {
		case 0:
			return DbJournal.JournalsDBInfo.TABLE_NAME;
		case 1:
			return DbNews.NewsesDBInfo.TABLE_NAME;
		case 2:
			return DbQuality.QualityesDBInfo.TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private SQLiteDatabase db() {
		// Asked for on every call rather than kept in a field.
		return DatabaseHelper.getDatabaseHelper(getContext()).getWritableDatabase();
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor;
		synchronized (DBLock) {
			cursor = db().query(table(uri), projection, selection, selectionArgs, null, null,
					sortOrder);
		}
		// Set outside the lock; it lets the cursor's observers see notifyChange calls on this URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.newsp." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		synchronized (DBLock) {
			id = db().insert(table(uri), null, values);
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Resolved before the lock and the transaction, so an unknown URI throws before anything
		// has begun.
		String table = table(uri);
		synchronized (DBLock) {
			SQLiteDatabase db = db();
			// One transaction for all rows: if an insert throws, endTransaction runs without
			// setTransactionSuccessful and none of the rows are kept.
			db.beginTransaction();
			try {
				for (ContentValues value : values) {
					db.insert(table, null, value);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		notifyChange(uri);
		// The number of values passed in, whatever each insert returned.
		return values.length;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count;
		synchronized (DBLock) {
			count = db().update(table(uri), values, selection, selectionArgs);
		}
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		synchronized (DBLock) {
			count = db().delete(table(uri), selection, selectionArgs);
		}
		notifyChange(uri);
		return count;
	}
}
