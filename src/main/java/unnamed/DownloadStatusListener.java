/*
 * Receives download status, install status and error events, each carried in an Intent.
 */
package unnamed;

import android.content.Intent;

public interface DownloadStatusListener {
	void onError(int errorCode, Intent intent);

	void onInstallStatusChanged(Intent intent);

	void onStatusChanged(Intent intent);
}
