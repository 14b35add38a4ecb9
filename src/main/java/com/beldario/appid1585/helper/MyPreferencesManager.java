/*
 * Wraps the app's default SharedPreferences with typed load and save calls. Each load returns a
 * fixed default when the key is missing. Each save writes one key and commits it at once through
 * the single editor created in the constructor.
 */
package com.beldario.appid1585.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Класс - помощник для работы с SharedPreferences
 */
public class MyPreferencesManager {
	Context context;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	
	/**
	 * Инициализация helper'a
	 * в качестве параметра используем Context
	 */
	public MyPreferencesManager(Context context){
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// One editor is reused by every save method.
		editor = preferences.edit();
	}
	
	/**
	 * Методы для загрузки преференсов
	 */
	public String loadStringPreferences(String key){
		// A missing key gives "", so callers cannot tell an unset key from an empty value.
		return preferences.getString(key, "");
	}
	
	public float loadFloatPreferences(String key){
		return preferences.getFloat(key, 0);
	}
	
	public long loadLongPreferences(String key){
		return preferences.getLong(key, 0);
	}
	
	public boolean loadBooleanPreferences(String key){
		return preferences.getBoolean(key, false);
	}
	
	public int loadIntPreferences(String key){
		return preferences.getInt(key, 0);
	}

	public Set<String> loadStringSet(String key) {
		// Unlike the other loads, a missing key gives null here.
		return preferences.getStringSet(key, null);
	}
	
	/**
	 * Методы для записи преференсов
	 */
	public void saveStringPreferences(String key, String value){
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is not passed
		// on.
		editor.commit();
	}
	
	public void saveFloatPreferences(String key, float value){
		editor.putFloat(key, value);
		editor.commit();
	}
	
	public void saveLongPreferences(String key, long value){
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void saveBooleanPreferences(String key, boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void saveIntPreferences(String key, int value){
		editor.putInt(key, value);
		editor.commit();
	}

	public void saveStringSet(String key, Set<String> value) {
		editor.putStringSet(key, value);
		editor.commit();
	}
}
