/*
 * Tests the launcher. On a first run it copies the bundled database, creates history.db, records
 * the database version, asks for a language and opens MainActivity. On a later run with an older
 * recorded version it recopies the database, carries a bookmark into all three tables and discards
 * other edits. When the storage permission is denied, it opens the app's settings and copies
 * nothing.
 */
package com.brilator.data.activity;

import static com.brilator.data.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ListView;

import com.brilator.data.Contants;
import com.brilator.data.R;
import com.brilator.data.util.HymnSharedPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /** The device's data folder, which Robolectric leaves at the host's /data, moved into the test's folder. */
    @Implements(Environment.class)
    public static class ShadowDataDirectory extends ShadowEnvironment {
        /**
         * This is set by the test that installs the shadow; other tests leave it null and do not
         * use it.
         */
        static File dataDirectory;

        @Implementation
        protected static File getDataDirectory() {
            return dataDirectory;
        }
    }

    /**
     * TemporaryFolder gives each test its own folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HymnSharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        pref = freshApp();
    }

    @Test
    public void firstRunCopiesTheDatabaseAndOpensTheMainListForADownloadedLanguage() {
        // The Korean language is marked as downloaded with FILE_CHECK, so choosing item 0 leads
        // straight to MainActivity.
        pref.setFile_down_kr(Contants.FILE_CHECK);
        IntroActivity intro = launchIntro();

        assertTrue(new File(Contants.DB_PATH + Contants.DB_NAME).exists());
        assertTrue(new File(Contants.DB_PATH + "databases/history.db").exists());
        assertEquals("4", pref.getDB_version());
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = languages.getListView();
        // The dialog offers three languages; item 0 stores LANGUAGE 0, starts MainActivity and
        // finishes the launcher.
        assertEquals(3, items.getAdapter().getCount());

        shadowOf(languages).clickOnItem(0);

        assertEquals(0, pref.getLANGUAGE());
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    @Config(shadows = ShadowDataDirectory.class)
    public void laterRunWithAnotherDatabaseVersionRecopiesAndKeepsBookmarks() throws Exception {
        // Both the data directory and DB_PATH are moved inside the temporary folder, with DB_PATH
        // at the package's folder under it.
        ShadowDataDirectory.dataDirectory = folder.getRoot();
        Contants.DB_PATH = folder.newFolder("data", "com.brilator.data").getPath() + "/";
        pref.setFile_down_kr(Contants.FILE_CHECK);
        pref.setLANGUAGE(0);
        // The first launch installs the database, since LANGUAGE is already set.
        launchIntro();
        // The bookmark is set only in the Korean table. The title change reveals whether the file
        // is replaced.
        exec("UPDATE hymnmusic SET bookmark = '1', title = 'changed' WHERE page = 3");
        // An older recorded version makes the next launch recopy the database.
        pref.setDB_version("3");

        IntroActivity intro = launchIntro();

        String file = Contants.DB_NAME;
        assertEquals("4", pref.getDB_version());
        // The restored title shows the file was replaced. The bookmark on page 3 is now set in all
        // three tables, while page 4 stays unset.
        assertNotEquals("changed", queryString(file, "SELECT title FROM hymnmusic WHERE page = 3"));
        for (String table : new String[] {"hymnmusic", "hymnmusic_cn", "hymnmusic_ru"}) {
            assertEquals("1", queryString(file, "SELECT bookmark FROM " + table + " WHERE page = 3"));
            assertEquals("0", queryString(file, "SELECT bookmark FROM " + table + " WHERE page = 4"));
        }
        // With a language already stored, the launcher goes to MainActivity without the picker
        // being clicked.
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionOpensTheAppSettings() {
        // Unlike launchIntro, no permission is granted here, so the launcher requests it.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // A denial is delivered for the recorded request. It shows the permission toast, finishes
        // the launcher and opens this package's details settings.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals(intro.getString(R.string.intro_permission_des), ShadowToast.getTextOfLatestToast());
        assertTrue(intro.isFinishing());
        Intent settings = shadowOf(intro).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.brilator.data", settings.getDataString());
        // Nothing is copied when the permission is denied.
        assertFalse(new File(Contants.DB_PATH + Contants.DB_NAME).exists());
    }
}
