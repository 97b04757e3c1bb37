/*
 * Lists bookmarked entries and lets the user remove bookmarks one at a time or all at once.
 * onCreate inflates its layout into the base frame and starts MyAsyncTask. That task reads the
 * rows with bookmark='1' from the current language's table into adapter_main_list, then shows
 * either the list or the empty-state text. Delete actions ask for confirmation and then run
 * delete_db, which clears the bookmark flag for the affected pages in three tables inside one
 * transaction. Back on the main thread, delete_db removes the entries from the shared list and
 * refreshes the adapter. Delete mode on bookmarkAdapter is toggled by a button and left by the
 * back key.
 */
package com.brilator.data.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilator.data.Contants;
import com.brilator.data.R;
import com.brilator.data.adapter.bookmarkAdapter;
import com.brilator.data.util.Util;
import com.brilator.data.vo.MainListVO;

import java.util.Vector;

public class BookMarkActivity extends BaseCommonActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static Activity bookmark_Activity;
    private ListView mListView;
    /**
     * Backs the adapter. It is filled on the background thread before the adapter exists, and
     * later changed only in delete_db's onPostExecute on the main thread.
     */
    private Vector<MainListVO> adapter_main_list = new Vector<MainListVO>();
    private TextView bookmark_nolist;
    private bookmarkAdapter musicList;
    private LinearLayout bookmark_delete_choise, bookmark_all_delete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, since the ViewStub exists only once the base layout is set.
        setContent(R.layout.activity_bookmark);
        bookmark_Activity = this;

        mListView = (ListView) findViewById(R.id.bookmark_list);
        bookmark_nolist = (TextView) findViewById(R.id.bookmark_nolist);

        bookmark_delete_choise = (LinearLayout) findViewById(R.id.bookmark_delete_choise);
        bookmark_all_delete = (LinearLayout) findViewById(R.id.bookmark_all_delete);

        bookmark_delete_choise.setOnClickListener(this);
        bookmark_all_delete.setOnClickListener(this);

        // The string argument is not read by doInBackground.
        new MyAsyncTask().execute("");

    }

    private class MyAsyncTask extends AsyncTask<String, Void, Void> {
        /**
         * Created when the task is constructed, which happens on the main thread in onCreate.
         */
        private ProgressDialog Dialog = new ProgressDialog(BookMarkActivity.this);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.main_progress));
            Dialog.show();
        }

        @Override
        protected Void doInBackground(String... value) {

            try {
                // Opens the file at DB_PATH plus DB_NAME read-only; the table is picked by Util
                // from the language stored in pref.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(Contants.DB_PATH + Contants.DB_NAME, null, SQLiteDatabase.OPEN_READONLY);

                String[] projection = {
                        "*"
                };

                // The selection bookmark='1' keeps only bookmarked rows; the table's own row order
                // is used.
                Cursor cursor = db.query(Util.getTableName(Util.getLang(pref)), projection, "bookmark='1'", null, null, null, null);

                while (cursor.moveToNext()) {
                    // Columns are read by index from "*", so this relies on table column order: 0
                    // page, 1 title, 2 bookmark, 4 words. Column 3 is unused.
                    String page = cursor.getString(0);
                    String title = cursor.getString(1);
                    String bookmark = cursor.getString(2);
                    String words = cursor.getString(4);

                    MainListVO vo = new MainListVO();
                    vo.setpage(page);
                    vo.settitle(title);
                    // The bookmark column value is stored in the VO's index field.
                    vo.setindex(bookmark);
                    // Colons in the words text become spaces. A null words value throws here,
                    // which ends the loop and keeps only the entries added so far.
                    vo.setwords(words.replace(":", " "));

                    adapter_main_list.add(vo);

                }

                if (db != null) {
                    cursor.close();
                    db.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            Dialog.dismiss();

            // When nothing was read, musicList stays null and both delete buttons are hidden, so
            // onClick is not reached through them; onBackPressed checks for null for the same
            // reason.
            if (adapter_main_list.size() > 0) {
                musicList = new bookmarkAdapter(BookMarkActivity.this, adapter_main_list);
                // The adapter attaches delete_listener to its per-row delete control, and the
                // row's DeleteItem tag carries the list position.
                musicList.setDeleteOnClick(delete_listener);
                mListView.setAdapter(musicList);
                mListView.setOnItemClickListener(BookMarkActivity.this);
                bookmark_delete_choise.setVisibility(View.VISIBLE);
                bookmark_all_delete.setVisibility(View.VISIBLE);
            } else {
                bookmark_delete_choise.setVisibility(View.GONE);
                bookmark_all_delete.setVisibility(View.GONE);
                bookmark_nolist.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        Intent intent = new Intent(this, ImageAcitivty.class);
        // The clicked list position is passed as now_page, with "bookmark_view" marking that the
        // request comes from this screen.
        intent.putExtra("now_page", position);
        intent.putExtra("context", "bookmark_view");
        startActivity(intent);
    }

    View.OnClickListener delete_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag's position indexes adapter_main_list and is used later to pick the page to
            // clear and the entry to remove.
            final bookmarkAdapter.DeleteItem item = (bookmarkAdapter.DeleteItem) v.getTag();

            AlertDialog.Builder build = new AlertDialog.Builder(BookMarkActivity.this);

            build.setTitle(getString(R.string.bookmark_popup_title01));
            build.setMessage(getString(R.string.bookmark_popup_message02));
            build.setCancelable(false);
            build.setNegativeButton(getString(R.string.cancel), null);
            build.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A non-negative position clears a single entry; -1 is reserved for clearing
                    // all of them.
                    new delete_db(item.position).execute("");
                }
            });
            build.show();

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bookmark_delete_choise) {
            // Flips the adapter between normal and delete mode.
            if (musicList.getDelete()) {
                musicList.setDelete(false);
            } else {
                musicList.setDelete(true);
            }
        } else if (id == R.id.bookmark_all_delete) {
            AlertDialog.Builder build = new AlertDialog.Builder(this);

            build.setTitle(getString(R.string.bookmark_popup_title01));
            build.setMessage(getString(R.string.bookmark_popup_message04));
            build.setCancelable(false);
            build.setNegativeButton(getString(R.string.cancel), null);
            build.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // -1 tells delete_db to clear every entry currently in the list.
                    new delete_db(-1).execute("");
                }
            });
            build.show();
        }

    }

    private class delete_db extends AsyncTask<String, Void, Void> {
        private ProgressDialog Dialog = new ProgressDialog(BookMarkActivity.this);
        /**
         * Opened read-write when the task is constructed, on the main thread inside the dialog
         * click. It is closed at the end of doInBackground, so each task instance is used once.
         */
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Contants.DB_PATH + Contants.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        private int position;

        protected delete_db(int _position) {
            position = _position;
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.bookmark_progress));
            Dialog.show();
        }

        @Override
        protected Void doInBackground(String... value) {

            db.beginTransaction();
            try {
                // The page string is parsed as an int, so a non-numeric page throws
                // NumberFormatException. For example, position 2 holding page "105" runs three
                // UPDATEs with page ='105'.
                if (position >= 0) {
                    int page = Integer.parseInt(adapter_main_list.get(position).getpage());
                    // The flag is cleared for the same page number in all three tables, so the
                    // page stays unbookmarked whatever language is selected later.
                    db.execSQL("UPDATE hymnmusic SET bookmark = '0' WHERE page ='" + page + "';");
                    db.execSQL("UPDATE hymnmusic_cn SET bookmark = '0' WHERE page ='" + page + "';");
                    db.execSQL("UPDATE hymnmusic_ru SET bookmark = '0' WHERE page ='" + page + "';");
                } else {
                    for (int i = 0; i < adapter_main_list.size(); i++) {
                        int page = Integer.parseInt(adapter_main_list.get(i).getpage());
                        db.execSQL("UPDATE hymnmusic SET bookmark = '0' WHERE page ='" + page + "';");
                        db.execSQL("UPDATE hymnmusic_cn SET bookmark = '0' WHERE page ='" + page + "';");
                        db.execSQL("UPDATE hymnmusic_ru SET bookmark = '0' WHERE page ='" + page + "';");
                    }
                }

                // This is reached only if every UPDATE ran; otherwise endTransaction rolls all of
                // them back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            if (db != null) {
                db.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Dialog.dismiss();
            AlertDialog.Builder build = new AlertDialog.Builder(BookMarkActivity.this);

            build.setTitle(getString(R.string.bookmark_popup_title01));
            build.setMessage(getString(R.string.bookmark_popup_message05));
            build.setCancelable(false);
            build.setNegativeButton(getString(R.string.ok), null);
            build.show();

            // The entries leave the list only after their updates have run, here on the main
            // thread, where the adapter is refreshed.
            if (position >= 0) {
                adapter_main_list.remove(position);
            } else {
                adapter_main_list.clear();
            }
            musicList.notifyDataSetChanged();

            // After the last entry is removed, the screen switches to the empty state and leaves
            // delete mode.
            if (adapter_main_list.size() == 0) {
                bookmark_delete_choise.setVisibility(View.GONE);
                bookmark_all_delete.setVisibility(View.GONE);
                bookmark_nolist.setVisibility(View.VISIBLE);
                if (musicList.getDelete()) {
                    musicList.setDelete(false);
                }
            }

        }
    }

    /**
     * In delete mode, the first back press only leaves delete mode and the next one closes the
     * screen. musicList is null when nothing was loaded.
     */
    @Override
    public void onBackPressed() {
        if (musicList != null) {
            if (musicList.getDelete()) {
                musicList.setDelete(false);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

}
