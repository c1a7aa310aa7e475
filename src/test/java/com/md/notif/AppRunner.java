package com.md.notif;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as the launcher does and reads what it shows. */
class AppRunner {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher's intent, resolved from the manifest, started in Robolectric. */
    static ActivityController<? extends Activity> launch() throws Exception {
        // the load tasks run on the main thread, their results come with the next idle
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> main =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, launcher).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of Consts.PAGE_RECENT or PAGE_PRESET, by the tag the load task gives it. */
    static ListView list(Activity activity, int pageNum) {
        return activity.findViewById(R.id.viewpager).findViewWithTag("listView" + pageNum);
    }
}
