/*
 * Defines the on-device SQLite database with a single table of offline bookings, holding an
 * auto-assigned id, a timestamp and a text payload. The table and column names are public
 * constants, so other classes can build queries against them.
 */
package com.velvilix.roadwaystravel.operator.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper class used to creation of table with various column and version
 */

public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "_DHAULAGIRI_DATABASE_";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_OFFLINE_BOOKING= "tbl_Offline_bookings";
    public static final String COLUMN_ID = "_ID";
    public static final String COLUMN_DATE = "_COLUMN_DATE";
    public static final String COLUMN_SAVED_ITEM = "_SAVED_ITEM";

    public DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // _ID is declared INTEGER PRIMARY KEY, so SQLite fills it in on insert, and _COLUMN_DATE
        // defaults to the current time when an insert leaves it out. Readers that use column
        // indexes depend on this column order: 0 is the id, 1 the date, 2 the saved item.
        String CREATE_TABLE_OFFLINE_BOOKING = "CREATE TABLE " + TABLE_OFFLINE_BOOKING + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, " + COLUMN_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP, " + COLUMN_SAVED_ITEM + " TEXT)";
        db.execSQL(CREATE_TABLE_OFFLINE_BOOKING);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION leads here: the table is dropped and built again empty, so any
        // bookings saved offline are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE_BOOKING);
        onCreate(db);
    }
}
