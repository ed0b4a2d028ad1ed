/*
 * Static logging helpers under the "SpeechCloud" tag or a given tag. log and info write at Log.i
 * only while LogUtil is enabled; the debug variants leave the decision to LogUtil.debug.
 */
package unnamed;

import android.util.Log;

/**
 * Speech engine log; writes only while LogUtil is enabled.
 */
public class AppLog {
	private static final String TAG = "SpeechCloud";

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (LogUtil.isEnabled())
			Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		LogUtil.debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		log(tag, msg);
	}

	public static void debugMsc(String msg) {
		debug("MSC", msg);
	}
}
