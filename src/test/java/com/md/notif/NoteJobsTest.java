/*
 * Exercises note actions through the main screen's views and checks the stored rows, the posted
 * notifications, and the two lists. Covered are adding active and preset notes, posting a row
 * again by tapping it, multi-selection with its count, delete and copy-to-presets actions,
 * dismissing a notification, and the cap on stored notes. Notifications are read from one shadow
 * manager and keyed by note id.
 */
package com.md.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.md.notif.Model.NoteItem;
import com.md.notif.Model.NoteRepositary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {
    private final Context app = AppRunner.app();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private static NoteItem row(ListView list, int position) {
        return (NoteItem) list.getItemAtPosition(position);
    }

    /**
     * Checking the first position directly, as a long press does, starts the list's action mode,
     * and the later positions are toggled by clicks while that mode is active. The mode is then
     * read from the ListView's own mChoiceActionMode field.
     */
    private static ActionMode select(ListView list, int... positions) {
        list.setItemChecked(positions[0], true); // long press
        for (int i = 1; i < positions.length; i++) {
            list.performItemClick(null, positions[i], positions[i]);
        }
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }

    @Test
    public void addActiveNoteStoresPostsShowsAndClears() throws Exception {
        Activity activity = AppRunner.launch();
        // Empty text is ignored, which is why only one note is stored below.
        AppRunner.add(activity, 0, "");
        AppRunner.add(activity, 0, "buy milk");

        List<NoteItem> stored = NoteRepositary.getNotesActive(app);
        assertEquals(1, stored.size());
        NoteItem note = stored.get(0);
        // The stored date has the form "01.02.2026, 10:00".
        assertTrue(note.getDate().matches("\\d\\d\\.\\d\\d\\.\\d{4}, \\d\\d:\\d\\d"));
        assertEquals(1, notifications.size());
        assertEquals("buy milk", BootTest.text(notifications.getNotification(note.getId())));
        ListView recent = AppRunner.list(activity, Consts.PAGE_RECENT);
        assertEquals(1, recent.getCount());
        // The row shows the date after Utils.dateToDisplay has converted it, not the raw stored
        // string.
        assertEquals(Utils.dateToDisplay(app, note.getDate()), AppRunner.cell(recent, 0, R.id.tv_date).getText().toString());
        // The input field is emptied after a successful add.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_input)).getText().toString());
    }

    @Test
    public void addPresetStoresWithoutNotificationOrDate() throws Exception {
        Activity activity = AppRunner.launch();
        // Page 1 is the preset page, and adding there posts nothing.
        AppRunner.add(activity, 1, "call mum");

        assertEquals(0, notifications.size());
        ListView presets = AppRunner.list(activity, Consts.PAGE_PRESET);
        assertEquals(Consts.NOTE_TYPE_PRESET, row(presets, 0).getType());
        assertEquals("call mum", AppRunner.cell(presets, 0, R.id.tv_text).getText().toString());
        assertEquals(View.GONE, AppRunner.cell(presets, 0, R.id.tv_date).getVisibility());
        // A preset does not appear in the recent list.
        assertEquals(0, AppRunner.list(activity, Consts.PAGE_RECENT).getCount());
    }

    @Test
    public void tapOnRowPostsItAgainUnlessSelecting() throws Exception {
        Activity activity = AppRunner.launch();
        AppRunner.add(activity, 1, "water plants");
        ListView presets = AppRunner.list(activity, Consts.PAGE_PRESET);
        // Tapping a preset row posts it as a new recent note, so one notification appears.
        presets.performItemClick(null, 0, 0);
        AppRunner.idle();

        ListView recent = AppRunner.list(activity, Consts.PAGE_RECENT);
        assertEquals("water plants", row(recent, 0).getText());
        assertEquals(1, notifications.size());

        select(recent, 0);
        AppRunner.add(activity, 0, "while selecting");
        // While rows are selected, the add button stores nothing and leaves the typed text in the
        // field.
        assertEquals(1, recent.getCount());
        assertEquals("while selecting", ((EditText) activity.findViewById(R.id.et_input)).getText().toString());
    }

    @Test
    public void selectedRowsAreCountedDeletedAndCopiedToPresets() throws Exception {
        Activity activity = AppRunner.launch();
        AppRunner.add(activity, 0, "a");
        AppRunner.add(activity, 0, "b");
        AppRunner.add(activity, 0, "c");
        ListView recent = AppRunner.list(activity, Consts.PAGE_RECENT);

        ActionMode mode = select(recent, 0, 2);
        // Positions 0 and 2 hold "a" and "c", and the mode's title shows how many rows are
        // selected.
        assertEquals("2", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.action_preset, 0);
        AppRunner.idle();
        ListView presets = AppRunner.list(activity, Consts.PAGE_PRESET);
        assertEquals(2, presets.getCount());
        assertEquals("a", row(presets, 0).getText());
        // Copied rows keep their list order.
        assertEquals("c", row(presets, 1).getText());

        mode = select(recent, 1);
        assertEquals("1", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.action_del, 0);
        AppRunner.idle();
        assertEquals(2, recent.getCount());
        assertEquals("c", row(recent, 1).getText());
        // Deleting "b" from the recent list also removes it from the active notes, which go from 3
        // to 2.
        assertEquals(2, NoteRepositary.getNotesActive(app).size());

        mode = select(presets, 0);
        // The preset list's selection menu has no copy-to-presets item.
        assertNull(mode.getMenu().findItem(R.id.action_preset));
        mode.getMenu().performIdentifierAction(R.id.action_del, 0);
        AppRunner.idle();
        assertEquals("c", row(presets, 0).getText());
        assertEquals(1, presets.getCount());
    }

    @Test
    public void dismissedNotificationMakesNoteInactiveAndDimmed() throws Exception {
        Activity activity = AppRunner.launch();
        AppRunner.add(activity, 0, "swipe me");
        int id = NoteRepositary.getNotesActive(app).get(0).getId();

        // Sending the delete intent acts like the user swiping the notification away.
        notifications.getNotification(id).deleteIntent.send();
        AppRunner.idle();

        assertTrue(NoteRepositary.getNotesActive(app).isEmpty());
        ListView recent = AppRunner.list(activity, Consts.PAGE_RECENT);
        assertEquals(Consts.NOTE_TYPE_NOT_ACTIVE, row(recent, 0).getType());
        // In the default theme an inactive row's text uses colorDarkTextMed.
        assertEquals(ContextCompat.getColor(app, R.color.colorDarkTextMed),
                AppRunner.cell(recent, 0, R.id.tv_text).getCurrentTextColor());
    }

    @Test
    public void atMostHundredNotesAreKeptAndRecentShowsNewestOldestFirst() throws Exception {
        for (int i = 1; i <= 100; i++) {
            NoteRepositary.addNote(app, new NoteItem(-1, Consts.NOTE_TYPE_NOT_ACTIVE, "", "n" + i, "01.02.2026, 10:00", 0));
        }
        NoteRepositary.addNote(app, new NoteItem(-1, Consts.NOTE_TYPE_PRESET, "", "preset", "01.02.2026, 10:00", 0));
        Activity activity = AppRunner.launch();
        // After this add there are 101 non-preset notes, so the oldest, n1, is dropped to keep
        // 100, and the preset is kept.
        AppRunner.add(activity, 0, "n101");

        // Raising the count above 100 lets getNotesRecent return every kept non-preset note.
        NoteRepositary.recentCount = 200;
        List<NoteItem> kept = NoteRepositary.getNotesRecent(app);
        assertEquals(100, kept.size());
        assertEquals("n2", kept.get(0).getText());
        assertEquals(1, NoteRepositary.getNotesPreset(app).size());

        ListView recent = AppRunner.list(activity, Consts.PAGE_RECENT);
        assertEquals(20, recent.getCount());
        // The list shows the 20 newest notes oldest first, starting at n82 (101 − 20 + 1) and
        // ending at n101.
        assertEquals("n82", row(recent, 0).getText());
        assertEquals("n101", row(recent, 19).getText());
    }
}
