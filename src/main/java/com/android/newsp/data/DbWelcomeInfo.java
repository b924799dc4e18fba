/*
 * Maps welcome-page records to and from the welcome_info SQLite table. The nested constants class
 * defines the column names, the table schema and the query projection. getContentValues turns one
 * model into a row, addWelcomeInfos writes a batch in one transaction, query and
 * getWelcomeInfoList read rows back, and deleteAll clears the table. Every method reaches the
 * database through DatabaseHelper.getDatabaseHelper; the insert and read methods close the
 * database when done, while deleteAll runs under DataProvider.DBLock and leaves it open. Readers
 * take cursor columns by index, so they rely on PROJECTION's order.
 */
package com.android.newsp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.android.newsp.NewSpApplication;
import com.android.newsp.data.database.Column;
import com.android.newsp.data.database.DatabaseHelper;
import com.android.newsp.data.database.SQLiteTable;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.WelcomeInfo;

import java.util.ArrayList;

/**
 * 功能：启动页对应的数据库操作类
 *
 */
public class DbWelcomeInfo {

    public static final String TAG = DbWelcomeInfo.class.getSimpleName();

    /**
     * Implements BaseColumns so that _ID can be used in PROJECTION; the private constructor leaves
     * the class as a holder of constants only.
     */
    public static final class WelcomeInfoDBInfo implements BaseColumns {

        private WelcomeInfoDBInfo() {
        }

        public static final String TABLE_NAME = "welcome_info";
        /**
         * The model's own id, stored in a column separate from BaseColumns._ID, which PROJECTION
         * also selects.
         */
        public static final String ID = "id";
        public static final String IMAGE_URL = "image_url";
        public static final String IMAGE_NAME = "image_name";
        public static final String BY_NAME = "by_name";
        public static final String IS_SHOW = "is_show";
        public static final String ARTICLEORAWARDID = "articleoraward_id";
        public static final String TYPE = "type";
        /**
         * Schema object that DatabaseHelper uses to create this table, and to drop and recreate it
         * when upgrading from before version 7.
         */
        public static final SQLiteTable TABLE =
        	new SQLiteTable(TABLE_NAME)
	        	.addColumn(ID, Column.DataType.INTEGER)
	        	.addColumn(IMAGE_URL, Column.DataType.TEXT)
	            .addColumn(IMAGE_NAME, Column.DataType.TEXT)
	            .addColumn(BY_NAME, Column.DataType.TEXT)
	            .addColumn(IS_SHOW, Column.DataType.TEXT)
	            .addColumn(ARTICLEORAWARDID, Column.DataType.INTEGER)
	            .addColumn(TYPE, Column.DataType.INTEGER)
	            ;
        
        /**
         * Fixes the cursor indexes the readers use: 0 _ID, 1 id, 2 image_url, 3 image_name, 4
         * by_name, 5 is_show, 6 articleoraward_id, 7 type. Reordering this array shifts every
         * getInt/getString below.
         */
        public static final String[] PROJECTION = {
        	_ID,ID,IMAGE_URL, IMAGE_NAME, BY_NAME,IS_SHOW,ARTICLEORAWARDID,TYPE
        };
    }

    /**
     * Puts each model field under its column name; _ID is not put. Logs the model on every call,
     * so a batch insert logs once per row.
     */
    public static ContentValues getContentValues(WelcomeInfo welcomeInfo) {
        ContentValues values = new ContentValues();
        values.put(WelcomeInfoDBInfo.ID,welcomeInfo.getID());
        values.put(WelcomeInfoDBInfo.IMAGE_URL, welcomeInfo.getImgUrl());
        values.put(WelcomeInfoDBInfo.IMAGE_NAME, welcomeInfo.getImgName());
        values.put(WelcomeInfoDBInfo.BY_NAME,welcomeInfo.getByName());
        values.put(WelcomeInfoDBInfo.IS_SHOW,welcomeInfo.getIsShow());
        values.put(WelcomeInfoDBInfo.ARTICLEORAWARDID, welcomeInfo.getArticleOrAwardId());
        values.put(WelcomeInfoDBInfo.TYPE,welcomeInfo.getType());
        Log.d(TAG, welcomeInfo.toString());
        return values;
    }

    /**
     * Inserts all rows inside one transaction. An exception thrown in the loop is logged and the
     * transaction is never marked successful, so the whole batch rolls back. SQLiteDatabase.insert
     * reports its own failures by returning -1 rather than throwing, so a row rejected that way
     * does not undo the others. An empty list commits nothing.
     */
    public static void addWelcomeInfos(Context context, ArrayList<WelcomeInfo> welcomeInfos) {
        SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(context).getWritableDatabase();

        db.beginTransaction();
        try {
            for (WelcomeInfo welcomeInfo : welcomeInfos) {
                ContentValues values = getContentValues(welcomeInfo);                
				db.insert(WelcomeInfoDBInfo.TABLE_NAME, null, values);
            }
            // Reached only after every row has been inserted.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Commits if setTransactionSuccessful ran, otherwise rolls back.
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 功能：从数据库取出wellcomeinfo信息
     *
     * @param context
     * @return
     */
    public static WelcomeInfo query(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(context).getReadableDatabase();
        Cursor cursor = db.query(WelcomeInfoDBInfo.TABLE_NAME, 
        		WelcomeInfoDBInfo.PROJECTION, null, null, null, null, null);
        WelcomeInfo welcomeInfo = null;
        // Only the first row is read; an empty table leaves the result null. Uses the
        // five-argument constructor, reading indexes 1 to 5 only.
        if (cursor.moveToFirst()) {
        	welcomeInfo = new WelcomeInfo(cursor.getInt(1)//id
            		, cursor.getString(2)//image_url
            		, cursor.getString(3)//image_name
                    , cursor.getString(4)//by_name
            		, cursor.getInt(5)//is_show
            		);
        }
        cursor.close();
        db.close();
        return welcomeInfo;
    }
    
    /**
     * 功能：从数据库取出wellcomeinfo信息
     *
     * @param context
     * @return
     */
    public static ArrayList<WelcomeInfo> getWelcomeInfoList(Context context) {
        // Returned empty, never null, when the table has no rows.
        ArrayList<WelcomeInfo> welcomeInfoList = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getDatabaseHelper(context).getReadableDatabase();

        Cursor cursor = db.query(WelcomeInfoDBInfo.TABLE_NAME,
        		WelcomeInfoDBInfo.PROJECTION, null, null, null, null, null);
        try {
            // The cursor starts before the first row, so the first moveToNext lands on row 0 and
            // the loop stops after the last row.
            while (cursor.moveToNext()) {
            	WelcomeInfo welcomeInfo = new WelcomeInfo(cursor.getInt(1),
                		cursor.getString(2),
            			cursor.getString(3),
            			cursor.getString(4),
            			cursor.getInt(5),
            			cursor.getInt(6),
            			cursor.getInt(7));
                welcomeInfoList.add(welcomeInfo);
            }
        } finally {
            // Closes the cursor even if building a model throws; db.close below sits outside this
            // finally.
            cursor.close();
        }
        db.close();
        return welcomeInfoList;
    }

    /**
     * 功能：删除wellcomeinfo的数据库数据
     *
     * @return
     */
    public static int deleteAll() {
        // Holds DataProvider.DBLock and uses NewSpApplication.getSafeContext rather than a
        // caller's context. A null where clause deletes every row; the result is the count
        // SQLiteDatabase.delete reports.
        synchronized (DataProvider.DBLock) {
            DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(NewSpApplication.getSafeContext());
            return helper.getWritableDatabase().delete(WelcomeInfoDBInfo.TABLE_NAME, null, null);
        }
    }

}
