package com.brilator.data;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.brilator.data.activity.IntroActivity;
import com.brilator.data.util.HymnSharedPreferences;
import com.brilator.data.util.MyDBHelper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** What the device and the earlier screens leave behind for each test. */
public final class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh app: its own data folder as DB_PATH, its own preferences, AsyncTasks run inline. */
    public static HymnSharedPreferences freshApp() throws Exception {
        Field instance = HymnSharedPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Contants.DB_PATH = app().getApplicationInfo().dataDir + "/";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return HymnSharedPreferences.getInstance(app());
    }

    /** What IntroActivity leaves: the bundled database copied, history.db made, a language chosen. */
    public static HymnSharedPreferences installedApp(int language) throws Exception {
        HymnSharedPreferences pref = freshApp();
        try (InputStream in = app().getAssets().open(Contants.DB_NAME)) {
            Files.copy(in, Paths.get(Contants.DB_PATH + Contants.DB_NAME), StandardCopyOption.REPLACE_EXISTING);
        }
        new MyDBHelper(app(), "history.db", null, 1).getWritableDatabase().close();
        pref.setDB_version(Contants.DB_VERSION);
        pref.setLANGUAGE(language);
        return pref;
    }

    /** Starts the launcher as the host does, with the storage permission granted, and waits out the splash. */
    public static IntroActivity launchIntro() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idleFor(1500);
        return intro;
    }

    public static SQLiteDatabase openDb(String name) {
        return SQLiteDatabase.openDatabase(Contants.DB_PATH + name, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public static void exec(String sql) {
        SQLiteDatabase db = openDb(Contants.DB_NAME);
        db.execSQL(sql);
        db.close();
    }

    /** The first column of the first row. */
    public static String queryString(String name, String sql) {
        SQLiteDatabase db = openDb(name);
        try (android.database.Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the drawer's slide frame by frame, as the device's drawing would; Robolectric draws nothing. */
    public static void slideDrawer(Activity activity) {
        View drawer = activity.findViewById(R.id.base_drawer);
        for (int frame = 0; frame < 40; frame++) {
            idleFor(16);
            drawer.computeScroll();
        }
    }

    private TestSupport() {
    }
}
