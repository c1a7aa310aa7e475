package com.md.notif;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Starts the app as the launcher does and reads what it shows. */
class AppRunner {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher's intent, resolved from the manifest, started in Robolectric. */
    static Activity launch() throws Exception {
        // the load tasks run on the main thread, their results come with the next idle
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Resolving the launcher intent instead of naming an activity keeps the tests on whatever
        // entry point the manifest declares.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> main =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, launcher).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text on pager page 0 or 1 and taps the add button, as a user does. */
    static void add(Activity activity, int page, String text) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(page, false);
        ((EditText) activity.findViewById(R.id.et_input)).setText(text);
        activity.findViewById(R.id.btn_add).performClick();
        idle();
    }

    /** Steps the drawer's slide as the frame loop would, until it settles. */
    static void settle(Activity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // 60 steps of 16 ms come to 960 ms of frames, enough for the drawer slide to finish.
        for (int i = 0; i < 60; i++) {
            idle();
            drawer.computeScroll();
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        idle();
    }

    /** A view of the row at position, made by the list's adapter as the list makes it. */
    static TextView cell(ListView list, int position, int id) {
        // A null convertView makes a fresh row on each call, so colors and visibility match the
        // note's current state.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    static boolean isLightTheme(Activity activity) {
        // Reads as light when the theme does not set the attribute.
        return activity.getTheme().obtainStyledAttributes(
                new int[]{android.support.v7.appcompat.R.attr.isLightTheme}).getBoolean(0, true);
    }

    /** The list of Consts.PAGE_RECENT or PAGE_PRESET, by the tag the load task gives it. */
    static ListView list(Activity activity, int pageNum) {
        // The tag is "listView" plus the page number.
        return activity.findViewById(R.id.viewpager).findViewWithTag("listView" + pageNum);
    }
}
