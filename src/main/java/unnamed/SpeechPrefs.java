package unnamed;

import android.content.Context;

/**
 * The app's own preferences file, named after its package.
 */
public class SpeechPrefs {
	public static void setLong(Context context, String key, long value) {
		// commit() writes synchronously, so the value is on disk before this returns.
		context.getSharedPreferences(context.getPackageName(), 0).edit().putLong(key, value).commit();
	}

	public static String getString(Context context, String key, String def) {
		return context.getSharedPreferences(context.getPackageName(), 0).getString(key, def);
	}
}
