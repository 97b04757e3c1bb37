/*
 * Tests the hymn view, opened with a zero-based now_page and the list_view context. The checks
 * cover the WebView image page, the title text, previous and next with wrap between pages 1 and
 * 60, and the history row each shown page adds. Lyrics mode and a text size that outlives the
 * activity are also checked. So are the bookmark dialog flow writing all three tables and refusing
 * a repeat, in-view search by initial consonants, and drawer entry 6 toggling the menu bar.
 */
package com.brilator.data.activity;

import static com.brilator.data.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilator.data.Contants;
import com.brilator.data.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ImageAcitivtyTest {

    @Before
    public void setUp() throws Exception {
        installedApp(0);
    }

    /** Opens a hymn as MainActivity does. */
    private ActivityController<ImageAcitivty> open(int nowPage) {
        // These are the same extras MainActivityTest expects a tap on the list to send.
        Intent intent = new Intent(app(), ImageAcitivty.class)
                .putExtra("now_page", nowPage).putExtra("context", "list_view");
        ActivityController<ImageAcitivty> controller = Robolectric.buildActivity(ImageAcitivty.class, intent).setup();
        idle();
        return controller;
    }

    private static String pageText(ImageAcitivty view) {
        return ((TextView) view.findViewById(R.id.page_text)).getText().toString();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void showsTheHymnAndStepsWithWrapRecordingEachInHistory() {
        ImageAcitivty view = open(0).get();
        ShadowWebView.LoadDataWithBaseURL page =
                shadowOf((WebView) view.findViewById(R.id.image)).getLastLoadDataWithBaseURL();
        // The page is loaded with a base URL ending in /.mymusic/img/ and an image reference of
        // 001 for page 1, so the image resolves from that folder.
        assertTrue(page.baseUrl.endsWith("/.mymusic/img/"));
        assertTrue(page.data.contains("src =001>"));
        assertEquals("1장 주님의 노래", pageText(view));

        // Before from page 1 wraps to page 60, and the next tap wraps back to page 1.
        view.findViewById(R.id.before_Button).performClick();
        assertTrue(pageText(view).startsWith("60장"));
        view.findViewById(R.id.next_Button).performClick();
        assertTrue(pageText(view).startsWith("1장"));
        view.findViewById(R.id.next_Button).performClick();
        assertEquals("2장 하늘의 노래", pageText(view));

        // Four pages were shown (open, before, next, next), so there are four rows. The newest
        // holds "2", the one-based page number.
        assertEquals("4", queryString("databases/history.db", "SELECT COUNT(*) FROM history"));
        assertEquals("2", queryString("databases/history.db", "SELECT value FROM history ORDER BY id DESC"));
    }

    @Test
    public void lyricsShowLineByLineAndTheirSizeIsKept() {
        ActivityController<ImageAcitivty> first = open(0);
        ImageAcitivty view = first.get();
        view.findViewById(R.id.lyrics_button).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.lyrics_scroll).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.image).getVisibility());
        TextView lyrics = view.findViewById(R.id.lyrics_text);
        // The expected text has each lyric line on its own line.
        assertEquals("1.주님의 노래 안에서\n기쁘게 찬양하네\n2.주님 함께하니\n날마다 감사하네", lyrics.getText().toString());

        ((SeekBar) view.findViewById(R.id.lyrics_size)).setProgress(40);
        // The first view is taken through pause, stop and destroy before the second opens. The
        // size therefore has to outlive that instance, not just live in its fields.
        first.pause().stop().destroy();

        // A different page is opened, so the size is shown not to be per page.
        ImageAcitivty again = open(1).get();
        assertEquals(40f, ((TextView) again.findViewById(R.id.lyrics_text)).getTextSize(), 0.01);
        assertEquals(40, ((SeekBar) again.findViewById(R.id.lyrics_size)).getProgress());
    }

    @Test
    public void bookmarkIsSavedInEveryLanguageAndOnlyOnce() {
        // now_page 4 is page 5, the row checked in the tables below.
        ImageAcitivty view = open(4).get();
        view.findViewById(R.id.bookmark_button).performClick();
        // The first tap asks for confirmation. Accepting it writes bookmark 1 for page 5 in all
        // three tables and shows the second message. A second tap on the same page shows the third
        // message instead.
        assertEquals(view.getString(R.string.image_popup_message01), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        for (String table : new String[] {"hymnmusic", "hymnmusic_cn", "hymnmusic_ru"}) {
            assertEquals("1", queryString(Contants.DB_NAME, "SELECT bookmark FROM " + table + " WHERE page = 5"));
        }
        assertEquals(view.getString(R.string.image_popup_message02), latestMessage());

        view.findViewById(R.id.bookmark_button).performClick();
        assertEquals(view.getString(R.string.image_popup_message03), latestMessage());
    }

    @Test
    public void searchInTheViewLoadsTheChosenHymn() {
        ImageAcitivty view = open(0).get();
        view.findViewById(R.id.image_search).performClick();
        EditText edit = view.findViewById(R.id.edit_text);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // With each initial consonant standing for a syllable that starts with it, this matches
        // "사랑의 품": ㅅ for 사, ㄹ for 랑, ㅇ for 의, then a space and ㅍ for 품.
        edit.setText("ㅅㄹㅇ ㅍ");

        ListView results = view.findViewById(R.id.Image_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);

        // Picking the single result loads page 44, hides the results and brings back the page
        // text.
        assertEquals("44장 사랑의 품", pageText(view));
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.page_text).getVisibility());
    }

    @Test
    public void drawerEntrySixTogglesFullScreen() {
        ImageAcitivty view = open(0).get();
        ListView menu = view.findViewById(R.id.base_drawer_list);
        // The first round hides the menu bar and the second shows it again.
        for (int visibility : new int[] {View.GONE, View.VISIBLE}) {
            view.findViewById(R.id.image_menu).performClick();
            // The drawer's slide is pumped to the end both before the item click and after it.
            // Robolectric draws nothing, so the open and close would otherwise never finish.
            slideDrawer(view);
            menu.performItemClick(null, 6, 0);
            slideDrawer(view);
            assertEquals(visibility, view.findViewById(R.id.main_menu_bar).getVisibility());
        }
    }
}
