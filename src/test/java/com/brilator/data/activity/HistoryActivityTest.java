/*
 * Tests the history screen. It records views by launching the hymn view with the list_view
 * context, which writes one row per view to history.db. The checks cover newest-first ordering,
 * the dropping of a value with no matching hymn, and opening an entry in history mode and stepping
 * through only the listed pages with wrap. Delete-all and the empty state are also checked.
 */
package com.brilator.data.activity;

import static com.brilator.data.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilator.data.R;
import com.brilator.data.vo.MainListVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * The path is relative to DB_PATH, which freshApp sets to the app's data folder;
     * SQLiteOpenHelper keeps history.db under databases/ there.
     */
    private static final String HISTORY = "databases/history.db";

    @Before
    public void setUp() throws Exception {
        installedApp(0);
    }

    private static HistoryActivity start() {
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        idle();
        return screen;
    }

    private static String pageText(ImageAcitivty view) {
        return ((TextView) view.findViewById(R.id.page_text)).getText().toString();
    }

    @Test
    public void listsViewedHymnsNewestFirstAndWalksThemInTheHymnView() {
        // now_page is zero-based, so these views are recorded and listed as pages 5, 10 and 15.
        for (int nowPage : new int[] {4, 9, 14}) {
            Intent viewed = new Intent(app(), ImageAcitivty.class).putExtra("now_page", nowPage).putExtra("context", "list_view");
            Robolectric.buildActivity(ImageAcitivty.class, viewed).setup();
            if (nowPage == 4) {
                // A page past the loaded rows: the list leaves it out, and so must the walk.
                SQLiteDatabase history = openDb(HISTORY);
                history.execSQL("INSERT INTO history (value) VALUES ('99')");
                history.close();
            }
        }
        HistoryActivity screen = start();
        ListView list = screen.findViewById(R.id.history_list);
        ListAdapter adapter = list.getAdapter();
        // history.db holds four rows, but the screen lists three because the row valued 99 is left
        // out.
        assertEquals(3, adapter.getCount());
        // Newest first: the last view, now_page 14, shows as page "15".
        assertEquals("15", ((MainListVO) adapter.getItem(0)).getpage());
        assertEquals("10", ((MainListVO) adapter.getItem(1)).getpage());
        assertEquals("5", ((MainListVO) adapter.getItem(2)).getpage());

        // Tapping position 1 (page 10) passes now_page 9, the list position, and the listed page
        // values in order, without the 99.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("history_view", intent.getStringExtra("context"));
        assertEquals(9, intent.getIntExtra("now_page", -1));
        assertEquals(1, intent.getIntExtra("position", -1));
        assertArrayEquals(new String[] {"15", "10", "5"}, intent.getStringArrayExtra("history_value"));

        // The walk starts at 10. Next moves to the older 5 and then wraps to 15, and before
        // returns to 5.
        ImageAcitivty view = Robolectric.buildActivity(ImageAcitivty.class, intent).setup().get();
        assertTrue(pageText(view).startsWith("10장"));
        view.findViewById(R.id.next_Button).performClick();
        assertTrue(pageText(view).startsWith("5장"));
        view.findViewById(R.id.next_Button).performClick();
        assertTrue(pageText(view).startsWith("15장"));
        view.findViewById(R.id.before_Button).performClick();
        assertTrue(pageText(view).startsWith("5장"));
        // The count is still four: the three list views plus the inserted row. Viewing in history
        // mode added nothing.
        assertEquals("4", queryString(HISTORY, "SELECT COUNT(*) FROM history"));
    }

    @Test
    public void deleteAllEmptiesTheHistory() {
        // One view with now_page 0 puts one row in the history.
        Intent viewed = new Intent(app(), ImageAcitivty.class).putExtra("now_page", 0).putExtra("context", "list_view");
        Robolectric.buildActivity(ImageAcitivty.class, viewed).setup();
        HistoryActivity screen = start();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.history_delete).getVisibility());

        screen.findViewById(R.id.history_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Confirming the dialog empties the table, shows the empty message and hides the delete
        // button.
        assertEquals("0", queryString(HISTORY, "SELECT COUNT(*) FROM history"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.history_nolist).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.history_delete).getVisibility());
    }

    @Test
    public void emptyHistoryShowsTheEmptyMessage() {
        // With nothing viewed, the empty message shows and the delete button is hidden.
        HistoryActivity screen = start();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.history_nolist).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.history_delete).getVisibility());
    }
}
