/*
 * Gives each Db* subclass query, bulk insert and update against the one content URI the subclass
 * supplies. All of them go through the app's ContentResolver and so reach DataProvider, while
 * delete takes its URI from the caller.
 */
package com.android.newsp.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the Db* classes whose table is reached through DataProvider at getContentUri().
 */
public abstract class DataHelper {

	private final ContentResolver mResolver;

	public DataHelper(Context context) {
		mResolver = context.getContentResolver();
	}

	protected abstract Uri getContentUri();

	public Cursor query(String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return mResolver.query(getContentUri(), projection, selection, selectionArgs, sortOrder);
	}

	public int bulkInsert(ContentValues[] values) {
		return mResolver.bulkInsert(getContentUri(), values);
	}

	public int update(ContentValues values, String where, String[] whereArgs) {
		return mResolver.update(getContentUri(), values, where, whereArgs);
	}

	/**
	 * Unlike the other calls, this one goes to the URI passed in rather than to getContentUri().
	 */
	public int delete(Uri uri, String where, String[] whereArgs) {
		return mResolver.delete(uri, where, whereArgs);
	}
}
