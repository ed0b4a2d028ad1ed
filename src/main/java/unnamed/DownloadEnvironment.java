/*
 * Process-wide holder that creates the download database helper once, from the application
 * context, and returns that same helper to every caller.
 */
package unnamed;

import android.content.Context;

/**
 * The download stack's shared database.
 */
public class DownloadEnvironment {
	private static DownloadEnvironment instance = null;
	private final DownloadDatabase database;

	private DownloadEnvironment(Context context) {
		// Uses the application context, so the singleton does not hold on to an activity.
		database = new DownloadDatabase(context.getApplicationContext());
	}

	public static synchronized DownloadEnvironment getInstance(Context context) {
		// Once the instance exists, contexts passed by later callers are ignored.
		if (instance == null)
			instance = new DownloadEnvironment(context);
		return instance;
	}

	public DownloadDatabase getDatabase() {
		return database;
	}
}
