/*
 * Runs the splash screen that prepares the local hymn database before the main screen opens. Once
 * storage permission is granted, a delayed task picks one of three paths: copy the bundled
 * database from assets when a marker file is missing, replace it while keeping bookmarks when the
 * stored database version differs, or go straight on. Both copy paths run on an AsyncTask behind a
 * non-cancelable progress dialog and finish in intent(). intent() either starts a data download
 * for the chosen language or opens MainActivity and closes this screen. The fields bookmark and
 * listcount carry saved bookmarks from data_copy to data_paste during one update.
 */
package com.brilator.data.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brilator.data.Contants;
import com.brilator.data.R;
import com.brilator.data.download.DataDownload;
import com.brilator.data.util.HymnSharedPreferences;
import com.brilator.data.util.MyDBHelper;
import com.brilator.data.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends Activity {
	private HymnSharedPreferences shardPreferences;
	private String[] down = null;
	/**
	 * Column 2 of each hymnmusic row, kept in cursor order so that index i later maps to page i +
	 * 1.
	 */
	private String[] bookmark = null;

	/**
	 * Rows read by data_copy; data_paste writes back exactly this many entries and writes nothing
	 * while it is 0.
	 */
	private int listcount = 0;
	private final int MY_PERMISSIONS_REQUEST = 1;
	private String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	Handler myHandler = new Handler();
	/**
	 * Picks the startup path: a fresh copy when the marker file is absent, an update when the
	 * stored version differs, otherwise straight to intent().
	 */
	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			// 처음 실행이면
			if (checkDataBase()) {
				new DB_AsyncTask().execute();
			} else {// 처음실행이 아니면
				// db가 countents와 틀리면
				if (db_Version_Check()) {
					// db와contents를 맞춘다음에 아래 실행

					new DB_update_AsyncTask().execute();
				} else {
					intent();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		shardPreferences = HymnSharedPreferences.getInstance(this);
		// The history database is opened for writing and closed at once, so the helper's setup
		// runs before the permission check starts the startup flow.
		MyDBHelper dataBaseHelper = new MyDBHelper(IntroActivity.this, "history.db", null, 1);
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		if (db != null) {
			db.close();
		}
		dataBaseHelper.close();

		permisionCheck();

	}

	/**
	 * This is not a pure check: if any permission is missing it also requests the missing ones and
	 * returns false. The answer then arrives later in onRequestPermissionsResult.
	 */
	private boolean hasPermissions(Context context, String... permissions) {
		List<String> permissionNeeded = new ArrayList<String>();
		for (String permission : permissions) {
			int result = ContextCompat.checkSelfPermission(context, permission);
			if (result != PackageManager.PERMISSION_GRANTED) {
				permissionNeeded.add(permission);
			}
		}
		if (!permissionNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissionNeeded.toArray(new String[permissionNeeded.size()]),
					MY_PERMISSIONS_REQUEST);
			return false;
		} else {
			return true;
		}
	}

	private void permisionCheck() {
		// Below Android M, permissions are granted at install time, so only M and later can wait
		// on a runtime request. The 1500 ms delay keeps the intro screen visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (hasPermissions(this, PERMISSIONS)) {
				myHandler.postDelayed(myRunnable, 1500);
			}
		} else {
			myHandler.postDelayed(myRunnable, 1500);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST:
			// An empty result array means the request was interrupted; then nothing is posted and
			// the screen stays open.
			if (grantResults.length > 0) {
				for (int r : grantResults) {
					if (r == PackageManager.PERMISSION_GRANTED) {
					} else {
						// A single denial ends the flow: the screen closes and the app's system
						// settings page opens, so the user can grant storage access and launch
						// again.
						Toast.makeText(this, getString(R.string.intro_permission_des), Toast.LENGTH_LONG).show();
						finish();
						Intent i = new Intent();
						i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.setData(Uri.parse("package:" + getPackageName()));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivityForResult(i, 100);
						return;
					}
				}
				// Reached only when every result was granted; the short delay suits the wait the
				// user has already had.
				myHandler.postDelayed(myRunnable, 100);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored so that a database copy or update cannot be left half done.
		return;
	}

	// 언어별 데이터 파일이 없으면 다운로드, 있으면 메인 화면으로 이동
	private void intent() {
		// Language 1 and 2 each have their own download flag; any other value, including the unset
		// -1, uses the default flag.
		if (Util.getLang(shardPreferences) == 1) {
			if (file_Download_Check_CN()) {
				new DataDownload(this);
			} else {
				startActivity(new Intent(IntroActivity.this, MainActivity.class));
				finish();
			}
		} else if (Util.getLang(shardPreferences) == 2) {
			if (file_Download_Check_RU()) {
				new DataDownload(this);
			} else {
				startActivity(new Intent(IntroActivity.this, MainActivity.class));
				finish();
			}
		} else {
			if (file_Download_Check()) {
				new DataDownload(this);
			} else {
				startActivity(new Intent(IntroActivity.this, MainActivity.class));
				finish();
			}
		}
	}

	private void data_copy() {
		try {
			String myPath = Contants.DB_PATH + Contants.DB_NAME;
			// If opening or reading fails, the stack trace is printed and listcount keeps the rows
			// counted so far, so data_paste restores only those.
			SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = checkDB.query("hymnmusic", new String[] { "*" }, null, null, null, null, null);
			startManagingCursor(c);

			bookmark = new String[c.getCount()];
			down = new String[c.getCount()];
			while (c.moveToNext()) {
				bookmark[listcount] = c.getString(2);
				down[listcount] = c.getString(7);

				listcount = listcount + 1;
			}
			if (checkDB != null) {
				checkDB.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void data_paste() {
		String myPath = Contants.DB_PATH + Contants.DB_NAME;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		// 트랜잭션 시작
		db.beginTransaction();
		try {
			// Each saved bookmark is written to the same page in all three language tables. For
			// example, bookmark[0] goes to page "1" in hymnmusic, hymnmusic_cn and hymnmusic_ru.
			for (int i = 0; i < listcount; i++) {
				db.execSQL("UPDATE hymnmusic SET bookmark = ? WHERE page = ?;",
						new Object[] { String.valueOf(bookmark[i]), String.valueOf(i + 1) });
				db.execSQL("UPDATE hymnmusic_cn SET bookmark = ? WHERE page = ?;",
						new Object[] { String.valueOf(bookmark[i]), String.valueOf(i + 1) });
				db.execSQL("UPDATE hymnmusic_ru SET bookmark = ? WHERE page = ?;",
						new Object[] { String.valueOf(bookmark[i]), String.valueOf(i + 1) });
			}
			// 모든 쿼리가 성공하면 아래 함수를 실행하면 됨.
			db.setTransactionSuccessful();
		} finally {
			// 성공하던 실패하던 무조건 실행하는 부분
			db.endTransaction();
		}
		// If an UPDATE throws, setTransactionSuccessful is skipped, endTransaction rolls back
		// every row, and the exception leaves the method before this close.
		if (db != null) {
			db.close();
		}
	}

	private boolean checkDataBase() {
		File dbFile = new File(Environment.getDataDirectory().getAbsolutePath() + "/data/" + getPackageName()
				+ "/mymusic_list.sqlite");
		return !dbFile.exists();
	}

	private void copyDataBase() throws IOException {

		InputStream mInput = getAssets().open(Contants.DB_NAME);
		// Overwrites any existing database file. The copy moves 1 KB at a time until read reports
		// no more bytes.
		OutputStream mOutput = new FileOutputStream(Contants.DB_PATH + Contants.DB_NAME);
		byte[] mBuffer = new byte[1024];
		int mLength;
		while ((mLength = mInput.read(mBuffer)) > 0) {
			mOutput.write(mBuffer, 0, mLength);
		}
		mOutput.flush();
		mOutput.close();
		mInput.close();
	}

	private class DB_AsyncTask extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(IntroActivity.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.intro_db_copy));
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... unsued) {
			try {
				copyDataBase();
				// contents 및 DB 버전설정
				shardPreferences.setDB_version(Contants.DB_VERSION);
			} catch (IOException mIOException) {
				// On failure the version is not saved, so the stored version still differs on the
				// next launch.
				Log.v("DB", "copy error");

			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			// -1 means no language has been chosen yet. The chosen list index 0, 1 or 2 is saved
			// directly as the language code that intent() branches on.
			if (shardPreferences.getLANGUAGE() == -1) {
				final String[] items = getResources().getStringArray(R.array.language);
				AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
				builder.setTitle(R.string.setting_language_choise);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							shardPreferences.setLANGUAGE(0);
							break;
						case 1:
							shardPreferences.setLANGUAGE(1);
							break;
						case 2:
							shardPreferences.setLANGUAGE(2);
							break;
						}
						intent();
						dialog.dismiss();
					}
				});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				intent();
			}

		}

	}

	private class DB_update_AsyncTask extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(IntroActivity.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.intro_db_update));
			Dialog.setCancelable(false);
			Dialog.show();
			// 1.DB를 복사하기전에 즐겨찾기 데이터부터 저장함
			data_copy();
		}

		@Override
		protected Void doInBackground(String... unsued) {
			try {
				// 2.DB복사
				copyDataBase();
				// contents 및 DB 버전설정
				shardPreferences.setDB_version(Contants.DB_VERSION);
				// 3. 1번에서 저장한 즐겨찾기를 붙임
				data_paste();
			} catch (IOException mIOException) {
				// An IOException skips both the version save and data_paste, so the next launch
				// runs the update again.
				Log.v("DB", "DB update error");
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			intent();
			Dialog.dismiss();

		}

	}

	/**
	 * Returns true, meaning a download is needed, whenever the stored flag is not FILE_CHECK,
	 * including when no flag is stored.
	 */
	public boolean file_Download_Check() {
		String check = shardPreferences.getFile_down_kr();
		return !Contants.FILE_CHECK.equals(check);
	}

	// 중국
	public boolean file_Download_Check_CN() {
		String check = shardPreferences.getFile_down_cn();
		return !Contants.FILE_CHECK.equals(check);
	}

	// 러시아
	public boolean file_Download_Check_RU() {
		String check = shardPreferences.getFile_down_ru();
		return !Contants.FILE_CHECK.equals(check);
	}

	/**
	 * True when the stored database version is missing or differs from DB_VERSION; the runnable
	 * then runs the update task.
	 */
	public boolean db_Version_Check() {
		String check = shardPreferences.getDB_version();
		return !Contants.DB_VERSION.equals(check);
	}
}
