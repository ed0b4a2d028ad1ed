package unnamed;

/**
 * The answer of a request: error 0 with its response, or an error code.
 */
public interface DownloadResultCallback {
	/**
	 * The response is only meaningful when error is 0.
	 */
	void onResult(int error, Response response, long id, int tag);
}
