package unnamed;

import android.util.Log;

/**
 * Switch for the app's logging; nothing is written while it is off.
 */
public class LogUtil {
	/**
	 * Off by default; volatile so a switch made on one thread is seen by all.
	 */
	private static volatile boolean enabled = false;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void debug(String tag, String msg) {
		// String.valueOf writes a null message as "null".
		if (enabled)
			Log.d(tag, String.valueOf(msg));
	}

	public static void logError(String tag, String msg) {
		if (enabled)
			Log.e(tag, String.valueOf(msg));
	}
}
