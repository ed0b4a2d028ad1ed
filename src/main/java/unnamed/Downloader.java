/*
 * Runs one HTTP download: start stores the target and launches a thread named after the task id,
 * run streams the body into the file, and stop ends it from another thread. Results go to the
 * listener: onStart once headers arrive, onProgress when the whole percent changes, then onFinish,
 * or onError with ERROR_HTTP or ERROR_IO.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL over HTTP into a file on its own thread; a partial file with a known ETag is
 * resumed with a Range request.
 */
public class Downloader implements Runnable {
	public static final int ERROR_HTTP = 902;
	public static final int ERROR_IO = 904;

	private final long taskId;
	private final int requestCode;
	private DownloadListener listener;
	private String url;
	private String path;
	private String etag;
	private long totalLength;
	private volatile boolean stopped = false;
	private volatile HttpURLConnection connection;

	public Downloader(long taskId, int requestCode) {
		this.taskId = taskId;
		this.requestCode = requestCode;
	}

	/**
	 * Must be set before start, since run calls the listener without a null check.
	 */
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public long getTaskId() {
		return taskId;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void start(String url, String path, String etag, String info, long totalLength) {
		this.url = url;
		this.path = path;
		this.etag = etag;
		this.totalLength = totalLength;
		new Thread(this, "Downloader-" + taskId).start();
	}

	/**
	 * Disconnecting makes a blocked read fail; because stopped is set first, that failure is not
	 * reported as ERROR_IO and onFinish is skipped.
	 */
	public void stop() {
		stopped = true;
		HttpURLConnection conn = connection;
		if (conn != null)
			conn.disconnect();
	}

	@Override
	public void run() {
		File file = new File(path);
		long existing = file.exists() ? file.length() : 0;
		// Resumes only with a partial file, a stored ETag and a larger known total; e.g. 400 of
		// 1000 bytes on disk sends Range bytes=400-.
		boolean resume = existing > 0 && etag != null && totalLength > existing;
		FileOutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			if (resume) {
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
				conn.setRequestProperty("If-Range", etag);
			}
			int code = conn.getResponseCode();
			if (code != 200 && code != 206) {
				listener.onError(ERROR_HTTP, "HTTP " + code, this);
				return;
			}
			// With If-Range the server may answer 200 and send the whole body, so the offset and
			// the append mode follow the status code, not the resume flag.
			long current = code == 206 ? existing : 0;
			long total = code == 206 ? totalLength : conn.getContentLength();
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file, code == 206);
			listener.onStart(total, conn.getContentType(), path, conn.getHeaderField("ETag"), this);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int n;
			int lastPercent = -1;
			while (!stopped && (n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				current += n;
				// Stays 0 when the length is unknown (-1); e.g. 512 of 2048 bytes gives 25.
				int percent = total > 0 ? (int) (100 * current / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					listener.onProgress(current, percent, this);
				}
			}
			in.close();
			if (!stopped)
				listener.onFinish(path, this);
		} catch (IOException e) {
			if (!stopped)
				listener.onError(ERROR_IO, e.toString(), this);
		} finally {
			connection = null;
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
