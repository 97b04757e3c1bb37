/*
 * Loads every row of a table chosen by the stored language from a read-only SQLite database,
 * groups rows under section headers, and shows them in a list with a side index for jumping
 * between sections. MyAsyncTask empties the shared collections, fills main_list, mlist, sections
 * and alphabet in the background, then copies mlist into adapter_mlist, which the adapter
 * displays, and builds the side index with updateList. Typing in the search box rebuilds
 * adapter_mlist, sections and alphabet from mlist, and afterTextChanged then refreshes the adapter
 * and the side index. Touching or scrolling the side index maps the vertical position to an
 * alphabet entry and scrolls the list to that section's position. Tapping an item opens
 * ImageAcitivty at its page minus one.
 */
package com.brilator.data.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brilator.data.Contants;
import com.brilator.data.R;
import com.brilator.data.adapter.MainAdapter;
import com.brilator.data.util.SoundSearcher;
import com.brilator.data.util.Util;
import com.brilator.data.vo.MainListVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class MainActivity extends BaseCommonActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private MainAdapter adapter;

    private EditText main_Edittext;
    private ListView main_ListView;

    private TextView main_nolist;

    private LinearLayout main_search_cancel;

    private ImageView main_index_background;

    /**
     * Rows read from the database, in query order; emptied at the start of each reload.
     */
    private Vector<MainListVO> main_list = new Vector<>();
    /**
     * Full list of section headers and items built from main_list; every search reads from it, and
     * clearing the search text copies it back.
     */
    private Vector<MainAdapter.Item> mlist = new Vector<>();
    /**
     * The list the adapter shows: either a copy of mlist or the current search result.
     */
    private Vector<MainAdapter.Item> adapter_mlist = new Vector<>();

    /**
     * Each header of the full list mapped to its position in mlist; kept so that clearing the
     * search can restore sections.
     */
    private HashMap<MainAdapter.Item, Integer> sections_sub = new HashMap<>();
    /**
     * Headers of the full list in order; clearing the search copies them back into alphabet.
     */
    private List<MainAdapter.Item> alphabet_sub = new ArrayList<>();

    /**
     * Each header currently shown, mapped to its position in adapter_mlist; displayListItem
     * scrolls to that position.
     */
    private HashMap<MainAdapter.Item, Integer> sections = new HashMap<>();
    /**
     * Headers currently shown, in order; they supply the side index labels and the touch lookup.
     */
    private List<MainAdapter.Item> alphabet = new ArrayList<>();

    private InputMethodManager imm;

    private GestureDetector mGestureDetector;
    /**
     * Last touch position on the side index; onScroll shifts it by the scroll distance. Being
     * static, it is shared by every instance of the activity.
     */
    private static float sideIndexX, sideIndexY;
    private int sideIndexHeight;
    /**
     * Number of headers when the side index was last built; displayListItem divides the index
     * height by it.
     */
    private int indexListSize;

    private LinearLayout main_menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContent(R.layout.activity_main);

        // View
        main_menu = (LinearLayout) findViewById(R.id.main_menu);
        main_Edittext = (EditText) findViewById(R.id.main_search_edit);
        main_search_cancel = (LinearLayout) findViewById(R.id.main_search_cancel);
        main_nolist = (TextView) findViewById(R.id.main_nolist);

        main_index_background = (ImageView) findViewById(R.id.main_index_background);

        // 검색창 추가
        main_Edittext.addTextChangedListener(textWatcherInput);

        // 클릭 리스너 설정
        main_menu.setOnClickListener(this);
        main_search_cancel.setOnClickListener(this);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Any editor action hides the keyboard and drops focus; returning false leaves the default
        // action handling in place.
        main_Edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                imm.hideSoftInputFromWindow(main_Edittext.getWindowToken(), 0);
                main_Edittext.clearFocus();

                return false;
            }
        });

        // Touching the search box shows the cancel button; returning false lets the EditText still
        // handle the touch itself.
        main_Edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                main_search_cancel.setVisibility(View.VISIBLE);
                return false;
            }
        });


        mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());

        // 키보드 표시 시 화면 이동
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 초성 가져오기
        new MyAsyncTask().execute();

    }

    /**
     * An intent delivered to the running activity reloads the whole list, reading the language
     * preference again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 초성 가져오기
        new MyAsyncTask().execute();
    }

    /**
     * onPreExecute empties the shared collections on the UI thread, doInBackground fills
     * main_list, mlist, sections and alphabet, and onPostExecute hands the result to the adapter.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Created along with the task, shown in onPreExecute and dismissed at the end of
         * onPostExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(MainActivity.this);

        @Override

        protected void onPreExecute() {
            super.onPreExecute();

            Dialog.setMessage(getString(R.string.main_progress));
            Dialog.show();

            // Clearing before the background work starts means a reload never appends to the data
            // of an earlier load.
            main_list.clear();
            mlist.clear();
            adapter_mlist.clear();
            sections.clear();
            sections_sub.clear();
            alphabet.clear();
            alphabet_sub.clear();
            // The bound adapter shows adapter_mlist, so a reload tells the list view it emptied.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }


        @Override
        protected Void doInBackground(Integer... params) {

            // sectionCursor counts the headers created so far; listCursor is the next position in
            // mlist.
            int sectionCursor = 0;
            int listCursor = 0;

            try {

                // Any failure while opening or reading is caught below, leaving main_list with the
                // rows read until then; with none, onPostExecute shows the no-list message.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(Contants.DB_PATH + Contants.DB_NAME, null, SQLiteDatabase.OPEN_READONLY);

                String[] columns = {"*"};

                // Columns are used by position: 0 as page, 1 as title, 3 as index and 4 as words;
                // column 2 is not read.
                Cursor crs = db.query(Util.getTableName(Util.getLang(pref)), columns, null, null, null, null, null); // 쿼리

                while (crs.moveToNext()) {

                    // 쿼리로 읽어온 자료를 저장한다.
                    String page = crs.getString(0);
                    String title = crs.getString(1);
                    String index = crs.getString(3);
                    String words = crs.getString(4);

                    // Colons in the words column are replaced by spaces before the value is
                    // stored.
                    words = words.replace(":", " ");

                    MainListVO mainListVO = new MainListVO();

                    mainListVO.setpage(page);
                    mainListVO.settitle(title);
                    mainListVO.setindex(index);
                    mainListVO.setwords(words);

                    main_list.add(mainListVO);

                }

                if (db != null) {
                    crs.close();
                    db.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A SECTION header goes before the first row and before every row whose index differs
            // from the previous row's, followed by an ITEM for the row. Example: indexes A, A, B
            // give header A at 0, items at 1 and 2, header B at 3 and an item at 4. Rows with
            // equal indexes that are not adjacent get separate headers.
            for (int i = 0; i < main_list.size(); i++) {
                MainAdapter.Item item;
                String currentItem = main_list.get(i).getindex();

                if (i == 0) {
                    item = new MainAdapter.Item(MainAdapter.Item.SECTION, currentItem);
                    item.sectionPosition = sectionCursor;
                    item.listPosition = listCursor++;

                    // listCursor has already been advanced, so subtracting one gives the header's
                    // own position.
                    sections_sub.put(item, listCursor - 1);
                    alphabet_sub.add(item);

                    mlist.add(item);

                    sectionCursor++;

                } else {
                    if (!main_list.get(i - 1).getindex().equals(main_list.get(i).getindex())) {
                        // Both branches build the header the same way, and sectionCursor advances
                        // after either one.
                        if ("401".equals(main_list.get(i).getindex())) {
                            item = new MainAdapter.Item(MainAdapter.Item.SECTION, currentItem);
                            item.sectionPosition = sectionCursor;
                            item.listPosition = listCursor++;

                            sections_sub.put(item, listCursor - 1);
                            alphabet_sub.add(item);

                            mlist.add(item);
                        } else {
                            item = new MainAdapter.Item(MainAdapter.Item.SECTION, currentItem);
                            item.sectionPosition = sectionCursor;
                            item.listPosition = listCursor++;

                            sections_sub.put(item, listCursor - 1);
                            alphabet_sub.add(item);

                            mlist.add(item);
                        }
                        sectionCursor++;
                    }
                }

                item = new MainAdapter.Item(MainAdapter.Item.ITEM, main_list.get(i).getpage(), main_list.get(i).gettitle(),
                        main_list.get(i).getwords(), main_list.get(i).getindex());
                // The counter was advanced after the header was made, so an item's sectionPosition
                // is one more than its header's.
                item.sectionPosition = sectionCursor;
                item.listPosition = listCursor++;
                mlist.add(item);

            }

            // Copies the full-list headers into sections and alphabet, which search and the side
            // index rebuild, while the _sub copies stay as they are for restoring.
            for (MainAdapter.Item section : alphabet_sub) {
                sections.put(section, sections_sub.get(section));
                alphabet.add(section);
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // A copy is made so search can clear and refill adapter_mlist without losing mlist. It
            // is made here, on the UI thread, as the adapter that shows adapter_mlist may be bound.
            for (MainAdapter.Item item : mlist) {
                adapter_mlist.add(item);
            }

            // With no rows, the list view is neither given an adapter nor a click listener, and
            // only the no-list message shows.
            if (main_list.size() > 0) {
                adapter = new MainAdapter(MainActivity.this, adapter_mlist);
                main_ListView = (ListView) findViewById(R.id.main_list);
                main_ListView.setOnItemClickListener(MainActivity.this);
                main_ListView.setAdapter(adapter);
                updateList();
                main_nolist.setVisibility(View.GONE);
            } else {
                main_nolist.setVisibility(View.VISIBLE);
            }

            Dialog.dismiss();

        }

    }

    /*
     * 입력한 텍스트에 따라 자모단위 까지 검색
     * 해당하는 초성단위, 목록 검색
     */
    TextWatcher textWatcherInput = new TextWatcher() {
        // Index value of the previous match and of the current one; a header is added whenever
        // they differ.
        String befor_chosung = "befor_chosung", after_chosung = "after_chosung";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Empty text restores the full list from mlist and the headers from the _sub copies.
            if (s.length() == 0) {

                adapter_mlist.clear();

                for (MainAdapter.Item item : mlist) {
                    adapter_mlist.add(item);
                }

                sections.clear();
                alphabet.clear();

                for (MainAdapter.Item item : alphabet_sub) {
                    sections.put(item, sections_sub.get(item));
                    alphabet.add(item);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else {

                int sectionCursor_search = 0;
                int listCursor_search = 0;
                // Each search starts without a previous match, so its first match gets a header.
                befor_chosung = "befor_chosung";

                adapter_mlist.clear();
                sections.clear();
                alphabet.clear();

                for (int i = 0; i < mlist.size(); i++) {
                    MainAdapter.Item item = mlist.get(i);

                    boolean isSearch = false;
                    // 초성 검색 및 제목 검색 사용한다.
                    String keyword = s.toString();

                    // Entries with a null or empty page give no search row, so the result holds
                    // only matched items plus the headers built for them.
                    if (item.page == null || item.page.length() <= 0) {
                        continue;
                    }

                    // For language values 1 and 2, page goes through SoundSearcher while title and
                    // lyrics use a plain substring test; for other values all three go through
                    // SoundSearcher.
                    if (Util.getLang(pref) == 1 || Util.getLang(pref) == 2) {
                        if (SoundSearcher.matchString(item.page, keyword) || item.title.contains(keyword)
                                || item.lyrics.contains(keyword)) {
                            isSearch = true;
                        }

                    } else {
                        isSearch = SoundSearcher.matchString(item.page, keyword);

                        if (SoundSearcher.matchString(item.title, keyword)) {
                            isSearch = true;
                        }
                        if (SoundSearcher.matchString(item.lyrics, keyword)) {
                            isSearch = true;
                        }
                    }

                    if (isSearch) {
                        // Consecutive matches with the same index share one header. Example:
                        // matches with indexes A, A, B give header A at 0, items at 1 and 2,
                        // header B at 3 and an item at 4.
                        after_chosung = mlist.get(i).index;

                        if (!befor_chosung.equals(after_chosung)) {
                            item = new MainAdapter.Item(MainAdapter.Item.SECTION, after_chosung);
                            item.sectionPosition = sectionCursor_search;
                            item.listPosition = listCursor_search++;
                            adapter_mlist.add(item);

                            sectionCursor_search++;


                            sections.put(item, listCursor_search - 1);
                            alphabet.add(item);
                        }

                        befor_chosung = after_chosung;

                        // This object also sits in mlist, so the positions assigned here change it
                        // there as well.
                        item = mlist.get(i);
                        item.sectionPosition = sectionCursor_search;
                        item.listPosition = listCursor_search++;
                        adapter_mlist.add(item);

                    }
                }

            }

            // A search result with no rows shows the no-list message; otherwise the message is
            // made invisible but still takes up its space.
            if (adapter_mlist.size() == 0) {
                main_nolist.setVisibility(View.VISIBLE);
            } else {
                main_nolist.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // onTextChanged notifies the adapter only when the text becomes empty, so after a
            // search the adapter is notified here, and the side index is rebuilt from the new
            // alphabet.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            updateList();
        }
    };

    /**
     * 초성 여부에 따라서 카운팅 크기 조절
     */
    public void updateList() {

        // Views from the previous build are removed first, so headers from an earlier load or
        // search do not remain.
        final LinearLayout sideIndex = (LinearLayout) findViewById(R.id.main_index);
        sideIndex.removeAllViews();
        // create a TextView programmatically.
        indexListSize = alphabet.size();

        if (indexListSize < 1) {
            return;
        }

        // At most one label per 20 pixels of index height. The count is halved until it fits, and
        // each label then skips delta headers, with the division done on ints. Example: 40 headers
        // in a 500-pixel index allow 25, halving gives 20, delta is 2, and headers 1, 3, 5 to 39
        // get labels. When the height is still 0 the count halves to 0 and delta 1 labels every
        // header.
        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta;
        if (tmpIndexListSize > 0) {
            delta = indexListSize / tmpIndexListSize;
        } else {
            delta = 1;
        }

        TextView tmpTV;
        for (double i = 1; i <= indexListSize; i = i + delta) {

            String tmpIndexItem = alphabet.get((int) i - 1).section_title;

            tmpTV = new TextView(this);
            tmpTV.setText(tmpIndexItem);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextColor(Color.parseColor("#000000"));
            tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            tmpTV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            sideIndex.addView(tmpTV);

        }

        sideIndexHeight = sideIndex.getHeight();

        // While a finger is down the drawer is locked closed, so dragging on the index does not
        // open it. Returning true consumes the touch.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                displayListItem();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    main_index_background.setVisibility(View.VISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    main_index_background.setVisibility(View.GONE);
                }
                return true;
            }
        });

    }

    public void displayListItem() {

        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.main_index);
        // The height is read again on each call, since the view's height can differ from the value
        // stored in updateList.
        sideIndexHeight = sideIndex.getHeight();

        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

        // Touches above or below the range of headers are ignored.
        if (itemPosition >= 0 && itemPosition < alphabet.size()) {

            MainAdapter.Item item = alphabet.get(itemPosition);
            int listPosition = sections.get(item);

            main_ListView.setSelection(listPosition);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Only touches that no view has consumed reach the gesture detector.
        if (mGestureDetector.onTouchEvent(me)) {
            return true;
        }
        return false;
    }

    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolling shifts the stored position by the scroll distance, and the list jumps only
            // while both coordinates are non-negative.
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

        // Only rows with a page react; the page text is parsed as an int and passed as a
        // zero-based index, so page "12" opens with now_page 11.
        if (adapter_mlist.get(position).page != null && adapter_mlist.get(position).page.length() > 0) {

            Intent intent = new Intent(this, ImageAcitivty.class);
            intent.putExtra("now_page", Integer.parseInt(adapter_mlist.get(position).page) - 1);
            intent.putExtra("context", "list_view");
            startActivity(intent);

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.main_menu:
                dlDrawer.openDrawer(drawer_menu_view);
                break;
            case R.id.main_search_cancel:
                // Clearing the text triggers the watcher, which restores the full list.
                main_Edittext.setText("");
                main_search_cancel.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(main_Edittext.getWindowToken(), 0);
                main_Edittext.clearFocus();
                break;
        }

    }

}
