/*
 * Holds a column's name and type, which toString joins into the text that SQLiteTable puts inside
 * CREATE TABLE.
 */
package com.android.newsp.data.database;

/**
 * One column of an SQLiteTable: its name and SQLite type.
 */
public class Column {

    public static enum DataType {
        INTEGER, TEXT
    }

    private final String mName;
    private final DataType mType;

    public Column(String name, DataType type) {
        mName = name;
        mType = type;
    }

    @Override
    public String toString() {
        // For example, the name "title" with TEXT gives "title TEXT".
        return mName + " " + mType.name();
    }
}
