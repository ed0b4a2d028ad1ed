package com.iflytek.speechcloud.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.Map;

import unnamed.SettingsCursor;

/**
 * Answers content://com.iflytek.speechcloud.settings/{key} with one row: the current value of that
 * recognition setting (the preferences SettingActivity writes), or null when unset.
 */
public class SettingsProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		// Nothing to open; the preferences are read again on every query.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SharedPreferences prefs = getContext().getSharedPreferences("iFlytekSpeechService", 0);
		Map<String, ?> all = prefs.getAll();
		// The key is the URI's last segment, e.g. .../settings/foo looks up "foo". A missing key
		// or segment gives a null value.
		Object value = all.get(uri.getLastPathSegment());
		// With a projection, every requested column holds the same value.
		String[] columns = projection != null ? projection : new String[] { "value" };
		// Non-string preferences come back as text, e.g. a boolean true becomes "true".
		String text = value == null ? null : String.valueOf(value);
		SettingsCursor cursor = new SettingsCursor(this, columns);
		cursor.setValue(text);
		// The one row, so a copy of the cursor for another process carries the value too.
		Object[] row = new Object[columns.length];
		Arrays.fill(row, text);
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Read-only provider: insert returns null and delete and update change nothing.
	 */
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
