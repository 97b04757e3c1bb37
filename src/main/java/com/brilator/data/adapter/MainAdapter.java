/*
 * Feeds a sectioned list to PinnedSectionListView, where the Vector mixes SECTION header items
 * with ITEM song rows. getItemViewType, getViewTypeCount and isItemViewTypePinned tell the list
 * which rows are headers to pin. getView inflates either a header layout or a row layout, chosen
 * by the item's type, and caches its TextViews in a ViewHolder tag. Because the list hands each
 * position a recycled view of that position's type, the cached holder matches. Headers show a page
 * range built from the section title; rows show page, title and a lyrics preview.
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
import com.brilator.data.view.PinnedSectionListView;

import java.util.Vector;

public class MainAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * The initial empty Vector is replaced by the constructor's list, which is held by reference.
	 * getObjects returns that same Vector.
	 */
	private Vector<Item> main_list = new Vector<Item>();
	private Context mContext;
	
	/**
	 * Both holders are fields that are reassigned on each getView call, so they point only at the
	 * most recently bound row or header.
	 */
	public ViewHolder holder;
	public ViewHolder header_holder;

	public MainAdapter(Context _context, Vector<Item> list) {
		super();
		this.mContext = _context;
		this.main_list = list;
	}

	public Vector<Item> getObjects() {
		return this.main_list;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching ITEM = 0 and SECTION = 1, so every item type must be 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A position past the end takes the type of the last item.
		if(main_list.size()>position){
			return main_list.get(position).type; 
		}else{
			return main_list.get(main_list.size()-1).type; 
		}
	}

	@Override
	public int getCount() {
		return main_list.size();
	}

	@Override
	public Object getItem(int position) {
		return main_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only section headers are reported as pinnable.
		return viewType == Item.SECTION;
	}

	@Override
	public View getView(int position, View _convertView, ViewGroup parent) {
		Item _item = main_list.get(position);
		View convertView =_convertView;
		
		if(_item != null){
			if (_item.type == Item.SECTION) {
				if (convertView == null) {
					this.header_holder = new ViewHolder();
					convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_main_header, null);
					header_holder.header = (TextView) convertView.findViewById(R.id.main_header);
					convertView.setTag(header_holder);
				}else{
					header_holder = (ViewHolder) convertView.getTag();
				}
				String page = _item.section_title;
				// The first header always spans 50 pages from its title, so a title of "1" shows
				// "1 ~ 50".
				if(position == 0){
					header_holder.header.setText(page + " ~ " + (Integer.parseInt(page)+49));
				}else{
					if("".equals(_item.section_title)){
						// empty section title: a recycled header is cleared
						header_holder.header.setText("");
					}else{
						
						// A title of "401" ends at 417. Any other non-empty title gets its start
						// plus 49, so "51" shows "51 ~ 100".
						if("401".equals(_item.section_title)){
							header_holder.header.setText(page + " ~ " + 417);
						}else{
							header_holder.header.setText(page + " ~ " + (Integer.parseInt(page)+49));
						}
					}
				}
			} else {
				
				if(convertView == null){
					holder = new ViewHolder();
					convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_main_row, null);

					holder.main_row_page = (TextView) convertView.findViewById(R.id.main_row_page);
					holder.main_row_title = (TextView) convertView.findViewById(R.id.main_row_title);
					holder.main_row_lyrics = (TextView) convertView.findViewById(R.id.main_row_lyrics);

					convertView.setTag(holder);
				}else{
		            holder = (ViewHolder) convertView.getTag();
		        }
                
                holder.main_row_page.setText(String.format(mContext.getString(R.string.main_list_song), _item.page));
				holder.main_row_title.setText(_item.title);
				
				if(!TextUtils.isEmpty(_item.lyrics)){
					// Every "1." is removed, then at most 30 characters of the rest are shown.
					String _lyrics = _item.lyrics.replace("1.", "");
					holder.main_row_lyrics.setText(_lyrics.substring(0, Math.min(30, _lyrics.length())));
				}else{
					holder.main_row_lyrics.setText("");
				}
			}
		}
		return convertView;
	}
	
	public class ViewHolder {
		private TextView main_row_page;
		private TextView main_row_title;
		private TextView main_row_lyrics;
		private TextView header;
	}

	/**
	 * One list entry. The five-argument constructor makes a song row with page, title, lyrics and
	 * index. The two-argument constructor makes a header whose section_title holds its starting
	 * page as text. Neither constructor sets sectionPosition or listPosition.
	 */
	public static class Item  {
		public final int type;
        public int sectionPosition;
        public int listPosition;
        public String section_title; 
        public String lyrics;
        public String index;
		public String title;
		public String page;

		public Item(int _type, String _page, String _title, String _lyrics , String _index) {
			super();
			this.type = _type;
			this.page = _page;
			this.title = _title;
			this.lyrics = _lyrics;
			this.index = _index;
		}
		
		public Item(int _type, String _title) {
            super();
            this.type = _type;
            this.section_title = _title;
        }
		
		@Override
		public String toString() {
			// Header items return their title; song items return null, since their section_title
			// is never assigned.
			return section_title;
		}
		
		public static final int ITEM = 0;
		public static final int SECTION = 1;
	}
}
