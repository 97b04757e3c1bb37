/*
 * Tests the main list on an installed database. It checks the 60 hymns grouped under one header
 * per 50 pages and the search that regroups matches under only the headers they need. It also
 * covers the empty message, cancel restoring the full list, and a reload via onNewIntent whose
 * background step must not change the adapter's count before the ListView hears of it. Tapping a
 * hymn, jumping with the side index, and the pinned header drawn for the first visible row are
 * checked as well.
 */
package com.brilator.data.activity;

import static com.brilator.data.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilator.data.R;
import com.brilator.data.adapter.MainAdapter;
import com.brilator.data.view.PinnedSectionListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        installedApp(0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        list = main.findViewById(R.id.main_list);
    }

    private MainAdapter.Item item(int position) {
        return (MainAdapter.Item) list.getAdapter().getItem(position);
    }

    private String headerText(int position) {
        View header = list.getAdapter().getView(position, null, list);
        return ((TextView) header.findViewById(R.id.main_header)).getText().toString();
    }

    private void search(String text) {
        ((EditText) main.findViewById(R.id.main_search_edit)).setText(text);
    }

    @Test
    public void listsEveryHymnUnderItsSectionHeader() {
        // There are 60 hymns plus two headers. "1 ~ 50" sits at 0 with pages 1 to 50 after it, so
        // "51 ~ 100" lands at 51 and page 51 at 52.
        assertEquals(60 + 2, list.getAdapter().getCount());
        assertEquals("1 ~ 50", headerText(0));
        assertEquals("1", item(1).page);
        assertEquals("주님의 노래", item(1).title);
        assertEquals("51 ~ 100", headerText(51));
        assertEquals("51", item(52).page);
    }

    @Test
    public void searchNarrowsTheListUnderFreshHeadersAndCancelRestoresIt() {
        // The initial consonants match only "하늘의 빛", giving one header and one row.
        search("ㅎㄴㅇ ㅂ");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(MainAdapter.Item.SECTION, item(0).type);
        assertEquals("하늘의 빛", item(1).title);

        search("5");
        // "5" matches pages whose number contains a 5: 5, 15, 25, 35, 45 and 50 in the first
        // section, then 51 to 59. Each section gets its own header, shown as null here, so the
        // second header sits at 7.
        String[] pages = {null, "5", "15", "25", "35", "45", "50", null, "51", "52", "53", "54", "55", "56", "57", "58", "59"};
        assertEquals(pages.length, list.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], item(i).page);
        }
        assertEquals("51 ~ 100", headerText(7));

        search("없는말");
        // With no match there are no headers either, and the empty message shows.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_nolist).getVisibility());

        main.findViewById(R.id.main_search_cancel).performClick();
        // Cancel restores all 62 entries and hides the empty message.
        assertEquals(62, list.getAdapter().getCount());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.main_nolist).getVisibility());
    }

    @Test
    public void aNewIntentReloadsTheListAndTellsTheListViewOfEachChange() {
        List<Runnable> background = new ArrayList<>();
        // Background work is queued so the reload can be checked at each stage.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        main.onNewIntent(new Intent(main, MainActivity.class));
        // The counts must agree before the background step runs. They must still agree after it
        // runs but before its result reaches the main thread.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        background.remove(0).run();
        assertEquals(list.getCount(), list.getAdapter().getCount());
        idle();
        // After idling, the reloaded list holds all 62 entries again.
        assertEquals(62, list.getAdapter().getCount());
    }

    @Test
    public void tappingAHymnOpensItInTheHymnView() {
        // Position 3 is page 3 because of the header at 0, and it is sent as the zero-based
        // now_page 2.
        list.performItemClick(null, 3, 0);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageAcitivty.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("now_page", -1));
        assertEquals("list_view", intent.getStringExtra("context"));
    }

    @Test
    public void touchingTheSideIndexJumpsToThatSection() {
        LinearLayout index = main.findViewById(R.id.main_index);
        // The index has one entry per section.
        assertEquals(2, index.getChildCount());
        long now = SystemClock.uptimeMillis();
        // A touch three-quarters of the way down falls on the second entry, so the list jumps to
        // position 51, the "51 ~ 100" header, and the index background shows.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 3 / 4f, 0));
        idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.main_index_background).getVisibility());
        assertEquals(51, list.getFirstVisiblePosition());
        assertEquals(MainAdapter.Item.SECTION, item(51).type);
    }

    @Test
    public void theHeaderOfTheFirstVisibleRowsSectionStaysDrawnOnTop() throws Exception {
        // Position 55 is page 55, inside the second section, so drawing should pin the "51 ~ 100"
        // header.
        list.setSelection(55);
        idle();
        assertEquals(55, list.getFirstVisiblePosition());
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.draw(canvas);

        // The pinned view is only painted onto the canvas, so it is read from the private field to
        // check which header was bound.
        Field pinned = PinnedSectionListView.class.getDeclaredField("pinnedView");
        pinned.setAccessible(true);
        View header = (View) pinned.get(list);
        assertEquals("51 ~ 100", ((TextView) header.findViewById(R.id.main_header)).getText().toString());
    }
}
