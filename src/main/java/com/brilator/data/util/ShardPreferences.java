/*
 * Wraps an Android SharedPreferences, held in the public pref field, with typed get, set and
 * remove helpers for subclasses. pref must be assigned before any helper is called, as
 * HymnSharedPreferences.getInstance does. Each write opens its own editor and calls commit, which
 * writes synchronously.
 */
package com.brilator.data.util;

import android.content.SharedPreferences;

public class ShardPreferences {
	public SharedPreferences pref;

	protected ShardPreferences() {

	}
	protected String getPreferences(String code, String default_value) {
		return pref.getString(code, default_value);
	}

	/**
	 * Reading a key stored under a different type makes SharedPreferences throw
	 * ClassCastException, so each key must keep one type across its getter and setter.
	 */
	protected float getPreferences(String code, float default_value) {
		return pref.getFloat(code, default_value);
	}

	protected int getPreferences(String code, int default_value) {
		return pref.getInt(code, default_value);
	}

	protected void setPreferences(String code, String value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(code, value);
		editor.commit();
	}

	protected void setPreferences(String code, float value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(code, value);
		editor.commit();
	}

	protected void setPreferences(String code, int value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(code, value);
		editor.commit();
	}

	protected void removePreferences(String code){
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(code);
		editor.commit();
	}

	protected void removeAllPreferences(){
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

}
