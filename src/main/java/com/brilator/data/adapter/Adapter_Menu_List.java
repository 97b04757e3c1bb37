/*
 * Builds the drawer's menu rows by pairing each title in menu with the entry at the same index in
 * menuEn. getView inflates item_menu_row only when no recycled row is passed in. It keeps that
 * row's two TextViews in a ViewHolder stored as the row's tag, so a reused row only needs its text
 * set.
 */
package com.brilator.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilator.data.R;

/**
 * Drawer menu rows: each entry's title with its English title under it.
 */
public class Adapter_Menu_List extends BaseAdapter {

	private Context context;
	private String[] menu;
	private String[] menuEn;

	public Adapter_Menu_List(Context _context, String[] _menu, String[] _menuEn) {
		this.context = _context;
		this.menu = _menu;
		this.menuEn = _menuEn;
	}

	public class ViewHolder {
		TextView menu_row_title;
		TextView menu_row_title_en;
	}

	@Override
	public int getCount() {
		// The count comes from menu alone, so menuEn must be at least as long or getView throws
		// for the extra positions.
		return menu.length;
	}

	@Override
	public Object getItem(int position) {
		return menu[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View _convertView, ViewGroup parent) {
		View v = _convertView;
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			// The cast means the adapter must be built with an Activity as its context.
			v = ((Activity) context).getLayoutInflater().inflate(R.layout.item_menu_row, null);
			holder.menu_row_title = (TextView) v.findViewById(R.id.menu_row_title);
			holder.menu_row_title_en = (TextView) v.findViewById(R.id.menu_row_title_en);
			// The holder is stored as the tag so the recycled branch below can fetch it.
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.menu_row_title.setText(menu[position]);
		holder.menu_row_title_en.setText(menuEn[position]);
		return v;
	}
}
