/*
 * Tests the bookmark screen against a freshly installed copy of the bundled database with language
 * 0. Bookmarks are written straight into the three hymn tables, as the hymn view leaves them. Each
 * screen is then built and idled before its list, delete modes and empty state are checked. The
 * confirm helper holds back the delete's background work so the test can check that the ListView
 * and adapter counts stay equal until the result arrives.
 */
package com.brilator.data.activity;

import static com.brilator.data.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilator.data.Contants;
import com.brilator.data.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookMarkActivityTest {
    /**
     * These are the three hymn tables one bookmark is written to.
     */
    private static final String[] TABLES = {"hymnmusic", "hymnmusic_cn", "hymnmusic_ru"};

    @Before
    public void setUp() throws Exception {
        installedApp(0);
    }

    /** Bookmarks a page as the hymn view leaves it: in all three tables. */
    private static void bookmark(int page) {
        for (String table : TABLES) {
            exec("UPDATE " + table + " SET bookmark = '1' WHERE page = " + page);
        }
    }

    private static int bookmarks(int page) {
        int count = 0;
        for (String table : TABLES) {
            // The bookmark flags of all three tables are summed, so 3 means the page is bookmarked
            // everywhere and 0 nowhere. A page with no row returns null here, and parseInt then
            // throws.
            count += Integer.parseInt(queryString(Contants.DB_NAME, "SELECT bookmark FROM " + table + " WHERE page = " + page));
        }
        return count;
    }

    private static BookMarkActivity start() {
        BookMarkActivity screen = Robolectric.buildActivity(BookMarkActivity.class).setup().get();
        // Idling runs the main-looper work queued during setup, so the list is filled before
        // anything is asserted.
        idle();
        return screen;
    }

    private static View row(BookMarkActivity screen, int position) {
        ListView list = screen.findViewById(R.id.bookmark_list);
        // A fresh row is built from the adapter with no convertView, so it reflects the adapter's
        // current state whatever the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Confirms a delete; the list view must hear of the change only when the delete ends. */
    private static void confirm(ListView list) {
        List<Runnable> background = new ArrayList<>();
        // Background tasks are queued here instead of running inline as freshApp arranged, so the
        // test controls when the delete runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The queued delete runs by hand. The next assertion then checks that the adapter's count
        // has not changed under the ListView before the result is delivered on the main thread.
        background.remove(0).run();
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // This delivers the result, after which the list shows the change.
        idle();
    }

    @Test
    public void listsBookmarksAndOpensOneInBookmarkMode() {
        bookmark(3);
        bookmark(7);
        BookMarkActivity screen = start();
        ListView list = screen.findViewById(R.id.bookmark_list);
        assertEquals(2, list.getAdapter().getCount());
        View second = row(screen, 1);
        assertEquals("7장", text(second, R.id.main_row_page));
        assertEquals("소망의 노래", text(second, R.id.main_row_title));
        assertEquals("소망의 노래 안에서 기쁘게 찬양하네 2.소망 함께하니 ", text(second, R.id.main_row_lyrics));

        // Position 1 is the second bookmark, page 7. The started intent is then fed to the hymn
        // view to check that it opens on that page.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("bookmark_view", intent.getStringExtra("context"));
        ImageAcitivty view = Robolectric.buildActivity(ImageAcitivty.class, intent).setup().get();
        assertEquals("7장 소망의 노래", ((TextView) view.findViewById(R.id.page_text)).getText().toString());
    }

    @Test
    public void deleteModeDeletesOneThenAllAndBackLeavesIt() {
        bookmark(3);
        bookmark(7);
        BookMarkActivity screen = start();
        screen.findViewById(R.id.bookmark_delete_choise).performClick();
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.main_delete).getVisibility());
        // Back while in delete mode only hides the delete buttons; the screen stays open.
        screen.onBackPressed();
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.main_delete).getVisibility());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.bookmark_delete_choise).performClick();
        // This deletes row 0, page 3. Page 7 must stay set in all three tables, giving a sum of 3.
        row(screen, 0).findViewById(R.id.main_delete).performClick();
        ListView list = screen.findViewById(R.id.bookmark_list);
        confirm(list);
        assertEquals(0, bookmarks(3));
        assertEquals(3, bookmarks(7));
        assertEquals(1, list.getAdapter().getCount());

        // Delete-all clears the remaining bookmark, and the empty message appears.
        screen.findViewById(R.id.bookmark_all_delete).performClick();
        confirm(list);
        assertEquals(0, bookmarks(7));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bookmark_nolist).getVisibility());
    }

    @Test
    public void noBookmarksShowsTheEmptyMessageWithoutDeleteButtons() {
        // With no bookmark written, the empty message shows and both delete controls are hidden.
        BookMarkActivity screen = start();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bookmark_nolist).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bookmark_delete_choise).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bookmark_all_delete).getVisibility());
    }
}
