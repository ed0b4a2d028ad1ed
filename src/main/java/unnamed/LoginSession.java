/*
 * Logs out of the speech service under ServiceClient's lock; returns true only when MSC answers 0.
 */
package unnamed;

import com.iflytek.msc.MSC;

public class LoginSession {
	public static boolean logout() {
		synchronized (ServiceClient.lock) {
			return MSC.QMSPLogout() == 0;
		}
	}
}
