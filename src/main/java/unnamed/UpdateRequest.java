/*
 * Performs one blocking version check on whichever thread runs it: builds the query URL with the
 * encoded version, reads the reply into a key/value map and reports either ERROR_NETWORK or an
 * UpdateInfo through the callback. cancel may be called from another thread; it sets the volatile
 * flag and disconnects any live connection.
 */
package unnamed;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * One version check: GET {server}/update?version=..., answered by lines "key=value" (status, title,
 * content, url). A cancelled request calls back nothing.
 */
public class UpdateRequest implements Runnable {
	public static final int ERROR_NETWORK = 1;
	private final String server;
	private final String version;
	private final DownloadResultCallback callback;
	private volatile boolean cancelled = false;
	private volatile HttpURLConnection connection;

	public UpdateRequest(String server, String version, DownloadResultCallback callback) {
		this.server = server;
		this.version = version;
		this.callback = callback;
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null)
			conn.disconnect();
	}

	@Override
	public void run() {
		HashMap<String, String> answer = new HashMap<String, String>();
		try {
			connection = (HttpURLConnection) new URL(server + "/update?version=" + Uri.encode(version))
					.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != 200)
				throw new IOException("HTTP " + connection.getResponseCode());
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int eq = line.indexOf('=');
				// Lines without '=' or starting with it are skipped; a repeated key keeps its last
				// value, and each literal backslash-n becomes a newline.
				if (eq > 0)
					answer.put(line.substring(0, eq), line.substring(eq + 1).replace("\\n", "\n"));
			}
			reader.close();
		} catch (IOException e) {
			LogUtil.debug("VersionChecker", "check failed: " + e);
			// After a cancel the disconnect usually shows up here as an IOException, and the flag
			// keeps it from being reported.
			if (!cancelled)
				callback.onResult(ERROR_NETWORK, null, 0, 0);
			return;
		} finally {
			connection = null;
		}
		if (cancelled)
			return;
		// Any status other than exactly "update", including none, gives NoNeed.
		UpdateStatus status = "update".equals(answer.get("status")) ? UpdateStatus.NeedUpdate : UpdateStatus.NoNeed;
		callback.onResult(0, new UpdateInfo(answer.get("title"), answer.get("content"), answer.get("url"), status),
				0, 0);
	}
}
