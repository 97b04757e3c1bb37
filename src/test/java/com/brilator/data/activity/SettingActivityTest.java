/*
 * Drives the settings screen with Korean and Chinese data marked as downloaded and Russian not. It
 * checks each language row's state, what the three language buttons do and the developer-info
 * button. setUp writes the download flags before building the activity, so the screen is built
 * from them; the reload test also needs a running MainActivity to receive the intent that settings
 * fires.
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
import com.brilator.data.adapter.MainAdapter;
import com.brilator.data.util.HymnSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Preferences handle from installedApp(0), read back to check which language is in use after a
     * button press.
     */
    private HymnSharedPreferences pref;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        pref = installedApp(0);
        // FILE_CHECK is the value a finished download stores; DataDownloadTest shows a completed
        // Korean run leaving getFile_down_kr equal to it.
        pref.setFile_down_kr(Contants.FILE_CHECK);
        pref.setFile_down_cn(Contants.FILE_CHECK);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void showsDownloadStateLanguageVersionAndDeveloperLink() {
        // Both downloaded languages take the complete color and Russian does not. Only the Korean
        // row shows its check mark, although Chinese is downloaded too.
        int complete = settings.getResources().getColor(R.color.setting_down_complete);
        assertEquals(complete, ((TextView) settings.findViewById(R.id.setting_korea_down)).getCurrentTextColor());
        assertEquals(complete, ((TextView) settings.findViewById(R.id.setting_china_down)).getCurrentTextColor());
        assertNotEquals(complete, ((TextView) settings.findViewById(R.id.setting_russia_down)).getCurrentTextColor());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_korea_check).getVisibility());
        assertNotEquals(View.VISIBLE, settings.findViewById(R.id.setting_china_check).getVisibility());
        assertNotEquals(View.VISIBLE, settings.findViewById(R.id.setting_russia_check).getVisibility());
        // Only the suffix is compared, so any label placed before the version number still passes.
        assertTrue(((TextView) settings.findViewById(R.id.setting_now_version)).getText().toString().endsWith("2.4"));

        settings.findViewById(R.id.setting_dev_info_button).performClick();
        Intent link = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://developer-info.example", link.getDataString());
    }

    @Test
    public void switchingToADownloadedLanguageReloadsTheRunningMainList() {
        // MainActivity is set up first so the intent that settings starts can be delivered to this
        // running instance through newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        settings.findViewById(R.id.setting_china_download_button).performClick();
        // Chinese is already downloaded, so its button switches LANGUAGE to 1 at once, with no
        // dialog.
        assertEquals(1, pref.getLANGUAGE());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        main.newIntent(intent);
        idle();

        ListView list = main.get().findViewById(R.id.main_list);
        // Position 1 is the first item after the leading row; its Chinese title shows the list was
        // refilled for language 1.
        assertEquals("主之歌", ((MainAdapter.Item) list.getAdapter().getItem(1)).title);
    }

    @Test
    public void aLanguageNotDownloadedIsOfferedForDownload() {
        // Russian is not marked downloaded, so its button opens an offer dialog whose message is
        // the language name, a space and a fixed message.
        settings.findViewById(R.id.setting_russia_download_button).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.setting_language_ru) + " "
                + settings.getString(R.string.datedownload_popup_download_message05), shadowOf(offer).getMessage());

        // Accepting the offer moves on to the download dialog titled for Russian. LANGUAGE stays 0
        // because no switch happens before the data is present.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(settings.getString(R.string.setting_language_ru) + " "
                        + settings.getString(R.string.datedownload_popup_download_title01),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(0, pref.getLANGUAGE());
    }
}
