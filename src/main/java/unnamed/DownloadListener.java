package unnamed;

/**
 * A downloader's progress; called on the downloader's own thread.
 */
public interface DownloadListener {
	/**
	 * Called on the downloader's thread, so UI work must be posted elsewhere.
	 */
	void onError(int errorCode, String message, Downloader downloader);

	void onProgress(long currentBytes, int percentage, Downloader downloader);

	void onStart(long totalLength, String mimeType, String newPath, String etag, Downloader downloader);

	void onFinish(String path, Downloader downloader);
}
