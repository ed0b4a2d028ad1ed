package unnamed;

import android.content.Context;

/**
 * Keeps the application context for building request parameters.
 */
public class ConfigStore {
	private static Context appContext = null;

	public static void init(Context context) {
		// A null context keeps the earlier one. Storing the application context holds no Activity.
		if (context != null)
			appContext = context.getApplicationContext();
	}

	public static Context getContext() {
		// Null until init has run.
		return appContext;
	}
}
