/*
 * Binds bookmarked MainListVO entries to list rows in the same way as the history rows, plus a
 * delete area on each row. setDelete switches delete mode and refreshes the list, so every visible
 * row shows or hides that area. setDeleteOnClick stores the listener that getView attaches to each
 * delete area, so it has to be set before rows bind for them to get it. The listener can find its
 * row through the DeleteItem tag on the clicked view.
 */
package com.brilator.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilator.data.R;
import com.brilator.data.vo.MainListVO;

import java.util.Vector;

public class bookmarkAdapter extends BaseAdapter{
	
	public class ViewHolder {
		TextView main_row_page;
		TextView main_row_title;
		TextView main_row_lyrics;
		LinearLayout main_delete;
	}

	/**
	 * Delete mode, which is false until setDelete is called.
	 */
	private boolean delete;
	private Vector<MainListVO> mlist;
	private Context context;
	
	public bookmarkAdapter(Context _context, Vector<MainListVO> _mlist){
		this.mlist = _mlist;
		this.context = _context;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private View.OnClickListener deleteOnClick;
	
	@Override
	public View getView(int _position, View _convertView, ViewGroup parent) {
		View v = _convertView;
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = ((Activity) context).getLayoutInflater().inflate(R.layout.item_main_row, null);
			
			holder.main_row_page = (TextView)v.findViewById(R.id.main_row_page);
			holder.main_row_title = (TextView)v.findViewById(R.id.main_row_title);
			holder.main_row_lyrics = (TextView)v.findViewById(R.id.main_row_lyrics);
			holder.main_delete = (LinearLayout)v.findViewById(R.id.main_delete);
			
			v.setTag(holder);

		} else {
			
            holder = (ViewHolder) v.getTag();
        }

		if(delete){
			holder.main_delete.setVisibility(View.VISIBLE);
		}else{
			holder.main_delete.setVisibility(View.GONE);
		}
		
		// A fresh DeleteItem is tagged on every bind, because a recycled view may now show a
		// different position.
		DeleteItem item = new DeleteItem();
		item.position = _position;
		holder.main_delete.setTag(item);
		// deleteOnClick is whatever setDeleteOnClick last stored. If it was never called, the listener
		// set here is null.
		holder.main_delete.setOnClickListener(deleteOnClick);
		
		holder.main_row_page.setText(String.format(context.getString(R.string.main_list_song), mlist.get(_position).getpage()));
		holder.main_row_title.setText(mlist.get(_position).gettitle());
		
		if(!TextUtils.isEmpty(mlist.get(_position).getwords())){
			// Every "1." is removed and the preview is capped at 30 characters.
			String lyrics = mlist.get(_position).getwords().replace("1.", "");
			holder.main_row_lyrics.setText(lyrics.substring(0, Math.min(30, lyrics.length())));
		}else{
			holder.main_row_lyrics.setText("");
		}
		
		return v;
	}
	
	public boolean getDelete() {
		return this.delete;
	}     

	public void setDelete(boolean _delete) {
		this.delete = _delete;
		// Rebinds the visible rows so the new mode reaches their delete areas.
		notifyDataSetChanged();
	}
	
	public void setDeleteOnClick(View.OnClickListener _deleteOnClick) {
		this.deleteOnClick = _deleteOnClick;
	}
	
	/**
	 * Carries the adapter position of the row whose delete area was tapped.
	 */
	public class DeleteItem {
		public int position;
	}
	

}
