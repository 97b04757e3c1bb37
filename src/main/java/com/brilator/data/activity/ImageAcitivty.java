/*
 * Shows one entry of a song list at a time, either as an image in a zoomable web view or as lyrics
 * text, with paging, bookmarking and an in-screen search. onCreate reads the launch extras and
 * picks a row filter, and DB() then fills parallel arrays from one language table; every array is
 * indexed by the same row position. Load renders the entry at now_page and, outside history mode,
 * appends its page to the history database. The previous and next buttons wrap around either all
 * loaded rows or, in history mode, the page numbers passed in history_value. A Handler slides the
 * control buttons out five seconds after they were last shown and back in on touch, and a
 * TextWatcher filters main_list into the list that backs the search results.
 */
package com.brilator.data.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.brilator.data.Contants;
import com.brilator.data.R;
import com.brilator.data.adapter.HistoryAdapter;
import com.brilator.data.util.SoundSearcher;
import com.brilator.data.util.Util;
import com.brilator.data.view.ZoomControllerWebView;
import com.brilator.data.vo.MainListVO;

import java.util.Vector;

public class ImageAcitivty extends BaseCommonActivity implements OnClickListener,
		OnItemClickListener {
	private LinearLayout image_menu,
			image_search;
	private ImageButton before, next, bookmark, lyrics;
	private EditText edit_text;
	private TextView page_text, lyrics_text;
	/**
	 * True while the hide animation runs; the touch listener ignores touches during that time.
	 */
	private boolean anim;
	/**
	 * page, title, bookmark_check, words and img are filled together by DB(), so index i in each
	 * belongs to the i-th row; value holds page numbers as strings for history navigation.
	 */
	private String[] page = null, title = null, bookmark_check = null,
			words = null, img = null, value = null;
	/**
	 * view_check is the WHERE clause handed to the query, and null loads every row; context holds
	 * the launch mode string.
	 */
	private String view_check = null, context = null;
	/**
	 * now_page indexes the row arrays, full is 0 or 1 for the fullscreen toggle, and position
	 * indexes value in history mode.
	 */
	private int now_page, listcount = 0, full = 0, position;
	private ZoomControllerWebView image;
	private ScrollView lyrics_scroll;
	private ImageView lyrics_zoom;
	private SeekBar lyrics_size;
	/**
	 * Every loaded row, kept unfiltered so that each search starts from the full set.
	 */
	private Vector<MainListVO> main_list = new Vector<MainListVO>();
	private Vector<MainListVO> adapter_main_list = new Vector<MainListVO>(); // 어탭터의
																				// Vector(검색대상)
	private HistoryAdapter madapter;
	private InputMethodManager imm;
	private ListView Image_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_image);
		beginning();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			now_page = extras.getInt("now_page");
			context = extras.getString("context");
			value = extras.getStringArray("history_value");
			position = extras.getInt("position");
			// Bookmark mode loads only bookmarked rows, so the bookmark and search controls are
			// hidden.
			if ("bookmark_view".equals(context)) {
				bookmark.setVisibility(View.INVISIBLE);
				view_check = "bookmark='1'";
				image_search.setVisibility(View.GONE);
			} else if ("history_view".equals(context)) {
				view_check = null;
				image_search.setVisibility(View.GONE);
			}
			DB();
		}
		Load(now_page, context);
	}

	private void beginning() {
		image_menu = (LinearLayout) findViewById(R.id.image_menu);
		image_search = (LinearLayout) findViewById(R.id.image_search);
		edit_text = (EditText) findViewById(R.id.edit_text);
		next = (ImageButton) findViewById(R.id.next_Button);
		before = (ImageButton) findViewById(R.id.before_Button);
		bookmark = (ImageButton) findViewById(R.id.bookmark_button);
		lyrics = (ImageButton) findViewById(R.id.lyrics_button);
		page_text = (TextView) findViewById(R.id.page_text);
		lyrics_text = (TextView) findViewById(R.id.lyrics_text);
		lyrics_scroll = (ScrollView) findViewById(R.id.lyrics_scroll);
		lyrics_zoom = (ImageView) findViewById(R.id.lyrics_zoom);
		lyrics_size = (SeekBar) findViewById(R.id.lyrics_size);
		Image_list = (ListView) findViewById(R.id.Image_list);
		image_menu.setOnClickListener(this);
		image_search.setOnClickListener(this);
		next.setOnClickListener(this);
		before.setOnClickListener(this);
		lyrics.setOnClickListener(this);
		bookmark.setOnClickListener(bookmark_button);
		lyrics_size.setOnSeekBarChangeListener(seekbar_button);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		edit_text.addTextChangedListener(textWatcherInput);
		// Hides the keyboard on the editor action; returning false lets the default action still
		// run.
		edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				imm.hideSoftInputFromWindow(
						edit_text.getWindowToken(), 0);
				edit_text.clearFocus();
				return false;
			}
		});
		
		// Must run before the size is applied: a stored size of zero is first replaced by the
		// layout's own size, so the lyrics never get set to 0 px.
		lyrics_Text_Check();
		lyrics_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, pref.getLyrics_text_size());
		// Progress is kept in pixels, so dragging the bar maps straight to the text size in px.
		lyrics_size.setProgress((int) lyrics_text.getTextSize());

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		image = (ZoomControllerWebView) findViewById(R.id.image);
		image.getSettings().setUseWideViewPort(true);
		image.getSettings().setBuiltInZoomControls(true);
		image.getSettings().setSupportZoom(true);
		// Combined with the wide viewport, a scale of 1 starts the page zoomed out, fitting the
		// 100%-width image.
		image.setInitialScale(1);
		image.setVerticalScrollBarEnabled(false);
		image.setHorizontalScrollBarEnabled(false);
		// First auto-hide of the control buttons, five seconds after the screen opens.
		anim_handler.sendEmptyMessageDelayed(1, 5000);
		image.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// If the buttons are hidden, message 2 shows them at once and queues its own hide;
				// otherwise the pending hide is pushed back five seconds. Returning false leaves
				// zoom and scroll gestures to the web view.
				if (!anim) {
					if (before.getVisibility() == View.INVISIBLE) {
						anim_handler.removeMessages(1);
						anim_handler.sendEmptyMessageDelayed(2, 0);
					} else {
						anim_handler.removeMessages(1);
						anim_handler.sendEmptyMessageDelayed(1, 5000);
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Saves the text view's current size as the preference only while none has been stored.
	 */
	public void lyrics_Text_Check(){
		if(pref.getLyrics_text_size() == 0){
			pref.setLyrics_text_size(lyrics_text.getTextSize());
		}
	}
	
	/**
	 * The img value goes straight into the src attribute, and the page is loaded against a base
	 * URL under the app's files folder plus a language-specific path from Util.getImageUrl, so a
	 * relative src resolves inside that folder.
	 */
	private void Load(int load_page, String context) {
		String html = "<html><style type=\"text/css\">body{margin:0;}</style>"
				+ "<meta name=\"viewport\" content = \"width=device_width, maximum-scale = 3.0\">"
				+ "<img width='100%' src =" + img[load_page] + ">" + "</html";
		image.loadDataWithBaseURL("file:///sdcard/Android/data/com.brilator.data/files/.mymusic"
				+ Util.getImageUrl(pref.getLANGUAGE()), html, "text/html", "utf-8", "");
		// The icon is chosen from now_page rather than load_page; every caller passes now_page, so
		// the two agree.
		if ("1".equals(bookmark_check[now_page])) {
			bookmark.setBackgroundResource(R.drawable.selector_bookmark_button_check);
		} else {
			bookmark.setBackgroundResource(R.drawable.selector_bookmark_button);
		}
		page_text.setText(String.format(getString(R.string.image_page_title), page[load_page], title[load_page]));
		// Lyrics are stored with ':' as the line break, so "a:b" shows as two lines.
		lyrics_text.setText(words[load_page].trim().replace(":", "\n"));
		// Each page shown outside history mode adds a row to history.db with null in the first
		// column; a failure is only printed.
		if (!"history_view".equals(context)) {
			try {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(Contants.DB_PATH
						+ "databases/history.db", null, SQLiteDatabase.OPEN_READWRITE);
				db.execSQL("INSERT INTO history VALUES(null, '"
						+ page[load_page] + "');");
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For an entry that is not bookmarked, asks for confirmation and then sets bookmark to '1' for
	 * page now_page + 1 in all three tables, so the mark is found whichever language table is read
	 * later. It then updates the in-memory flag and icon and shows a confirmation. An entry that
	 * is already bookmarked only gets a message.
	 */
	OnClickListener bookmark_button = new OnClickListener() {
		public void onClick(View arg0) {
			if ("0".equals(bookmark_check[now_page])) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(ImageAcitivty.this);
				dialog.setTitle(getString(R.string.image_popup_title01));
				dialog.setMessage(getString(R.string.image_popup_message01));
				dialog.setCancelable(false);
				dialog.setNegativeButton(
						getString(R.string.cancel),null);
				dialog.setPositiveButton(getString(R.string.save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								SQLiteDatabase db = SQLiteDatabase
										.openDatabase(Contants.DB_PATH
												+ Contants.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
								db.execSQL("UPDATE hymnmusic SET bookmark"
										+ " = '1' WHERE page ='"
										+ (now_page + 1) + "';");
								db.execSQL("UPDATE hymnmusic_cn SET bookmark"
										+ " = '1' WHERE page ='"
										+ (now_page + 1) + "';");
								db.execSQL("UPDATE hymnmusic_ru SET bookmark"
										+ " = '1' WHERE page ='"
										+ (now_page + 1) + "';");
								db.close();
								bookmark_check[now_page] = "1";
								if ("1".equals(bookmark_check[now_page]))
									bookmark.setBackgroundResource(R.drawable.selector_bookmark_button_check);
								AlertDialog.Builder dialog2 = new AlertDialog.Builder(ImageAcitivty.this);
								dialog2.setTitle(getString(R.string.image_popup_title01));
								dialog2.setMessage(getString(R.string.image_popup_message02));
								dialog2.setCancelable(false);
								dialog2.setNegativeButton(
										getString(R.string.ok),null);
								dialog2.show();
								
							}
						});
				dialog.show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(ImageAcitivty.this);
				dialog.setTitle(getString(R.string.image_popup_title01));
				dialog.setMessage(getString(R.string.image_popup_message03));
				dialog.setCancelable(false);
				dialog.setNegativeButton(getString(R.string.close), null);
				dialog.show();
			}
		}
	};

	/**
	 * Applies the bar value as the lyrics size in pixels while dragging; onPause saves the result.
	 */
	OnSeekBarChangeListener seekbar_button = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			lyrics_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
		}
	};

	/**
	 * Columns are read by position: 0 page, 1 title, 2 bookmark, 4 words, 5 img; column 3 is not
	 * read. The arrays are sized from the cursor count before the loop, and listcount ends equal
	 * to that count. main_list gets a copy of each row with ':' turned into spaces, so the search
	 * matches across lyric lines. Any exception is only printed.
	 */
	private void DB() {
		listcount = 0;
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(Contants.DB_PATH
					+ Contants.DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
			String[] columns = { "*" };
			Cursor cursor = db.query(Util.getTableName(Util.getLang(pref)), columns,
					view_check, null, null, null, null);
			this.page = new String[cursor.getCount()];
			this.title = new String[cursor.getCount()];
			this.bookmark_check = new String[cursor.getCount()];
			this.words = new String[cursor.getCount()];
			this.img = new String[cursor.getCount()];
			while (cursor.moveToNext()) {
				String page = cursor.getString(0);
				String title = cursor.getString(1);
				String bookmark = cursor.getString(2);
				String words = cursor.getString(4);
				String img = cursor.getString(5);
				this.page[listcount] = page;
				this.title[listcount] = title;
				this.bookmark_check[listcount] = bookmark;
				this.words[listcount] = words;
				this.img[listcount] = img;
				listcount++;
				MainListVO vo = new MainListVO();
				vo.setpage(page);
				vo.settitle(title);
				vo.setindex(bookmark);
				vo.setwords(words.replace(":", " "));
				main_list.add(vo);
			}
			if (db != null) {
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Menu code 5 toggles fullscreen and the main menu bar, with full recording the current state;
	 * other codes are ignored.
	 */
	@Override
	public void onMenuClick(int menu_check) {
		switch (menu_check) {
		case 5:
			if (full == 0) {
				findViewById(R.id.main_menu_bar).setVisibility(View.GONE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				full = 1;
			} else {
				findViewById(R.id.main_menu_bar).setVisibility(View.VISIBLE);
				// Setting FORCE_NOT_FULLSCREEN while masking FULLSCREEN clears the fullscreen
				// flag.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				full = 0;
			}
			break;
		}
	}
	
	/**
	 * Stores the lyrics size so that beginning() restores it the next time the screen opens.
	 */
	@Override
	public void onPause() {
		super.onPause();
		pref.setLyrics_text_size(lyrics_text.getTextSize());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_menu:
			dlDrawer.openDrawer(drawer_menu_view);
			break;
		// Swaps the page title for the search field; switching back also hides the keyboard.
		case R.id.image_search:
			if(page_text.getVisibility() == View.VISIBLE){
				page_text.setVisibility(View.GONE);
				edit_text.setVisibility(View.VISIBLE);
			}else{
				page_text.setVisibility(View.VISIBLE);
				edit_text.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
			}
			break;
		case R.id.next_Button:
			// Steps through value and wraps from the last entry to the first. Example: with value
			// {"12","40","7"}, position 0 and now_page 11, next sets position to 1, and since 11
			// equals 12 - 1, now_page becomes 39.
			if ("history_view".equals(context)) {
				position++;
				if (position == value.length) {
					now_page = Integer.parseInt(value[0]) - 1;
					position = 0;
				} else {
					// The page only moves if now_page still matches the previous entry, so after
					// jumping through a search result the page stays and only position advances.
					if (now_page == Integer.parseInt(value[position - 1]) - 1) {
						now_page = Integer.parseInt(value[position]) - 1;
					}
				}
			} else {
				// Normal mode wraps from the last row index back to 0.
				now_page++;
				if (now_page == page.length) {
					now_page = 0;
				}
			}
			Load(now_page, context);
			break;
		case R.id.before_Button:
			// Mirrors next: stepping back from position 0 goes to the last entry of value and sets
			// position to value.length - 1.
			if ("history_view".equals(context)) {
				position--;
				if (position < 0) {
					now_page = Integer.parseInt(value[value.length - 1]) - 1;
					position = value.length - 1;
				} else {
					if (now_page == Integer.parseInt(value[position + 1]) - 1) {
						now_page = Integer.parseInt(value[position]) - 1;
					}
				}

			} else {
				now_page--;
				if (now_page < 0) {
					now_page = page.length - 1;
				}
			}
			Load(now_page, context);
			break;
		// Showing the lyrics cancels both animation messages and forces the buttons visible;
		// showing the image again restarts the five-second hide.
		case R.id.lyrics_button:
			if (image.getVisibility() == View.VISIBLE) {
				v.setBackgroundResource(R.drawable.selector_music_button);
				image.setVisibility(View.INVISIBLE);
				lyrics_scroll.setVisibility(View.VISIBLE);
				lyrics_size.setVisibility(View.VISIBLE);
				lyrics_zoom.setVisibility(View.VISIBLE);
				anim_handler.removeMessages(1);
				anim_handler.removeMessages(2);
				before.setVisibility(View.VISIBLE);
				next.setVisibility(View.VISIBLE);
				bookmark.setVisibility(View.VISIBLE);
				lyrics.setVisibility(View.VISIBLE);
			} else {
				v.setBackgroundResource(R.drawable.selector_lyrics_button);
				lyrics_scroll.setVisibility(View.INVISIBLE);
				lyrics_size.setVisibility(View.INVISIBLE);
				lyrics_zoom.setVisibility(View.INVISIBLE);
				image.setVisibility(View.VISIBLE);
				anim_handler.sendEmptyMessageDelayed(1, 5000);
			}
			break;
		}
	}

	/**
	 * Message 1 slides the four buttons out and message 2 slides them in, then queues message 1
	 * again. Fill-after holds the last frame, and the listeners set the real visibility when the
	 * animation ends; only the hide path sets anim.
	 */
	Handler anim_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				Animation out = AnimationUtils.loadAnimation(mCtx,
						R.anim.out_from_up);
				out.setFillAfter(true);
				out.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation arg0) {
						before.setVisibility(View.VISIBLE);
						next.setVisibility(View.VISIBLE);
						bookmark.setVisibility(View.VISIBLE);
						lyrics.setVisibility(View.VISIBLE);
						anim = true;
					}

					public void onAnimationRepeat(Animation arg0) {
					}

					public void onAnimationEnd(Animation arg0) {
						before.setVisibility(View.INVISIBLE);
						next.setVisibility(View.INVISIBLE);
						bookmark.setVisibility(View.INVISIBLE);
						lyrics.setVisibility(View.INVISIBLE);
						anim = false;
					}
				});

				before.startAnimation(out);
				next.startAnimation(out);
				bookmark.startAnimation(out);
				lyrics.startAnimation(out);

				break;
			case 2:
				Animation in = AnimationUtils.loadAnimation(mCtx,
						R.anim.in_from_bottom);
				in.setFillAfter(true);

				in.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation arg0) {
						before.setVisibility(View.INVISIBLE);
						next.setVisibility(View.INVISIBLE);
						bookmark.setVisibility(View.INVISIBLE);
						lyrics.setVisibility(View.INVISIBLE);
					}

					public void onAnimationRepeat(Animation arg0) {

					}

					public void onAnimationEnd(Animation arg0) {
						before.setVisibility(View.VISIBLE);
						next.setVisibility(View.VISIBLE);
						bookmark.setVisibility(View.VISIBLE);
						lyrics.setVisibility(View.VISIBLE);
					}
				});

				before.startAnimation(in);
				next.startAnimation(in);
				bookmark.startAnimation(in);
				lyrics.startAnimation(in);

				anim_handler.sendEmptyMessageDelayed(1, 5000);
				break;
			}
		}
	};
	
	/**
	 * An empty query refills the adapter list with every row and hides the results; any other text
	 * rebuilds the list from main_list.
	 */
	TextWatcher textWatcherInput = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 0) {
				// 원래상태
				adapter_main_list.clear();
				for (MainListVO vo : main_list) {
					adapter_main_list.add(vo);
				}
				if (madapter != null) {
					madapter.notifyDataSetChanged();
				}
				Image_list.setVisibility(View.GONE);
			} else {
				// 선택상태
				boolean app_check;
				adapter_main_list.clear();
				String textTyped = s.toString();

				for (int i = 0; i < main_list.size(); i++) {
					app_check = false;
					// For language 1 or 2, the page uses SoundSearcher while title and lyrics use
					// a plain substring match; for other languages, all three fields go through
					// SoundSearcher.
					if (Util.getLang(pref) == 1 || Util.getLang(pref) == 2) {
						if (SoundSearcher.matchString(
								main_list.get(i).getpage(), textTyped)
								|| main_list.get(i).gettitle()
										.contains(textTyped)
								|| main_list.get(i).getwords()
										.contains(textTyped)) {
							app_check = true;
						}
					} else {
						if (SoundSearcher.matchString(
								main_list.get(i).getpage(), textTyped)) {
							app_check = true;
						}
						if (SoundSearcher.matchString(
								main_list.get(i).gettitle(), textTyped)) {
							app_check = true;
						}
						if (SoundSearcher.matchString(
								main_list.get(i).getwords(), textTyped)) {
							app_check = true;
						}
					}
					if (app_check) {
						adapter_main_list.add(main_list.get(i));
					}
				}
				Image_list.setVisibility(View.VISIBLE);
				// The adapter is created once, on the first non-empty query, and shares
				// adapter_main_list; later changes reach it through notifyDataSetChanged in
				// afterTextChanged.
				if (madapter == null) {
					madapter = new HistoryAdapter(ImageAcitivty.this,
							adapter_main_list);
					Image_list.setAdapter(madapter);
					Image_list.setOnItemClickListener(ImageAcitivty.this);	
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			if (madapter != null) {
				madapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Turns the chosen row's page number into an index by subtracting one; clearing the text
		// afterwards runs the watcher's empty branch, which hides the results.
		now_page = Integer.parseInt(adapter_main_list.get(position).getpage())
				- 1;
		Load(now_page, context);
		edit_text.setText("");
		page_text.setVisibility(View.VISIBLE);
		edit_text.setVisibility(View.GONE);
		imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
	}

}
