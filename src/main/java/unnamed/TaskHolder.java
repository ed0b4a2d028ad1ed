package unnamed;

/**
 * A running task and the downloader working on it.
 */
public class TaskHolder {
	/**
	 * Public fields with no constructor; both are null until assigned.
	 */
	public DownloadTask task;
	public Downloader downloader;
}
