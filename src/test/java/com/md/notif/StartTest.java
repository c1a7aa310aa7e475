/*
 * Seeds a saved dark-theme choice plus one active note and one preset note, then launches through
 * the launcher intent. It checks the first screen: the dark theme, a five-item drawer menu, two
 * tabs and two pager pages, and each list holding its own note.
 */
package com.md.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.md.notif.Model.NoteItem;
import com.md.notif.Model.NoteRepositary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensThemedMainWithDrawerTabsAndBothLists() throws Exception {
        // The choice is saved before launch, because the theme checked below is the one the first
        // activity was created with.
        Utils.savePreferenceBoolean(AppRunner.app(), R.string.pref_key_black_theme, true);
        NoteRepositary.addNote(AppRunner.app(), new NoteItem(-1, Consts.NOTE_TYPE_ACTIVE, "", "active", "01.02.2026, 10:00", 0));
        NoteRepositary.addNote(AppRunner.app(), new NoteItem(-1, Consts.NOTE_TYPE_PRESET, "", "preset", "01.02.2026, 10:00", 0));

        Activity activity = AppRunner.launch();

        assertFalse(AppRunner.isLightTheme(activity));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(5, menu.size());
        // With no count saved, the title shows 20.
        assertEquals("Recent notes: 20", menu.findItem(R.id.nav_recent_count).getTitle().toString());
        // The item names the theme to switch to, so a dark start shows "Light theme".
        assertEquals("Light theme", menu.findItem(R.id.nav_theme).getTitle().toString());
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tablayout)).getTabCount());

        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The recent list is the pager's page 0.
        assertEquals(0, pager.getAdapter().getItemPosition(AppRunner.list(activity, Consts.PAGE_RECENT)));
        assertEquals("active", ((NoteItem) AppRunner.list(activity, Consts.PAGE_RECENT).getItemAtPosition(0)).getText());
        assertEquals("preset", ((NoteItem) AppRunner.list(activity, Consts.PAGE_PRESET).getItemAtPosition(0)).getText());
    }
}
