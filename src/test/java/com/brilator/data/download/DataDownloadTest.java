/*
 * Runs the first-launch image download from end to end. A loopback HTTP server serves files from
 * stubs/media, BASE_URL points at it, and each test launches the intro screen, picks a language
 * from its list dialog and answers the size confirmation. Tests then check the saved files, the
 * hymnmusic rows marked down, the stored preferences, and which dialog or activity follows. Free
 * space is set through ShadowStatFs and connectivity through the ConnectivityManager shadow. The
 * failure field makes the server refuse one image so that retries can be tested.
 */
package com.brilator.data.download;

import static com.brilator.data.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.brilator.data.Contants;
import com.brilator.data.R;
import com.brilator.data.activity.IntroActivity;
import com.brilator.data.activity.MainActivity;
import com.brilator.data.util.HymnSharedPreferences;
import com.brilator.data.util.MemoryStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataDownloadTest {
    /**
     * Request paths resolve beneath this folder, so a request for /kr/003.gif reads
     * stubs/media/kr/003.gif.
     */
    private static final File MEDIA = new File("stubs/media");

    private HttpServer server;
    private HymnSharedPreferences pref;
    /** The status the server answers for the third image; 0 serves it. */
    private volatile int failure;

    @Before
    public void setUp() throws Exception {
        // Starts from freshApp rather than installedApp, so launching the intro offers the
        // first-run download.
        pref = freshApp();
        // The stand-in image server: stubs/media served as static files on loopback.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(MEDIA, exchange.getRequestURI().getPath());
            // The failure check runs before the existence check, so 003.gif gets the failure
            // status even though the file exists; -1 sends no body.
            if (failure != 0 && file.getName().equals("003.gif")) {
                exchange.sendResponseHeaders(failure, -1);
            } else if (file.isFile()) {
                // The declared length is the file size, so the client reads exactly that many
                // bytes.
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        // BASE_URL is a static field, so each setUp rewrites it with the new port before any
        // activity reads it.
        Contants.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void freeSpace(int blocks) {
        // Total is twice the given count, while free and available both equal blocks. Available
        // bytes are therefore blocks × BLOCK_SIZE, the figure the confirm dialog is expected to
        // show.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    private File imageFolder() {
        return new File(app().getExternalFilesDir(null) + Contants.SDCARD + "/img/");
    }

    @Test
    public void firstRunDownloadsEveryImageOfTheChosenLanguage() {
        freeSpace(100000);
        IntroActivity intro = launchIntro();
        // Item 0 selects Korean, whose files come from the kr folder and whose rows live in
        // hymnmusic.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();

        // The expected download size is the sum of every kr file's length. It is formatted by
        // MemoryStatus.formatSize beside 100000 blocks × BLOCK_SIZE of free space.
        long total = 0;
        File[] served = new File(MEDIA, "kr").listFiles();
        for (File image : served) {
            total += image.length();
        }
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(intro.getString(R.string.datedownload_popup_download_message02),
                        MemoryStatus.formatSize(total), MemoryStatus.formatSize(100000L * ShadowStatFs.BLOCK_SIZE)),
                shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        for (File image : served) {
            // Saved files drop the .gif suffix, so 003.gif is saved as 003. Equal lengths show
            // that each file arrived whole.
            File saved = new File(imageFolder(), image.getName().replace(".gif", ""));
            assertEquals(image.getName(), image.length(), saved.length());
        }
        // Only the chosen language's table is marked: 60 Korean rows, with the Russian table left
        // at 0.
        assertEquals("60", queryString(Contants.DB_NAME, "SELECT COUNT(*) FROM hymnmusic WHERE down = '1'"));
        assertEquals("0", queryString(Contants.DB_NAME, "SELECT COUNT(*) FROM hymnmusic_ru WHERE down = '1'"));
        assertEquals(Contants.FILE_CHECK, pref.getFile_down_kr());
        assertEquals(0, pref.getLANGUAGE());
        // Success starts MainActivity and finishes the intro.
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** Starts the download in the background and waits for it to end; false if it never does. */
    private static boolean downloadEnds() throws InterruptedException {
        // The task runs on this thread instead of Robolectric's paused executor, so its network
        // work happens off the test thread. The override must come before the click that starts
        // the task. Shutdown and awaitTermination wait up to 20 seconds, and the second idle
        // delivers the task's results to the main looper.
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        background.shutdown();
        boolean ended = background.awaitTermination(20, TimeUnit.SECONDS);
        idle();
        return ended;
    }

    @Test
    public void aServerErrorOrMissingImageEndsTheRunWithTheRestartDialog() throws Exception {
        freeSpace(100000);
        IntroActivity intro = launchIntro();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        // Both statuses stop the run at the third image, leaving only the two images before it
        // marked. Each pass presses the positive button of the restart dialog the previous pass
        // left, which retries the run.
        for (int status : new int[] {500, 404}) {
            failure = status;
            assertTrue(downloadEnds());
            assertEquals(intro.getString(R.string.datedownload_popup_network_error_message02),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertEquals("2", queryString(Contants.DB_NAME, "SELECT COUNT(*) FROM hymnmusic WHERE down = '1'"));
            assertNull(shadowOf(intro).getNextStartedActivity());
        }

        // With failure cleared, the retry gets every image and marks all 60 rows.
        failure = 0;
        assertTrue(downloadEnds());
        assertEquals("60", queryString(Contants.DB_NAME, "SELECT COUNT(*) FROM hymnmusic WHERE down = '1'"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void noNetworkOrTooLittleSpaceDownloadsNothing() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is kept so it can be restored before the low-space half of the test.
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, picking a language shows the network error at once instead of
        // the size confirmation.
        shadowOf(manager).setActiveNetworkInfo(null);
        IntroActivity offline = launchIntro();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(offline.getString(R.string.datedownload_popup_network_error_message01),
                shadowOf(error).getMessage());
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(offline.isFinishing());

        shadowOf(manager).setActiveNetworkInfo(network);
        // A single free block is less than the image total, so accepting shows message01 and
        // nothing is saved, marked or started.
        freeSpace(1);
        IntroActivity full = launchIntro();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(full.getString(R.string.datedownload_popup_download_message01),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(imageFolder().exists());
        assertEquals("0", queryString(Contants.DB_NAME, "SELECT COUNT(*) FROM hymnmusic WHERE down = '1'"));
        assertNull(shadowOf(full).getNextStartedActivity());
    }
}
