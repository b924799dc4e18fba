/*
 * Collects column definitions and turns them into CREATE TABLE and DROP TABLE statements, run on a
 * database the caller passes in; addColumn calls must come before create for those columns to be
 * included.
 */
package com.android.newsp.data.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

/**
 * A table whose first column is _id, followed by the columns in the order they were added; the Db*
 * readers take columns by that position.
 */
public class SQLiteTable {

    private final String mTableName;
    private final ArrayList<Column> mColumns = new ArrayList<Column>();

    public SQLiteTable(String tableName) {
        mTableName = tableName;
    }

    /**
     * Returns this so that calls chain, e.g. new SQLiteTable("t").addColumn("a",
     * TEXT).addColumn("b", INTEGER).
     */
    public SQLiteTable addColumn(String name, Column.DataType type) {
        mColumns.add(new Column(name, type));
        return this;
    }

    public void create(SQLiteDatabase db) {
        // That chain builds CREATE TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT, a
        // TEXT, b INTEGER); an existing table is left as it is and gets no new columns.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Column column : mColumns) {
            sql.append(", ").append(column);
        }
        db.execSQL(sql.append(')').toString());
    }

    public void delete(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + mTableName);
    }
}
