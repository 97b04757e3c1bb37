/*
 * Base activity that wraps each screen's layout in a navigation drawer. onCreate sets the shared
 * layout, builds a drawer toggle and calls initData, which fills the drawer list with menu titles
 * chosen by the concrete activity type. A tap on a drawer row only records the target in
 * drawer_item and closes the drawer. The navigation itself runs in onDrawerClosed, after which
 * drawer_item goes back to -1. Subclasses call setContent after super.onCreate to inflate their
 * own layout into the ViewStub.
 */
package com.brilator.data.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brilator.data.R;
import com.brilator.data.adapter.Adapter_Menu_List;
import com.brilator.data.util.HymnSharedPreferences;

import java.util.ArrayList;

public class BaseCommonActivity extends Activity {
    private final String TAG = BaseCommonActivity.class.getSimpleName();
    /**
     * Static list shared by every instance of this class and its subclasses; onDestroy drops its
     * last element whenever any of these activities is destroyed, whichever one it is.
     */
    public static ArrayList<Activity> activitylist = new ArrayList<Activity>();
    protected ListView lvNavList;
    /**
     * Made visible between a menu tap and the end of the drawer closing, and set back to GONE in
     * both drawer callbacks.
     */
    private View hiddenView;
    protected DrawerLayout dlDrawer;
    private ActionBarDrawerToggle dtToggle;
    protected LinearLayout drawer_menu_view;
    protected Context mCtx;
    protected HymnSharedPreferences pref;
    private ViewStub base_frame;
    private Intent intent;
    private boolean drawer_open;
    /**
     * -1 means no pending navigation; the click listener sets 1 to 6 or 99, and onDrawerClosed
     * acts on the value and then resets it.
     */
    private int drawer_item = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        base_frame = (ViewStub) findViewById(R.id.base_frame);

        mCtx = this;

        hiddenView = findViewById(R.id.hiddenView);

        dlDrawer = (DrawerLayout) findViewById(R.id.base_drawer);
        drawer_menu_view = (LinearLayout) findViewById(R.id.base_drawer_linearlayout);

        // Fetched only if a subclass has not already assigned pref.
        if (pref == null) {
            pref = HymnSharedPreferences.getInstance(mCtx);
        }

        // 왼쪽 네비게이션 드로어 셋팅
        dtToggle = new ActionBarDrawerToggle(this, dlDrawer, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawer_open = false;
                // Cases 1 to 4 start the matching screen unless it is already the current one, 5
                // and 6 go to onMenuClick, and 99 always starts SettingActivity. For example,
                // tapping row 2 in MainActivity sets drawer_item to 2, so BookMarkActivity is
                // started here.
                switch (drawer_item) {
                    case 1:
                        if ((mCtx instanceof MainActivity)) {

                        } else {
                            intent = new Intent(mCtx, MainActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 2:
                        if ((mCtx instanceof BookMarkActivity)) {

                        } else {
                            intent = new Intent(mCtx, BookMarkActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 3:
                        if ((mCtx instanceof HistoryActivity)) {

                        } else {
                            intent = new Intent(mCtx, HistoryActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 4:
                        if ((mCtx instanceof InfoActivity)) {

                        } else {
                            intent = new Intent(mCtx, InfoActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 5:
                        onMenuClick(5);
                        break;
                    case 6:
                        onMenuClick(6);
                        break;
                    case 99:
                        intent = new Intent(mCtx, SettingActivity.class);
                        startActivity(intent);
                        break;
                }
                // The reset keeps a later close, such as a swipe or the one in onResume, from
                // repeating the same navigation.
                drawer_item = -1;
                hiddenView.setVisibility(View.GONE);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawer_open = true;
                hiddenView.setVisibility(View.GONE);
            }

        };

        dlDrawer.setDrawerListener(dtToggle);

        // Runs last because it needs the views found above and mCtx set.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closing on every resume means that returning to a screen shows its content rather than a
        // drawer left open.
        if (dlDrawer != null) {
            dlDrawer.closeDrawer(drawer_menu_view);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activitylist.size() > 0) {
            activitylist.remove(activitylist.size() - 1);
        }
    }

    protected void initData() {
        // The header becomes list row 0, so menu rows start at position 1; the click listener's
        // mapping depends on this offset.
        View header = header();
        header.setOnClickListener(null);

        lvNavList = (ListView) findViewById(R.id.base_drawer_list);
        lvNavList.addHeaderView(header);

        String[] menuArray = null;
        String[] menuArrayEn = null;
        // The menu set depends on the concrete type; any other activity type gets no adapter or
        // click listener because of the early return below.
        if (mCtx instanceof MainActivity || mCtx instanceof BookMarkActivity || mCtx instanceof HistoryActivity) {
            menuArray = getResources().getStringArray(R.array.menu_title);
            menuArrayEn = getResources().getStringArray(R.array.menu_title_en);
        } else if (mCtx instanceof ImageAcitivty) {
            menuArray = getResources().getStringArray(R.array.menu_title_image);
            menuArrayEn = getResources().getStringArray(R.array.menu_title_image_en);
        }

        if (menuArray == null) {
            return;
        }

        Adapter_Menu_List adapter = new Adapter_Menu_List(mCtx, menuArray, menuArrayEn);
        lvNavList.setAdapter(adapter);

        lvNavList.setOnItemClickListener(new DrawerItemClickListener());
    }

    private View header() {
        return getLayoutInflater().inflate(R.layout.item_menu_header, null, false);
    }

    // Called for drawer menu entries 5 and 6; subclasses handle them
    public void onMenuClick(int key) {

    }

    // 네비게이션 드로어 아이템 클릭이벤트
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Position 0 is the header and is ignored. Positions 1 to 4 map to the same codes, 5 maps
         * to 99 (settings), and 6 and 7 map to 5 and 6 for onMenuClick. For example, position 6
         * gives drawer_item 5, which leads to onMenuClick(5) once the drawer has closed.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 1:
                    drawer_item = 1;
                    break;
                case 2:
                    drawer_item = 2;
                    break;
                case 3:
                    drawer_item = 3;
                    break;
                case 4:
                    drawer_item = 4;
                    break;
                case 5:
                    drawer_item = 99;
                    break;
                case 6:
                    drawer_item = 5;
                    break;
                case 7:
                    drawer_item = 6;
                    break;
            }
            // When the drawer is not open, the code stays pending in drawer_item until the next
            // close.
            if (drawer_open) {
                dlDrawer.closeDrawer(drawer_menu_view);
                hiddenView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A ViewStub can be inflated only once, so this is called a single time per activity, after
     * super.onCreate has set the base layout.
     */
    public void setContent(int resId) {
        base_frame.setLayoutResource(resId);
        base_frame.inflate();
    }

}
