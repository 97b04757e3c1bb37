/*
 * Stores app settings in one private preferences file, "pref", reached through a single shared
 * instance from getInstance. Each getter and setter pair maps to one key constant and delegates to
 * the typed helpers inherited from ShardPreferences, which commit every write at once. Getters
 * return fixed defaults for keys never written: 1 for the pref version, an empty string for the
 * database version and the three download values, and 0.0 for lyrics text size.
 */
package com.brilator.data.util;

import android.content.Context;

public class HymnSharedPreferences extends ShardPreferences{

	public static final String PREFERENCE_CODE = "PREFERENCE_CODE";
	public static final String PREFERENCE_NAME = "pref";
	public static String DB_VERSION_NAME = "DB_VERSION";
	public static String FILE_DOWN_NAME = "DOWN_ALL";
	public static String FILE_DOWN_NAME_CN = "DOWN_ALL_CN";
	public static String FILE_DOWN_NAME_RU = "DOWN_ALL_RU";
	public static String LYRICS_TEXT_NAME = "LYRICS_NAME";
	public static String LANGUAGE = "LANGUAGE";

	private static HymnSharedPreferences instance = null;

	private HymnSharedPreferences(){

	}

	/**
	 * Only the first call's context is used to open the "pref" file in private mode; later
	 * contexts are ignored.
	 */
	public static HymnSharedPreferences getInstance(Context context){
		if(instance == null){
			instance = new HymnSharedPreferences();
			// pref must be set here before any getter or setter runs, because every inherited
			// helper reads it directly.
			instance.pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		}
		return instance;
	}

	public int getPrefVer(){
		return getPreferences(PREFERENCE_CODE, 1);
	}

	public void setPrefVer(int pref_ver){
		setPreferences(PREFERENCE_CODE, pref_ver);
	}

	public String getDB_version(){
		return getPreferences(DB_VERSION_NAME, "");
	}
	
	public void setDB_version(String DB_version){
		setPreferences(DB_VERSION_NAME, DB_version);
	}
	

	public String getFile_down_kr(){
		return getPreferences(FILE_DOWN_NAME, "");
	}

	public void setFile_down_kr(String FILE_DOWN_kr){
		setPreferences(FILE_DOWN_NAME, FILE_DOWN_kr);
	}
	public String getFile_down_cn(){
		return getPreferences(FILE_DOWN_NAME_CN, "");
	}

	public void setFile_down_cn(String FILE_DOWN_cn){
		setPreferences(FILE_DOWN_NAME_CN, FILE_DOWN_cn);
	}
	
	public String getFile_down_ru(){
		return getPreferences(FILE_DOWN_NAME_RU, "");
	}

	public void setFile_down_ru(String FILE_DOWN_ru){
		setPreferences(FILE_DOWN_NAME_RU, FILE_DOWN_ru);
	}

	public float getLyrics_text_size(){
		// Returns 0.0 until a text size has been saved.
		return getPreferences(LYRICS_TEXT_NAME, 0.0f);
	}

	public void setLyrics_text_size(float textSize){
		setPreferences(LYRICS_TEXT_NAME, textSize);
	}

	/**
	 * Returns -1 until a language is saved; Util maps any value other than 1 or 2, this default
	 * included, to the base table name and image path.
	 */
	public int getLANGUAGE(){
		return getPreferences(LANGUAGE, -1);
	}

	public void setLANGUAGE(int language){
		setPreferences(LANGUAGE, language);
	}
}
