/*
 * Forwards every broadcast it receives, unchanged, to the DownloadController given at
 * construction; it does no filtering of its own.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadReceiver extends BroadcastReceiver {
	private final DownloadController controller;

	public DownloadReceiver(DownloadController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		controller.handleBroadcast(intent);
	}
}
