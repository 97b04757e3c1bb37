/*
 * Binds a Vector of MainListVO entries to list rows, one row per entry in vector order. Each
 * inflated row view keeps a ViewHolder in its tag so it can be reused. A row shows the page
 * through the main_list_song format string, the title, and a short lyrics preview.
 */
package com.brilator.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilator.data.R;
import com.brilator.data.vo.MainListVO;

import java.util.Vector;

public class HistoryAdapter extends BaseAdapter {
	
	private Vector<MainListVO> mlist;
	private Context context;
	
	public HistoryAdapter(Context _context, Vector<MainListVO> _mlist){
		this.mlist = _mlist;
		this.context = _context;
	}
	
	public class ViewHolder {
		TextView main_row_page;
		TextView main_row_title;
		TextView main_row_lyrics;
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
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}
	
	@Override
	public View getView(int _position, View _convertView, ViewGroup parent) {
		View v = _convertView;
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			// The context must be an Activity, because the inflater comes from the cast. A new
			// view gets its holder built once and stored as its tag.
			v = ((Activity) context).getLayoutInflater().inflate(R.layout.item_main_row, null);
			
			holder.main_row_page = (TextView)v.findViewById(R.id.main_row_page);
			holder.main_row_title = (TextView)v.findViewById(R.id.main_row_title);
			holder.main_row_lyrics = (TextView)v.findViewById(R.id.main_row_lyrics);

			v.setTag(holder);

		} else {
			
            // A recycled view already carries the holder that was set when it was first inflated.
            holder = (ViewHolder) v.getTag();
        }

		holder.main_row_page.setText(String.format(context.getString(R.string.main_list_song), mlist.get(_position).getpage()));
		holder.main_row_title.setText(mlist.get(_position).gettitle());
		
		if(!TextUtils.isEmpty(mlist.get(_position).getwords())){
			// Every "1." in the lyrics is removed, then at most 30 characters are kept. For
			// example, "1. Hello world" becomes " Hello world".
			String lyrics = mlist.get(_position).getwords().replace("1.", "");
			holder.main_row_lyrics.setText(lyrics.substring(0, Math.min(30, lyrics.length())));
		} else {
			holder.main_row_lyrics.setText("");
		}
		
		return v;
	}
	
}
