package com.iflytek.speechcloud.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

import unnamed.SettingsCursor;

/**
 * Answers content://com.iflytek.speechcloud.settings/{key} with one row: the current value of that
 * recognition setting (the preferences SettingActivity writes), or null when unset.
 */
public class SettingsProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SharedPreferences prefs = getContext().getSharedPreferences("iFlytekSpeechService", 0);
		Map<String, ?> all = prefs.getAll();
		Object value = all.get(uri.getLastPathSegment());
		SettingsCursor cursor = new SettingsCursor(this, projection != null ? projection : new String[] { "value" });
		cursor.setValue(value == null ? null : String.valueOf(value));
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
