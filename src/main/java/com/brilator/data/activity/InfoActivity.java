/*
 * Shows the info layout inside the common base screen and locks its navigation drawer closed so
 * users cannot swipe it open.
 */
package com.brilator.data.activity;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brilator.data.R;

public class InfoActivity extends BaseCommonActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_info);
		dlDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
}
