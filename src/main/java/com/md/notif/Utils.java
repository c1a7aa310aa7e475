/*
 * Static helpers for preferences, sharing, store links and dates. Typed reads and writes use the
 * default shared preferences, keyed by string resource ids. Other helpers build the share and
 * store-page intents and convert dates between the stored text form and the device's locale
 * display form. Writes use apply, so they return before the change reaches disk. dateToDisplay
 * parses with DATE_FORMAT_DB, so it only reads strings that dateToDB produced with that same
 * pattern.
 */
package com.md.notif;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    private static final String TAG = "myLog_Utils";

    /**
     * Day.month.year followed by 24-hour time; dateToDisplay parses stored strings with this
     * pattern.
     */
    public static final String DATE_FORMAT_DB = "dd.MM.yyyy, HH:mm";

    /**
     * The resource id is turned into the key string with getString, so reads and writes with the
     * same id use the same key.
     */
    public static boolean readPreferenceBoolean(Context context, int id, boolean defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(context.getString(id), defValue);
    }

    /**
     * getInt takes a primitive int, so a null defValue throws NullPointerException on unboxing.
     */
    public static Integer readPreferenceInt(Context context, int id, Integer defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(context.getString(id), defValue);
    }

    public static String readPreferenceString(Context context, int id, String defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(context.getString(id), defValue);
    }

    public static void savePreferenceBoolean(Context context, int id, Boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(context.getString(id), value);
        editor.apply();
    }

    public static void savePreferenceInt(Context context, int id, Integer value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(context.getString(id), value);
        editor.apply();
    }

    public static void savePreferenceString(Context context, int id, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(context.getString(id), value);
        editor.apply();
    }

    /**
     * Builds a plain-text share holding the app's store page address, made from the package name,
     * and lets the user choose the target app through a chooser.
     */
    static void shareApp(Context context) {
        String src = "https://play.google.com/store/apps/details?id="+context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, src);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
    }

    /**
     * Tries the store app scheme first; if no activity handles it, ActivityNotFoundException
     * triggers the same lookup as a web address.
     */
    static void moreApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=SampleStudio")));
        }
    }

    /**
     * Formats with the given pattern in the default locale, creating a new formatter on each call.
     */
    static String dateToDB(Date date, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }

    /**
     * Parses a stored date string and renders it with the device's medium date format and its time
     * format, joined by a comma and a space.
     */
    static String dateToDisplay(Context context, String date) {
        SimpleDateFormat sdf =  new SimpleDateFormat(Utils.DATE_FORMAT_DB);
        Date dt = null;
        try {
            dt = sdf.parse(date);
        } catch (ParseException e) {
            Log.e(TAG, "dateToDisplay  Exception: " + e);
        }

        java.text.DateFormat df = android.text.format.DateFormat.getMediumDateFormat(context);
        java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
        return df.format(dt)+", "+tf.format(dt);
    }
}
