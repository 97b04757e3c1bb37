/*
 * Downloads the song images for one language into the app's external files directory, resuming
 * from what earlier runs finished. Construction checks the network; with a connection, the count
 * task reads each row's image name, downloaded flag and byte size from the language table, totals
 * the sizes, and offers the download in a dialog. down_listener checks free space and starts
 * makelist. makelist fetches each remaining image, verifies it, marks the row in the database, and
 * advances before_count and before_size. A cancel or a network error leads to a dialog whose
 * restart goes back through down_listener, so a new makelist resumes from before_count. On success
 * the language is stored and MainActivity opens.
 */
package com.brilator.data.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brilator.data.Contants;
import com.brilator.data.R;
import com.brilator.data.activity.IntroActivity;
import com.brilator.data.activity.MainActivity;
import com.brilator.data.activity.SettingActivity;
import com.brilator.data.util.HymnSharedPreferences;
import com.brilator.data.util.MemoryStatus;
import com.brilator.data.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class DataDownload {
	private Context mContext;

	private HymnSharedPreferences shardPreferences;

	/**
	 * 1 selects the cn title, URL folder and preference, 2 selects the ru ones, and any other
	 * value selects the kr ones.
	 */
	private int lang = 0;
	private int listcount = 0;
	/**
	 * before_count is the number of leading rows already marked downloaded. makelist starts at
	 * that index and moves it forward as rows pass.
	 */
	private int before_count = 0;

	private int down_size = 0;
	private int before_size = 0;
	/**
	 * Byte totals: all_size covers every row, before_size covers the rows before before_count, and
	 * down_size covers the rest. all_size is the progress maximum and before_size its starting
	 * value.
	 */
	private int all_size = 0;

	private RandomAccessFile rdFile;

	private String title;
	
	/**
	 * Parallel arrays in row order, filled by count: the down flag as "0" or "1" text, the image
	 * file name, and the expected size in bytes as text.
	 */
	private String[] down = null;
	private String[] img_name = null;
	private String[] size = null;
	
	boolean isInternetWiMax = false;
	boolean isInternetWiFi = false;
	boolean isInternetMobile = false;
	
	public DataDownload(Context context) {
		this.lang = Util.getLang(HymnSharedPreferences.getInstance(context));
		init(context);
	}

	public DataDownload(Context context, int _lang) {
		this.lang = _lang;
		init(context);
	}
	
	// an image counts as downloaded when it decodes and its file length matches the expected size
	private boolean checkimg(String _img , int _size) throws IOException{
		if(BitmapFactory.decodeFile(mContext.getExternalFilesDir(null) + Contants.SDCARD+Util.getImageUrl(lang) + _img) == null){
			return false;
		}
		// The decode check runs first, so a missing or undecodable file returns false before the
		// file is opened. The length is then compared with the byte count from the table; for
		// example, a 2048-byte file passes only against a size of "2048".
		rdFile = new RandomAccessFile(mContext.getExternalFilesDir(null) + Contants.SDCARD+Util.getImageUrl(lang) + _img, "rw");
		int filesize= (int)rdFile.length();
		rdFile.close();
		if(filesize == _size){
			return true;
		}else{
			return false;
		}
	}
	
	private void init(Context context) {
		this.mContext = context;
		this.shardPreferences = HymnSharedPreferences.getInstance(context);
		ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a dialog appears whose close button ends IntroActivity. An
		// active connection of a type other than the three below starts nothing.
		if(manager.getActiveNetworkInfo() != null){
			int type = manager.getActiveNetworkInfo().getType();
			 switch (type) {
				case ConnectivityManager.TYPE_WIMAX:
					isInternetWiMax = true;
					Toast.makeText(mContext, "3G or 4G", Toast.LENGTH_LONG).show();
					// Each connected case starts the count task, which drives the rest of the
					// flow.
					new count().execute();
				break;
				case ConnectivityManager.TYPE_WIFI:
					isInternetWiFi = true;
					Toast.makeText(mContext, "Wifi", Toast.LENGTH_LONG).show();
					new count().execute();
				break;
				case ConnectivityManager.TYPE_MOBILE:
					isInternetMobile = true;
					Toast.makeText(mContext, "3G or 4G", Toast.LENGTH_LONG).show();
					new count().execute();
				break;
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mContext.getString(R.string.datedownload_popup_network_error_title));
			builder.setMessage(mContext.getString(R.string.datedownload_popup_network_error_message01));
			builder.setCancelable(false);
			builder.setNegativeButton(mContext.getString(R.string.close), cancel_listener);
			builder.show();
		}
		
		if(lang == 1){
			title = mContext.getString(R.string.setting_language_cn)+" "+mContext.getString(R.string.datedownload_popup_download_title01);
		}else if(lang == 2){
			title = mContext.getString(R.string.setting_language_ru)+" "+mContext.getString(R.string.datedownload_popup_download_title01);
		}else{
			title = mContext.getString(R.string.setting_language_kr)+" "+mContext.getString(R.string.datedownload_popup_download_title01);
		}
		
	}
	
	private class count extends AsyncTask<String, Void, Void>{
		private ProgressDialog Dialog = new ProgressDialog(mContext);

		protected void onPreExecute() {
			Dialog.setMessage(mContext.getString(R.string.datedownload_popup_download_size_check));
			Dialog.show(); 
			Dialog.setCancelable(false);
		}
		
		@Override
		protected Void doInBackground(String... _param) {
			// The row counters restart at zero for each run.
			listcount = 0;
			before_count = 0;
			try {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(Contants.DB_PATH + Contants.DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
				
				String[] columns = { "*" };
				Cursor c = db.query(Util.getTableName(lang), columns, null, null, null, null, null);

				// The arrays are sized to the row count; columns 5, 7 and 8 supply the image name,
				// down flag and size.
				img_name = new String[c.getCount()];
				down = new String[c.getCount()];
				size = new String[c.getCount()];
				while (c.moveToNext()) {
					img_name[listcount] = c.getString(5);
					down[listcount] = c.getString(7);
					size[listcount] = c.getString(8);
					all_size =  all_size + Integer.parseInt(size[listcount]);
					listcount++;
				}
				
				if (db != null)
					db.close();
			} catch (Exception e) {
				
			}
			
			// If opening or reading the table failed, listcount holds only the rows read so far,
			// and both loops cover just those. Trace with sizes 100, 200, 300 and flags 1, 0, 1:
			// before_count stops at 1 and before_size at 100. The next loop then makes down_size
			// 500, which includes the third row.
			while(before_count<listcount ){
				if("0".equals(down[before_count])){
					break;
					
				}else{
					before_size = before_size + Integer.parseInt(size[before_count]);
					before_count ++;
				}
			}
			
			for(int i = before_count; i < listcount; i++){
				down_size = down_size + Integer.parseInt(size[i]); 
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			
			// The offer shows down_size and the free external space, each formatted by
			// MemoryStatus.formatSize.
			long availableSize = MemoryStatus.getAvailableExternalMemorySize();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(title);
			builder.setMessage(String.format(mContext.getString(R.string.datedownload_popup_download_message02), MemoryStatus.formatSize(down_size), MemoryStatus.formatSize(availableSize)));
			builder.setCancelable(false);
			builder.setNegativeButton(mContext.getString(R.string.cancel), cancel_listener);
			builder.setPositiveButton(mContext.getString(R.string.down), down_listener);
			builder.show();
		}
	}
	
	DialogInterface.OnClickListener down_listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			long availableSize = MemoryStatus.getAvailableExternalMemorySize();
			// Space is checked again when the user accepts; too little shows a dialog with only a
			// close button instead of starting makelist.
			if (down_size < availableSize) {
				new makelist().execute();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(title);
				builder.setMessage(mContext.getString(R.string.datedownload_popup_download_message01));
				builder.setCancelable(false);
				builder.setNegativeButton(mContext.getString(R.string.close), cancel_listener);
				builder.show();
			}
		}
	};

	DialogInterface.OnClickListener cancel_listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Cancel ends the screen only when the flow was started from IntroActivity; otherwise
			// the dialog just closes.
			if(mContext instanceof IntroActivity){
				((IntroActivity) mContext).finish();
			}
		}
	};
	
	private class makelist extends AsyncTask<Integer, Integer, Integer>{
		
		private ProgressDialog mProgress = new ProgressDialog(mContext);
		private boolean isNetworkError = false;
		private boolean isCanceled = false;
		
		protected void onPreExecute() {
			mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgress.setTitle(title);
			mProgress.setMessage(mContext.getString(R.string.datedownload_popup_download_message03));
			// The bar starts at the bytes already downloaded and runs up to the total of all rows,
			// so a resumed run continues from where the last one stopped.
			mProgress.setProgress(before_size);
			mProgress.setCancelable(false);
			mProgress.setMax(all_size);
			mProgress.setButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// isCanceled stops the loop before the next row. cancel(false) does not
					// interrupt the current transfer, and it makes onCancelled run instead of
					// onPostExecute. The dialog's restart starts a fresh makelist from
					// before_count.
					isCanceled = true;
					cancel(false);

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(title);
					builder.setMessage(mContext.getString(R.string.datedownload_popup_download_message04));
					builder.setCancelable(false);
					builder.setNegativeButton(mContext.getString(R.string.cancel), cancel_listener);
					builder.setPositiveButton(mContext.getString(R.string.restart), down_listener);
					builder.show();
				}
			});
			mProgress.show(); 
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(Contants.DB_PATH + Contants.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
			File file_mkdir = new File(mContext.getExternalFilesDir(null) + Contants.SDCARD+ Util.getImageUrl(lang));
			// Creates the language's image directory before any file is written into it.
			file_mkdir.mkdirs();

			try {
				// Starts at the first row not known to be downloaded, and checks isCanceled before
				// each row.
				for (int i = before_count; i < listcount && !isCanceled; i++) {
					String img_url = "";
					if(lang == 1){
						// cn images are fetched as .jpg and the others as .gif, while the saved
						// file keeps the bare image name.
						img_url = Contants.BASE_URL + "cn/" + img_name[i] + ".jpg";
					}else if(lang ==2){
						img_url = Contants.BASE_URL + "ru/" + img_name[i] + ".gif";
					}else{
						img_url = Contants.BASE_URL + "kr/" + img_name[i] + ".gif";
					}
					
					try {
						URL myFileUrl = new URL(img_url);
						URLConnection conn = myFileUrl.openConnection();
						// Allows 25 s to connect and 20 s between reads; going past either limit
						// throws SocketTimeoutException.
						conn.setConnectTimeout(25000);
						conn.setReadTimeout(20000);
						conn.connect();
						InputStream is = conn.getInputStream();
						
						String path = mContext.getExternalFilesDir(null) + Contants.SDCARD + Util.getImageUrl(lang) + img_name[i];
						OutputStream os = new FileOutputStream(path);
						byte buf[] = new byte[1024];
						int count = 0;
						int readSize = 0;
						while ((count = is.read(buf)) > 0) {
							os.write(buf, 0, count);
							readSize += count;
							// Progress is the bytes of the rows already counted plus this file's
							// bytes so far.
							publishProgress(before_size + readSize);
						}
						os.flush();
						os.close();
						is.close();
					} catch (SocketException e) {
						isCanceled = true;
						isNetworkError = true;
						cancel(false);
						e.printStackTrace();
					} catch (SocketTimeoutException e) {
						isCanceled = true;
						isNetworkError = true;
						cancel(false);
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// Any other transfer failure leaves the row failing the check below.
						e.printStackTrace();
					}
					
					if(checkimg(img_name[i], Integer.parseInt(size[i]))){
						// The row at index i is updated as page i + 1, so the table's row order
						// has to match page numbers counting from 1.
						String sql ="UPDATE "+Util.getTableName(lang)+" SET down = '1' WHERE page ='"+(i+1)+"';";
						db.execSQL(sql);
						down[i] = "1";
						// before_count moves past this row, so a restart resumes at the next one.
						before_count = i+1;
						// Only a row that passed adds its bytes to the progress base.
						before_size = before_size + Integer.parseInt(size[i]);
					}else{
						if(lang == 1 && (i+1) == 131){
							
						}else{
							// Stepping i back keeps the loop on this row, and the run ends like a
							// network error, so a restart retries it. Chinese page 131 is instead
							// passed over when it fails the check.
							i = i - 1;
							isCanceled = true;
							isNetworkError = true;
							cancel(false);
						}
					}
					
					// Reached only after the last row passes or is passed over. A failed row has
					// its i stepped back, so it never gets here.
					if(i == listcount-1){
						// Stores the per-language done flag in preferences.
						if(lang == 1){
							shardPreferences.setFile_down_cn("1");
						}else if(lang == 2){
							shardPreferences.setFile_down_ru("1");
						}else{
							shardPreferences.setFile_down_kr("1");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// The database is closed even when the loop throws.
				if (db != null)
					db.close();
			}

			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			// Runs on the main thread with the values passed to publishProgress.
			mProgress.setProgress(progress[0]);
		}

		protected void onPostExecute(Integer unused) {
			// Marks the language as chosen, opens MainActivity, and closes the starting screen
			// when it is IntroActivity or SettingActivity.
			if(!isCancelled()){
				shardPreferences.setLANGUAGE(lang);
				Intent i = new Intent(mContext, MainActivity.class);

				if(mContext instanceof IntroActivity){
					((IntroActivity) mContext).startActivity(i); 
					((IntroActivity) mContext).finish();
				}else if(mContext instanceof SettingActivity){
					((SettingActivity) mContext).startActivity(i);
					((SettingActivity) mContext).finish();
				}

				mProgress.dismiss();
			}
		}

		protected void onCancelled() {
			mProgress.dismiss();
			
			// A user cancel has already shown its own dialog, so only a network error shows one
			// here. Its restart goes through down_listener and therefore repeats the free-space
			// check.
			if(isNetworkError){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getString(R.string.datedownload_popup_network_error_title));
				builder.setMessage(mContext.getString(R.string.datedownload_popup_network_error_message02));
				builder.setCancelable(false);
				builder.setNegativeButton(mContext.getString(R.string.close), cancel_listener);
				builder.setPositiveButton(mContext.getString(R.string.restart), down_listener);
				builder.show();
			}
		}
	}
}
