/*
 * Shows up to 50 of the most recent history entries as list rows and lets the user clear them.
 * onCreate starts MyAsyncTask. Off the main thread, it loads every row of a per-language word
 * table into main_list and the history ids and values into parallel arrays. onPostExecute then
 * turns each history value into a copy of the matching word row, binds the rows to the list, and
 * enables item clicks. The delete button confirms, then drops and recreates the history table and
 * empties the displayed list.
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
import com.brilator.data.adapter.HistoryAdapter;
import com.brilator.data.util.MyDBHelper;
import com.brilator.data.util.Util;
import com.brilator.data.vo.MainListVO;

import java.util.Vector;

public class HistoryActivity extends BaseCommonActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

    private ListView mListView;
    private HistoryAdapter madapter;
	/**
	 * Holds the latest created instance so other code can reach this screen; it is assigned in
	 * onCreate.
	 */
	public static Activity history_Activity;

	private LinearLayout history_delete;
	private TextView history_nolist;
	
	/**
	 * Every row of the current language's word table, in query order; it is filled only by the
	 * background task.
	 */
	private Vector<MainListVO> main_list = new Vector<MainListVO>();
	/**
	 * The same Vector is handed to HistoryAdapter, so clearing it in delete_db empties the visible
	 * list once the adapter is notified.
	 */
	private Vector<MainListVO> adapter_main_list = new Vector<MainListVO>();
	/**
	 * id and value are parallel arrays sized to the history row count, and listcount counts the
	 * rows actually copied into them.
	 */
	private String[] id = null;
	private String[] value = null;
	private int listcount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_history);
		
		history_Activity = HistoryActivity.this;
		
		mListView = (ListView)findViewById(R.id.history_list);
		
		history_delete = (LinearLayout)findViewById(R.id.history_delete);
		history_nolist = (TextView)findViewById(R.id.history_nolist);
		
		history_delete.setOnClickListener(this);
		
		//task 동작 부분
		new MyAsyncTask().execute("");
	}
	
	// 히스토리 전체 삭제
		private void delete_db(){
			// 전체 삭제
			MyDBHelper data_helper = new MyDBHelper(this, "history.db", null, 1);
			SQLiteDatabase db = data_helper.getWritableDatabase();
			// Calling the helper's onCreate on the same open database right after the drop leaves
			// an empty history table in place.
			db.execSQL("drop table history"); // 테이블 삭제
			data_helper.onCreate(db);// 테이블 재생성
			if (db != null) {
				db.close();
			}
			data_helper.close();
			// Only the backing list is cleared here; the caller must still call
			// notifyDataSetChanged.
			adapter_main_list.clear();
		}
		

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(HistoryActivity.this, ImageAcitivty.class);
			// The stored value is a 1-based word-row number, so "12" opens page 11; value was
			// filtered in onPostExecute, so position indexes it directly.
			intent.putExtra("now_page", Integer.parseInt(value[position]) - 1);
			// The whole value array goes along with the position, so the next screen gets every
			// shown entry, not just the tapped one.
			intent.putExtra("history_value", value);
			intent.putExtra("position", position);
			intent.putExtra("context", "history_view");
			startActivity(intent);
		}
		
	    private class MyAsyncTask extends AsyncTask<String, Void, Void>{
			/**
			 * Created with the task, shown in onPreExecute and dismissed at the end of
			 * onPostExecute.
			 */
			private ProgressDialog Dialog = new ProgressDialog(HistoryActivity.this);
	    
		    protected void onPreExecute() {
		    	Dialog.setMessage(getString(R.string.main_progress));
		    	Dialog.show();
		    }
	    	@Override
			protected Void doInBackground(String... params) {
					try{
		    		SQLiteDatabase db = SQLiteDatabase.openDatabase(Contants.DB_PATH + Contants.DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		    	    String[] cols = new String[]{"*"};
		    		// The table name depends on the language read from pref, and columns are read
		    		// by index 0, 1, 3 and 4, so the table's column order matters.
		    		Cursor cursor = db.query(Util.getTableName(Util.getLang(pref)), cols, null, null, null, null, null);
		    	
		    		while (cursor.moveToNext()) {
		    			String page = cursor.getString(0); //page index
		    			String title = cursor.getString(1); //title number
		    			String index = cursor.getString(3); //index
		    			String word = cursor.getString(4); // word
		    			MainListVO list = new MainListVO();
		    			list.setpage(page);
		    			list.settitle(title);
		    			list.setindex(index);
		    			list.setwords(word.replace(":", " "));
		    			main_list.add(list);
		    			
		    		}
		    		if (db != null) {
		    			cursor.close();
		    			db.close();
		    		}
		    		
		    	    // history.db sits in a databases folder under the same base path; rows come
		    	    // newest first by id, capped at 50.
		    	    SQLiteDatabase db2 = SQLiteDatabase.openDatabase(Contants.DB_PATH+"databases/history.db", null, SQLiteDatabase.OPEN_READONLY);
		    		Cursor cursor2 = db2.query("history", cols, null, null, null, null, "id DESC", "50");

		    		// Both arrays are sized from the cursor count before the loop, so listcount
		    		// ends equal to that count when the loop finishes.
		    		id = new String[cursor2.getCount()];
		    		value = new String[cursor2.getCount()];
		    		while (cursor2.moveToNext()) {
		    			id[listcount] = cursor2.getString(0);
		    			value[listcount] = cursor2.getString(1);
		    			listcount++;
		    		}
		    		if (db2 != null) {
		    			cursor2.close();
		    			db2.close();
		    		}
					}catch(Exception e){
						// An exception here leaves main_list and the arrays filled only up to the
						// failing row, and listcount keeps the rows already read.
						e.printStackTrace();
					}	//end catch
	    	return null;
	    }	//end doInBackground
				
			
			   protected void onPostExecute(Void result) {
				   // listcount stays 0 when the history table is empty or either query throws,
				   // which leads to the empty-list message.
				   if(listcount > 0){
					   Vector<String> shown = new Vector<String>();
					   for(int i=0; i<id.length; i++){
							// Each history value is a 1-based row number into main_list; for
							// example, "12" reads main_list index 11. Numbers past the loaded rows
							// are skipped, and value keeps only the shown ones, so it lines up with
							// the list's positions.
							if(main_list.size() > Integer.parseInt(value[i]) - 1){
								shown.add(value[i]);
								MainListVO listvo = new MainListVO();
								listvo.setpage(main_list.get(Integer.parseInt(value[i]) - 1).getpage());
								listvo.settitle(main_list.get(Integer.parseInt(value[i]) - 1).gettitle());
								listvo.setindex(main_list.get(Integer.parseInt(value[i]) - 1).getindex());
								listvo.setwords(main_list.get(Integer.parseInt(value[i]) - 1).getwords().replace(":", " "));
								adapter_main_list.add(listvo);
							}
						}
						// value is narrowed to the shown entries, while id keeps its full length.
						value = shown.toArray(new String[0]);
						madapter = new HistoryAdapter(HistoryActivity.this, adapter_main_list);
						mListView.setAdapter(madapter);
						// Item clicks are only wired when at least one history row was read.
						mListView.setOnItemClickListener(HistoryActivity.this);				
						history_delete.setVisibility(View.VISIBLE);
					}else
					{
						history_nolist.setVisibility(View.VISIBLE);
						history_delete.setVisibility(View.GONE);
					}
			    	Dialog.dismiss();
			    }


		}
		
		// click event
		public void onClick(View v){
			// The delete button is the only view registered with this listener.
			if(v.getId() == R.id.history_delete) {
				
				AlertDialog.Builder alert_dialog = new AlertDialog.Builder(HistoryActivity.this);
				alert_dialog.setTitle(getString(R.string.history_popup_title01));
				alert_dialog.setMessage(getString(R.string.history_popup_message02));
				// With cancel disabled, the user must press Cancel or Delete to leave the dialog.
				alert_dialog.setCancelable(false);
				alert_dialog.setNegativeButton(getString(R.string.cancel), null);
				alert_dialog.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//DB 모두 삭제
						delete_db();
						
						AlertDialog.Builder alert_dialog2 = new AlertDialog.Builder(HistoryActivity.this);
						alert_dialog2.setTitle(getString(R.string.history_popup_title01));
						alert_dialog2.setMessage(getString(R.string.history_popup_message03));
						alert_dialog2.setCancelable(false);
						alert_dialog2.setNegativeButton(getString(R.string.ok), null);
						alert_dialog2.show();
						
						// Refreshes the adapter, which still points at the now-cleared
						// adapter_main_list, so the rows disappear.
						madapter.notifyDataSetChanged();
						// delete_db has just cleared the list, so this branch shows the empty
						// message and hides the delete button.
						if(adapter_main_list.size() == 0)
						{
							history_nolist.setVisibility(View.VISIBLE);
							history_delete.setVisibility(View.GONE);
						}
					}
				});// end dialog 모두 삭제
				
				alert_dialog.show();
			}
		}

}
