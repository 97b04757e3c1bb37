/*
 * Checks under Robolectric that the main screen's side drawer shows a leading row followed by five
 * localized menu entries, and that choosing each entry starts the expected screen or none. It also
 * checks that the info screen shows its text with its drawer locked shut. Each test builds its own
 * activity after setUp prepares the app through the shared support helper.
 */
package com.brilator.data.activity;

import static com.brilator.data.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brilator.data.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    @Before
    public void setUp() throws Exception {
        installedApp(0);
    }

    @Test
    public void drawerListsTheMenuAndOpensEachScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView menu = main.findViewById(R.id.base_drawer_list);
        String[] titles = main.getResources().getStringArray(R.array.menu_title);
        String[] english = main.getResources().getStringArray(R.array.menu_title_en);
        // The adapter has one extra row at position 0 ahead of the five titled entries, so entry i
        // of the string arrays sits at adapter position i + 1; for example, titles[0] is checked
        // against position 1.
        assertEquals(1 + 5, menu.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            View row = menu.getAdapter().getView(i + 1, null, menu);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.menu_row_title)).getText().toString());
            assertEquals(english[i], ((TextView) row.findViewById(R.id.menu_row_title_en)).getText().toString());
        }

        // Indexed by entry - 1, so entry 1 maps to slot 0. Its null means clicking entry 1 must
        // start no activity, while entries 2 to 5 must start the Bookmark, History, Info and
        // Setting screens.
        Class<?>[] screens = {null, BookMarkActivity.class, HistoryActivity.class, InfoActivity.class, SettingActivity.class};
        for (int entry = 1; entry <= 5; entry++) {
            // Each pass opens the drawer from the menu button and calls slideDrawer before and
            // after the item click. This drives both drawer transitions before the started intent
            // is read.
            main.findViewById(R.id.main_menu).performClick();
            slideDrawer(main);
            menu.performItemClick(null, entry, 0);
            slideDrawer(main);
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own click started.
            android.content.Intent started = shadowOf(main).getNextStartedActivity();
            if (screens[entry - 1] == null) {
                assertNull(started);
            } else {
                assertEquals(screens[entry - 1].getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void infoShowsItsTextWithTheDrawerLocked() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The info text is reached as the first child of the container that also holds hiddenView.
        View content = ((ViewGroup) info.findViewById(R.id.hiddenView).getParent()).getChildAt(0);
        assertEquals(info.getString(R.string.info_text), ((TextView) content).getText().toString());
        DrawerLayout drawer = info.findViewById(R.id.base_drawer);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
    }
}
