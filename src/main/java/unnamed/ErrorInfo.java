package unnamed;

/**
 * A downloader's failure, handed to the download handler.
 */
public class ErrorInfo {
	/**
	 * taskId and requestCode identify the Downloader that failed.
	 */
	public long taskId;
	public int requestCode;
	public int errorCode;
	public String message;
}
