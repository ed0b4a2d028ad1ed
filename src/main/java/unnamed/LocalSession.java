/*
 * Tracks whether the local engine is initialized, so init calls QLSRInit once and release calls
 * QLSRFini only while active. Both run under ServiceClient's lock, so they never overlap with
 * login or logout.
 */
package unnamed;

import android.content.Context;

import com.iflytek.msc.MSC;

import java.io.UnsupportedEncodingException;

/**
 * The local (grammar) recognition engine's init and release.
 */
public class LocalSession {
	private static volatile boolean active = false;

	public static void init(Context context, SpeechParams settings)
			throws UnsupportedEncodingException, SpeechException {
		synchronized (ServiceClient.lock) {
			if (!active) {
				int ret = MSC.QLSRInit(ParamBuilder.buildInitParams(context, settings).getBytes("gb2312"));
				// A failure leaves active false, so the next init tries again.
				if (ret != 0)
					throw new SpeechException(30000, ret);
				active = true;
			}
		}
	}

	public static boolean release() {
		synchronized (ServiceClient.lock) {
			// A failed QLSRFini returns false and leaves active true.
			if (active && MSC.QLSRFini() != 0)
				return false;
			active = false;
			return true;
		}
	}

	public static boolean isActive() {
		return active;
	}
}
