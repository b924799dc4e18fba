/*
 * SQLiteOpenHelper for newsp.db at schema version 8. onCreate creates the tables defined by
 * DbJournal, DbNews, DbWelcomeInfo and DbFavorite, then seeds two rows in "journals" and creates
 * the quality table. onUpgrade rebuilds the whole schema for versions below 6, and otherwise
 * applies the 7 and 8 steps in turn. getDatabaseHelper hands out one shared instance kept at key 0
 * of a SparseArray.
 */
package com.android.newsp.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import com.android.newsp.data.DbFavorite;
import com.android.newsp.data.DbJournal;
import com.android.newsp.data.DbNews;
import com.android.newsp.data.DbQuality;
import com.android.newsp.data.DbWelcomeInfo;

public class DatabaseHelper extends SQLiteOpenHelper {
    
    private static final String TAG = "DatabaseHelper";

    private Context mContext;

    /**
     * Raising this makes existing installs run onUpgrade; each new version needs its own
     * oldVersion check there.
     */
    private static final int CURRENT_VERSION = 8;
    private static final String DB_NAME = "newsp.db";

    /**
     * Only key 0 is ever used, so this holds at most one helper, tied to the first caller's
     * context.
     */
    private static SparseArray<DatabaseHelper> sHelpers = new SparseArray<DatabaseHelper>();

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, CURRENT_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    	// Creation order matters: the journals table must exist before the seeding calls below
    	// insert into it.
    	Log.e("TestGsonPrase", "datatest");
    	
        DbJournal.JournalsDBInfo.TABLE.create(db);
        DbNews.NewsesDBInfo.TABLE.create(db);// 这里全是建表语句
        DbWelcomeInfo.WelcomeInfoDBInfo.TABLE.create(db);
        DbFavorite.FavoriteDBInfo.TABLE.create(db);
       
    	
        initDefaultNews(db);
        addQuality(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	Log.d(TAG, "oldVersion==" + oldVersion + ", newVersion==" + newVersion);
    	
    	// Versions below 6 are rebuilt through onCreate, which also runs addQuality, so the
    	// incremental steps are skipped.
    	if (oldVersion < 6){
    		Log.d(TAG, "oldVersion<6");
    		rebuildDB(db);
    	}
    	else {
    		// Steps run in ascending order: from version 6 both this block and the version 8 block
    		// run; from version 7 only the version 8 block runs.
    		if (oldVersion < 7){
    			Log.d(TAG, "oldVersion<7");
    			db.execSQL("ALTER TABLE journals ADD COLUMN state INTEGER DEFAULT '';");
    			db.execSQL("ALTER TABLE newses ADD COLUMN call_list_str TEXT DEFAULT '';");
    			
    			// Dropping and recreating welcome_info discards any rows it held.
    			DbWelcomeInfo.WelcomeInfoDBInfo.TABLE.delete(db);
    			DbWelcomeInfo.WelcomeInfoDBInfo.TABLE.create(db);
    		}
    		if (oldVersion < 8){
    			//添加 精品特刊
    			addQuality(db);
    			//修改栏目文章 添加是否是精品的字段
    			db.execSQL("ALTER TABLE newses ADD COLUMN is_quality INTEGER DEFAULT '';");
    			
    		}
    	}
    }
    
    private void rebuildDB(SQLiteDatabase db){
    	// Drops the old t_-prefixed tables before onCreate builds the current ones.
    	db.execSQL("DROP TABLE IF EXISTS t_newspaper");
    	db.execSQL("DROP TABLE IF EXISTS t_newspaper_ago");
    	db.execSQL("DROP TABLE IF EXISTS t_news_style");
    	db.execSQL("DROP TABLE IF EXISTS t_paper");
        onCreate(db);
    }
    
    /**
     * 默认添加 济南新闻
     * @param db
     */
    private void initDefaultNews(SQLiteDatabase db) {
    	
    	ContentValues values = new ContentValues();
    	values.put("id", 137);
        values.put("name", "济南新闻");
        values.put("logo", "");
        values.put("state", 0);
        
        // Any exception from the insert is swallowed; the transaction then ends unmarked and rolls
        // back, leaving no seed row.
        db.beginTransaction();
        try {
			db.insert("journals", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } 
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Creates the quality table and seeds journal row 199 with state 9; called from both onCreate
     * and the version 8 upgrade.
     */
    private void addQuality(SQLiteDatabase db) {
    	//创建精品特刊栏目
    	DbQuality.QualityesDBInfo.TABLE.create(db);
    	
    	ContentValues values = new ContentValues();
    	values.put("id", 199);
        values.put("name", "精品特刊");
        values.put("logo", "");	
        values.put("state", 9);
        
        db.beginTransaction();
        try {
			db.insert("journals", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } 
        finally {
            db.endTransaction();
        }
		
	}

    /**
     * Throws for a null context even when a helper is already cached. Only the first call's
     * context is kept; later calls return that same instance.
     */
    public static DatabaseHelper getDatabaseHelper(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }

        DatabaseHelper helper = sHelpers.get(0);

        if (helper == null) {
            helper = new DatabaseHelper(context);
            sHelpers.put(0, helper);
        }
        return helper;
    }
}
