package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.iflytek.speechcloud.R;

/**
 * Asks the update server, off the main thread, whether a newer version than this app's exists.
 * The server address is the preference "update_server_url", by default R.string.update_server_url.
 */
public class VersionChecker {
	private static VersionChecker instance = null;
	private Context context;
	/**
	 * A placeholder that never runs, so getRequest() is not null before the first check.
	 */
	private UpdateRequest request = new UpdateRequest(null, null, null);

	private VersionChecker(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized VersionChecker getInstance(Context context) {
		if (instance == null)
			instance = new VersionChecker(context);
		// Refreshed on every call, always to the application context, so no Activity is kept.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * The callback runs on the request's own thread.
	 */
	public void checkUpdate(boolean automatic, DownloadResultCallback callback) {
		// Stays empty if the package lookup fails; the check is still sent.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String server = SpeechPrefs.getString(context, "update_server_url",
				context.getString(R.string.update_server_url));
		LogUtil.debug("VersionChecker", "check " + version + " at " + server + (automatic ? " (auto)" : ""));
		// Replaces the previous request without cancelling it; getRequest() answers only the
		// latest one.
		request = new UpdateRequest(server, version, callback);
		Thread thread = new Thread(request, "VersionCheck");
		// Daemon, so a hanging check cannot keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	public UpdateRequest getRequest() {
		return request;
	}
}
