/*
 * Creates and opens the local SQLite database that holds one notes table. onCreate runs the table
 * statement when the database file is first created, and onUpgrade does nothing at version 1.
 */
package com.md.notif;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    //поля БД
    public static final String F_ID = "f_id";
    public static final String F_TYPE = "f_type";
    public static final String F_TITLE = "f_title";
    public static final String F_TEXT = "f_text";
    public static final String F_DATE = "f_date";
    public static final String F_COLOR = "f_color";

    //таблица
    public static final String T_NOTES = "t_notes";
    /**
     * f_id is an autoincrement key, f_type holds a Consts note type, f_date stores the date as
     * text and f_color stores an integer color.
     */
    private final String T_NOTES_CREATE = "create table " + T_NOTES + " ("
    + F_ID + " integer primary key autoincrement, "
            + F_TYPE + " integer, "
            + F_TITLE + " text, "
            + F_TEXT + " text, "
            + F_DATE + " text, "
            + F_COLOR + " integer"
    + ");";

    private static final String DB_NAME = "data";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(T_NOTES_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
