/*
 * Receives a request's response together with its tag and an error code.
 */
package unnamed;

public interface DownloadTaskListener {
	void onTaskResult(Response response, int tag, int errorCode);
}
