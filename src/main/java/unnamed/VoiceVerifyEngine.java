/*
 * Tears down the native verifier; a failed QISVFini keeps isInited set for retry, and true is
 * returned when nothing is initialised.
 */
package unnamed;

import com.iflytek.msc.MSC;

public class VoiceVerifyEngine {

	private static volatile boolean isInited = false;
	private final static Object initLock = new Object();

	public static boolean releaseVerifier() {

		synchronized (initLock) {
			if (isInited) {
				if (MSC.QISVFini() != 0) {
					return false;
				}else{
					isInited = false;
				}
			}
			return true;
		}
	}
}
