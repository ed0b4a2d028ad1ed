/*
 * Holds one download's settings and progress as plain fields behind getters and setters, with the
 * defaults set in the field initializers. Sizes are kept in bytes as longs, so files over 2 GB
 * fit. getTotalSize and getTotalLength are two names for the same value.
 */
package unnamed;

/**
 * One download and its stored record. Status: 0 waiting, 1 started, 2 running, 3 finished, 4
 * stopped, 5 error.
 */
public class DownloadTask {
	/**
	 * Starts at -1 until setId is called.
	 */
	private long id = -1;
	private String url;
	private String filePath;
	private String title;
	private int type;
	private boolean visible = true;
	/**
	 * Defaults to true, as do visible and deleteDb; cover, foreground, view and hidden start
	 * false.
	 */
	private boolean range = true;
	private boolean cover;
	private boolean deleteDb = true;
	private boolean foreground;
	private boolean view;
	private boolean hidden;
	/**
	 * Starts at 3; nothing in this class counts it down.
	 */
	private int retryCount = 3;
	private String additionalInfo;
	/**
	 * One of the status codes listed above; starts at 0, so a new task counts as waiting.
	 */
	private int status;
	private int errorCode;
	/**
	 * Bytes written so far, read back through getDownloadedSize.
	 */
	private long currentBytes;
	/**
	 * Full size in bytes; a known total larger than the bytes on disk is what Downloader needs
	 * before it tries to resume.
	 */
	private long totalLength;
	private String mimeType;
	/**
	 * The server's ETag, the value Downloader sends in If-Range to resume a partial file.
	 */
	private String etag;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	/** The path the downloader actually writes is the task's file path. */
	public void setNewPath(String path) { this.filePath = path; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean isRange() { return range; }
	public void setRange(boolean range) { this.range = range; }
	public boolean isCover() { return cover; }
	public void setCover(boolean cover) { this.cover = cover; }
	public boolean isDeleteDb() { return deleteDb; }
	public void setDeleteDb(boolean deleteDb) { this.deleteDb = deleteDb; }
	public boolean isForeground() { return foreground; }
	public void setForeground(boolean foreground) { this.foreground = foreground; }
	public boolean isView() { return view; }
	public void setView(boolean view) { this.view = view; }
	public boolean isHidden() { return hidden; }
	public int getRetryCount() { return retryCount; }
	public void setRetryCount(int retryCount) { this.retryCount = retryCount; }
	public String getAdditionalInfo() { return additionalInfo; }
	public void setAdditionalInfo(String additionalInfo) { this.additionalInfo = additionalInfo; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getErrorCode() { return errorCode; }
	public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
	public long getDownloadedSize() { return currentBytes; }
	public void setCurrentBytes(long currentBytes) { this.currentBytes = currentBytes; }
	public long getTotalSize() { return totalLength; }
	public long getTotalLength() { return totalLength; }
	public void setTotalLength(long totalLength) { this.totalLength = totalLength; }
	public String getMimeType() { return mimeType; }
	public void setMimeType(String mimeType) { this.mimeType = mimeType; }
	public String getETag() { return etag; }
	public void setETag(String etag) { this.etag = etag; }
}
