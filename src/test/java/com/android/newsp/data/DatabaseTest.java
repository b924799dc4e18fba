/*
 * Checks the app's SQLite schema and data classes: a fresh database, upgrades from versions 5, 6
 * and 7, and writes made through DataProvider. The private helpers read the file directly through
 * sqlite_master, zero-row queries and COUNT(*), so the checks do not rely on the classes under
 * test. In the upgrade tests, oldDatabase must run before db() or any Db class opens the database,
 * so that DatabaseHelper finds the older file on its first open.
 */
package com.android.newsp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.newsp.NewspTestCase;
import com.android.newsp.data.database.DatabaseHelper;
import com.android.newsp.data.dataprovider.DataProvider;
import com.android.newsp.data.model.Account;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class DatabaseTest extends NewspTestCase {

    private SQLiteDatabase db() {
        return DatabaseHelper.getDatabaseHelper(context).getWritableDatabase();
    }

    private List<String> columns(SQLiteDatabase db, String table) {
        // LIMIT 0 returns no rows but still carries the column names, which is how the tests see
        // whether an upgrade added a column.
        Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        List<String> names = Arrays.asList(c.getColumnNames());
        c.close();
        return names;
    }

    private boolean hasTable(SQLiteDatabase db, String table) {
        // sqlite_master lists every schema object; type='table' keeps only tables, and moveToFirst
        // is true only when a row matched the name.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[] { table });
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    /** Writes an older database by hand, as that version left it, for DatabaseHelper to open. */
    private void oldDatabase(int version, String... sql) {
        // Opens the same file DatabaseHelper uses by path, bypassing the helper, and setVersion
        // stores the given number in the file, so the helper sees that version on its next open.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath("newsp.db").getPath(), null);
        for (String s : sql) {
            old.execSQL(s);
        }
        old.setVersion(version);
        old.close();
    }

    private ContentValues news(long id, String paperId) {
        // Builds one newses row whose title ends in its id (id 2 gives a title ending in 2), with
        // star "0" so the update tests can see it change.
        ContentValues v = new ContentValues();
        v.put(DbNews.NewsesDBInfo.ID, id);
        v.put(DbNews.NewsesDBInfo.TITLE, "标题" + id);
        v.put(DbNews.NewsesDBInfo.PAPER_ID, paperId);
        v.put(DbNews.NewsesDBInfo.STAR, "0");
        return v;
    }

    @Test
    public void newDatabaseHasEveryTableAndTheSeededJournals() {
        DbJournal journals = new DbJournal(context);
        assertEquals("济南新闻", journals.query(137).getName());
        assertEquals("精品特刊", journals.query(199).getName());
        // Exactly one seeded journal has state 9.
        Cursor c = journals.query(null, "state=?", new String[] { "9" }, null);
        assertEquals(1, c.getCount());
        c.close();
        for (String table : new String[] { "journals", "newses", "welcome_info", "favorites",
                "qualityes" }) {
            assertTrue(table, hasTable(db(), table));
        }
        assertTrue(DbFavorite.query(context).isEmpty());
        assertNull(DbWelcomeInfo.query(context));
    }

    @Test
    public void upgradeFromVersion5RebuildsTheSchema() {
        // The version 5 tables t_newspaper and t_paper must be gone afterwards, with the current
        // schema built in their place, seeded journals and is_quality included.
        oldDatabase(5, "CREATE TABLE t_newspaper (id INTEGER)", "CREATE TABLE t_paper (id INTEGER)");
        SQLiteDatabase db = db();
        assertFalse(hasTable(db, "t_newspaper"));
        assertFalse(hasTable(db, "t_paper"));
        assertEquals("济南新闻", new DbJournal(context).query(137).getName());
        assertTrue(columns(db, "newses").contains("is_quality"));
    }

    @Test
    public void upgradeFromVersion6AddsStateCallListQualityAndEmptiesWelcome() {
        // A version 6 file lacks state, call_list_str, is_quality and the qualityes table; all of
        // these must be added, welcome_info must gain articleoraward_id and lose its one row, and
        // journal 199 must be seeded.
        oldDatabase(6,
                "CREATE TABLE journals (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, name TEXT, logo TEXT)",
                "INSERT INTO journals (id, name, logo) VALUES (137, '济南新闻', '')",
                "CREATE TABLE newses (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, title TEXT)",
                "CREATE TABLE welcome_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER)",
                "INSERT INTO welcome_info (id) VALUES (1)");
        SQLiteDatabase db = db();
        assertTrue(columns(db, "journals").contains("state"));
        assertTrue(columns(db, "newses").containsAll(Arrays.asList("call_list_str", "is_quality")));
        assertTrue(columns(db, "welcome_info").contains("articleoraward_id"));
        assertEquals(0, count(db, "welcome_info"));
        assertTrue(hasTable(db, "qualityes"));
        assertEquals("精品特刊", new DbJournal(context).query(199).getName());
    }

    @Test
    public void upgradeFromVersion7AddsOnlyTheQualityParts() {
        // From version 7 only the quality parts change, so welcome_info keeps its row, unlike the
        // version 6 path.
        oldDatabase(7,
                "CREATE TABLE journals (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, name TEXT, logo TEXT, state INTEGER)",
                "CREATE TABLE newses (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, call_list_str TEXT)",
                "CREATE TABLE welcome_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER)",
                "INSERT INTO welcome_info (id) VALUES (1)");
        SQLiteDatabase db = db();
        assertTrue(columns(db, "newses").contains("is_quality"));
        assertEquals(1, count(db, "welcome_info"));
        assertTrue(hasTable(db, "qualityes"));
        assertEquals("精品特刊", new DbJournal(context).query(199).getName());
    }

    private int count(SQLiteDatabase db, String table) {
        // COUNT(*) always yields exactly one row, so moveToFirst needs no check here.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void providerWritesNotifyAndDbClassesGoThroughIt() {
        ContentResolver resolver = context.getContentResolver();
        DbNews newses = new DbNews(context);
        // Six writes are made below, but only four change notifications are expected, and the
        // first must be for the newses URI.
        resolver.insert(DataProvider.NEWSES_CONTENT_URI, news(1, "137"));
        newses.bulkInsert(new ContentValues[] { news(2, "137"), news(3, "88") });
        assertEquals("标题2", newses.query(2).getTtitle());
        assertEquals(1, newses.updateById(3, "5"));
        assertEquals("5", newses.query(3).getStars());
        assertEquals(1, newses.updateWithDB(1, "4"));
        assertEquals("4", newses.query(1).getStars());
        // deleteAll removes by paper id: rows 1 and 2 belong to paper 137 and row 3 to paper 88,
        // so 2 rows go, and row 3 is the single row the unfiltered delete then removes.
        assertEquals(2, newses.deleteAll("137"));
        assertNull(newses.query(2));
        assertEquals(1, newses.delete(DataProvider.NEWSES_CONTENT_URI, null, null));
        assertEquals(4, shadowOf(resolver).getNotifiedUris().size());
        assertEquals(DataProvider.NEWSES_CONTENT_URI, shadowOf(resolver).getNotifiedUris().get(0).uri);
    }

    @Test
    public void journalDeletesKeepOtherRows() {
        DbJournal journals = new DbJournal(context);
        // deleteFeatured must remove just this state-3 row, a count of 1, and leave the seeded
        // journals in place; deleteById then removes only 199, and 137 remains.
        ContentValues featured = new ContentValues();
        featured.put("id", 300);
        featured.put("name", "推荐报");
        featured.put("state", 3);
        journals.bulkInsert(new ContentValues[] { featured });
        assertEquals(1, journals.deleteFeatured());
        assertNull(journals.query(300));
        assertEquals(1, journals.deleteById("199"));
        assertNull(journals.query(199));
        assertEquals("济南新闻", journals.query(137).getName());
    }

    @Test
    public void favoriteExistsOnlyForItsId() {
        // The row is inserted with SQL so that isExistsById is checked on its own; the miss for
        // "4" shows the lookup matches the whole id, not a prefix of 42.
        db().execSQL("INSERT INTO favorites (id, title) VALUES (?, ?)", new Object[] { 42, "收藏" });
        assertTrue(DbFavorite.isExistsById(context, "42"));
        assertFalse(DbFavorite.isExistsById(context, "4"));
    }

    @Test
    public void accountIsMaskedAndLoginFollowsTheUid() {
        // With no account stored, the user counts as logged out and the formatted id is empty.
        assertFalse(AccountsData.isLogin(context));
        assertEquals("", AccountsData.getUserIdFormat(context));
        AccountsData.insertAccount(context, new Account("13812345678", 1, 20, 30));
        assertTrue(AccountsData.isLogin(context));
        // The masked form keeps the first three and last four of the eleven digits and puts four
        // asterisks between them; the score comes from the constructor's third argument.
        assertEquals("138****5678", AccountsData.getUserIdFormat(context));
        assertEquals(20, AccountsData.getAccountScore(context));
    }
}
