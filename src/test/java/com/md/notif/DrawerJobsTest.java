/*
 * Drives the navigation drawer's menu items as a user would and checks what each one changes: the
 * recent-count cycle and the list reload, notification grouping, the theme switch with restart,
 * sharing, opening the store, and back-button handling. Menu items are run through the
 * NavigationView's menu. Each run is followed by a 300 ms looper advance and by stepping the
 * drawer's slide, so every assertion sees the drawer at rest.
 */
package com.md.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.ListView;

import com.md.notif.Model.NoteItem;
import com.md.notif.Model.NoteRepositary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    private final Context app = AppRunner.app();

    private static Menu drawerMenu(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Runs the item's action as a tap would, advances the main looper by 300 ms so work posted
     * with a delay up to that runs, then lets the drawer finish sliding.
     */
    private static void tap(Activity activity, int item) {
        drawerMenu(activity).performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AppRunner.settle(activity);
    }

    /**
     * Clicks the menu button, then steps the slide to its end so drawerOpen reads the settled
     * state and not a state mid-animation.
     */
    private static void openDrawer(Activity activity) {
        activity.findViewById(R.id.ib_menu).performClick();
        AppRunner.settle(activity);
    }

    private static boolean drawerOpen(Activity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void recentCountCyclesAndReloadsListWhenDrawerCloses() throws Exception {
        // Seventy notes are more than the largest count of 60, so every step of the cycle has
        // enough rows to fill the list.
        for (int i = 1; i <= 70; i++) {
            NoteRepositary.addNote(app, new NoteItem(-1, Consts.NOTE_TYPE_NOT_ACTIVE, "", "n" + i, "01.02.2026, 10:00", 0));
        }
        Activity activity = AppRunner.launch();
        ListView recent = AppRunner.list(activity, Consts.PAGE_RECENT);
        // With no count saved yet, the list shows 20 rows.
        assertEquals(20, recent.getCount());
        openDrawer(activity);

        // Each tap adds 20 and wraps after 60, so the taps go 20 to 40, 40 to 60, 60 to 20, and 20
        // to 40, and the last value is 40.
        int[] expected = {40, 60, 20, 40};
        for (int count : expected) {
            tap(activity, R.id.nav_recent_count);
            assertEquals("Recent notes: " + count,
                    drawerMenu(activity).findItem(R.id.nav_recent_count).getTitle().toString());
            assertEquals(count, (int) Utils.readPreferenceInt(app, R.string.pref_key_recent_count, 0));
        }
        assertTrue(drawerOpen(activity));
        // The count has changed but the list still holds 20 rows, because it is reloaded only once
        // the drawer closes.
        assertEquals(20, recent.getCount());

        activity.onBackPressed();
        AppRunner.settle(activity);
        assertFalse(drawerOpen(activity));
        // With 70 notes and a window of 40, the first row shown is n31 (70 − 40 + 1), so the rows
        // run oldest first.
        assertEquals(40, recent.getCount());
        assertEquals("n31", ((NoteItem) recent.getItemAtPosition(0)).getText());
        // The reload replaces the list's contents and adds no pager page.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void groupingFlipsSettingAndIconAndGroupsNotifications() throws Exception {
        Activity activity = AppRunner.launch();
        openDrawer(activity);
        tap(activity, R.id.nav_grouping);

        assertTrue(Utils.readPreferenceBoolean(app, R.string.pref_key_is_grouping, false));
        // Drawables are compared by the resource they were created from, because two loads of one
        // icon are distinct objects.
        assertEquals(shadowOf(ContextCompat.getDrawable(app, R.drawable.ic_action_check_circle_outline)).getCreatedFromResId(),
                shadowOf(drawerMenu(activity).findItem(R.id.nav_grouping).getIcon()).getCreatedFromResId());
        // Unlike the recent-count item, the grouping item closes the drawer.
        assertFalse(drawerOpen(activity));

        AppRunner.add(activity, 0, "grouped");
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        int id = NoteRepositary.getNotesActive(app).get(0).getId();
        assertEquals("group-md-notif", notifications.getNotification(id).getGroup());
        Notification summary = notifications.getNotification(0);
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        // The two notifications are the note's own, under its note id, and the group summary,
        // under id 0.
        assertEquals(2, notifications.size());
    }

    @Test
    public void themeIsSavedAndActivityRestartsInTheOtherTheme() throws Exception {
        NoteRepositary.addNote(app, new NoteItem(-1, Consts.NOTE_TYPE_ACTIVE, "", "note", "01.02.2026, 10:00", 0));
        Activity activity = AppRunner.launch();
        // The drawer is not opened first, because the action runs on the menu directly.
        tap(activity, R.id.nav_theme);

        assertTrue(Utils.readPreferenceBoolean(app, R.string.pref_key_black_theme, false));
        assertTrue(activity.isFinishing());
        // The activity finishes and asks for a new copy of itself. Robolectric only records that
        // request, so the test builds the new activity from the recorded intent.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        Activity dark = Robolectric.buildActivity(activity.getClass(), restart).setup().get();
        assertFalse(AppRunner.isLightTheme(dark));
        // The item names the theme the user can switch to, so in the dark theme it reads "Light
        // theme".
        assertEquals("Light theme", drawerMenu(dark).findItem(R.id.nav_theme).getTitle().toString());
        ListView recent = AppRunner.list(dark, Consts.PAGE_RECENT);
        // In the dark theme an active note's text uses colorLightTextHigh.
        assertEquals(ContextCompat.getColor(app, R.color.colorLightTextHigh),
                AppRunner.cell(recent, 0, R.id.tv_text).getCurrentTextColor());
    }

    @Test
    public void shareOpensChooserWithStoreLink() throws Exception {
        Activity activity = AppRunner.launch();
        tap(activity, R.id.nav_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual plain-text send intent, which carries the store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.md.notif",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsOpensStoreOrWebAddressWithoutStore() throws Exception {
        Activity activity = AppRunner.launch();
        // With activity checks on, starting an intent that nothing resolves fails, so only intents
        // given a ResolveInfo below can be started.
        shadowOf((Application) app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=SampleStudio"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        tap(activity, R.id.nav_more_apps);
        // Only the web address can be resolved at this point, so it is the one opened.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        tap(activity, R.id.nav_more_apps);
        // Once the market address also resolves, it is chosen over the web address.
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void menuButtonOpensDrawerAndBackClosesIt() throws Exception {
        Activity activity = AppRunner.launch();
        openDrawer(activity);
        assertTrue(drawerOpen(activity));

        // The first back press closes the open drawer and leaves the activity running.
        activity.onBackPressed();
        AppRunner.settle(activity);
        assertFalse(drawerOpen(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With the drawer closed, the next back press finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
