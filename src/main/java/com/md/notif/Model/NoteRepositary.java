/*
 * Reads and writes note rows in the notes table through DBHelper, opening a fresh database for
 * each call and closing it in a finally block so no handle is held between calls. Three public
 * queries pick rows by type and share getNotes to turn cursor rows into NoteItem objects. addNote
 * inserts a row and then, for active notes, removes the oldest non-preset row once their count
 * passes MAX_COUNT, using getCount and getMinId. deleteNote and updateNote change single rows by
 * id. Exceptions are logged and swallowed, so callers get an empty or partial list, zero, or no
 * change instead of an exception.
 */
package com.md.notif.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.md.notif.Consts;
import com.md.notif.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class NoteRepositary {
    private static final String TAG = "myLog_NoteRepo";
    /**
     * Upper bound on non-preset rows (type below NOTE_TYPE_PRESET) that addNote keeps after an
     * insert.
     */
    private static final int MAX_COUNT = 100;
    /**
     * Number of newest rows getNotesRecent returns; it is public and static, so a change made
     * anywhere applies to every later call.
     */
    public static int recentCount = 20;

    public static List<NoteItem> getNotesActive(Context context) {
        // The type value is written into the SQL text rather than passed as a bind argument, so
        // rawQuery gets null for its arguments.
        String sql = String.format("SELECT * FROM %s WHERE %s", DBHelper.T_NOTES, String.format("%s = %s", DBHelper.F_TYPE, Consts.NOTE_TYPE_ACTIVE));
        return getNotes(context, sql);
    }

    public static List<NoteItem> getNotesRecent(Context context) {
        // The inner query takes the recentCount highest ids among rows typed below the preset
        // value, and the outer query puts them back in ascending order; with recentCount 20 and
        // ids 1 to 50 the result is 31 to 50, lowest first.
        String sql = String.format("SELECT * FROM (SELECT * FROM %s WHERE %s ORDER BY %s DESC %s) ORDER BY %s ASC", DBHelper.T_NOTES,
                String.format("%s < %s", DBHelper.F_TYPE, Consts.NOTE_TYPE_PRESET),
                DBHelper.F_ID,
                String.format("LIMIT %s", recentCount),
                DBHelper.F_ID);
        return getNotes(context, sql);
    }

    public static List<NoteItem> getNotesPreset(Context context) {
        String sql = String.format("SELECT * FROM %s WHERE %s", DBHelper.T_NOTES, String.format("%s = %s", DBHelper.F_TYPE, Consts.NOTE_TYPE_PRESET));
        return getNotes(context, sql);
    }

    /**
     * Maps each result row to a NoteItem by looking up columns by name, so the SQL must return id,
     * type, title, text, date and color; the callers' SELECT * does.
     */
    private static List<NoteItem> getNotes(Context context, String sql) {
        List<NoteItem> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = new DBHelper(context).getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        try{
            // moveToFirst is false for an empty result, which leaves the list empty.
            if(cursor.moveToFirst()) {
                do {
                    list.add(new NoteItem(cursor.getInt(cursor.getColumnIndex(DBHelper.F_ID)),
                                        cursor.getInt(cursor.getColumnIndex(DBHelper.F_TYPE)),
                                        cursor.getString(cursor.getColumnIndex(DBHelper.F_TITLE)),
                                        cursor.getString(cursor.getColumnIndex(DBHelper.F_TEXT)),
                                        cursor.getString(cursor.getColumnIndex(DBHelper.F_DATE)),
                                        cursor.getInt(cursor.getColumnIndex(DBHelper.F_COLOR))
                                        ));
                } while(cursor.moveToNext());
            }
        } catch(Exception e) {
            // An exception partway through the loop keeps the rows already added, so a partial
            // list is returned.
            Log.e(TAG, "getNotes  Exception: " + e);
        } finally {
            cursor.close();
            sqLiteDatabase.close();
        }
        return list;
    }

    /**
     * Returns the row id from insert, or 0 if an exception is thrown before insert sets it.
     */
    public static long addNote(Context context, NoteItem item) {
        SQLiteDatabase sqLiteDatabase = new DBHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        long id = 0;
        try{
            values.put(DBHelper.F_TYPE, item.getType());
            values.put(DBHelper.F_TITLE, item.getTitle());
            values.put(DBHelper.F_TEXT, item.getText());
            values.put(DBHelper.F_DATE, item.getDate());
            values.put(DBHelper.F_COLOR, item.getColor());

            id = sqLiteDatabase.insert(DBHelper.T_NOTES, null, values);
        }catch(Exception e) {
            Log.e(TAG, "addNote  Exception: " + e);
        } finally {
            // The connection is closed before the trim step, and getCount, getMinId and deleteNote
            // each open their own. At most one row is removed per insert, so 101 non-preset rows
            // after an insert go back to 100.
            sqLiteDatabase.close();
        }

        // keep at most MAX_COUNT non-preset notes: drop the oldest one
        if(item.getType() == Consts.NOTE_TYPE_ACTIVE && NoteRepositary.getCount(context) > MAX_COUNT)
            NoteRepositary.deleteNote(context, NoteRepositary.getMinId(context));

        return id;
    }

    /**
     * The id is concatenated into the where clause; an id with no matching row changes nothing.
     */
    public static void deleteNote(Context context, int id) {
        SQLiteDatabase sqLiteDatabase = new DBHelper(context).getWritableDatabase();
        try{
            sqLiteDatabase.delete(DBHelper.T_NOTES, DBHelper.F_ID + "=" + id, null);
        } catch (Exception e) {
            Log.e(TAG, "deleteNote  Exception: " + e);
        } finally {
            sqLiteDatabase.close();
        }
    }

    /**
     * Changes only the type column of one row, which moves the note between the active, recent and
     * preset queries, since they all filter on type.
     */
    public static void updateNote(Context context, int id, int type) {
        SQLiteDatabase sqLiteDatabase = new DBHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        try{
            values.put(DBHelper.F_TYPE, type);
            sqLiteDatabase.update(DBHelper.T_NOTES, values, DBHelper.F_ID + "=" + id, null);
        } catch (Exception e) {
            Log.e(TAG, "updateNote  Exception: " + e);
        } finally {
            sqLiteDatabase.close();
        }
    }

    /**
     * Counts the same non-preset set that getNotesRecent draws from, and returns 0 if the query
     * fails.
     */
    private static int getCount(Context context) {
        SQLiteDatabase sqLiteDatabase = new DBHelper(context).getWritableDatabase();
        String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s < %s", DBHelper.T_NOTES, DBHelper.F_TYPE, Consts.NOTE_TYPE_PRESET);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        int count = 0;
        try{
            if(cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getCount error: " + e);
        } finally {
            cursor.close();
            sqLiteDatabase.close();
        }
        return count;
    }

    /**
     * Gives the lowest id among non-preset rows, which is the row addNote deletes to stay within
     * MAX_COUNT; returns 0 if the query fails.
     */
    private static int getMinId(Context context) {
        SQLiteDatabase sqLiteDatabase = new DBHelper(context).getWritableDatabase();
        String sql = String.format("SELECT MIN(%s) FROM %s WHERE %s < %s", DBHelper.F_ID, DBHelper.T_NOTES, DBHelper.F_TYPE, Consts.NOTE_TYPE_PRESET);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        int minId = 0;
        try{
            if(cursor.moveToFirst()) {
                minId = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMinId error: " + e);
        } finally {
            cursor.close();
            sqLiteDatabase.close();
        }
        return minId;
    }

}
