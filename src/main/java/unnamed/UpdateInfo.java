/*
 * Holds the title, text, download address and status from an update reply; the constructor sets
 * all four and the class only reads them afterwards.
 */
package unnamed;

/**
 * The update server's answer to a version check.
 */
public class UpdateInfo extends Response {
	private String title;
	private String content;
	private String downloadUrl;
	/**
	 * This NoNeed default is always overwritten by the constructor, even with null.
	 */
	private UpdateStatus updateStatus = UpdateStatus.NoNeed;

	public UpdateInfo(String title, String content, String downloadUrl, UpdateStatus status) {
		this.title = title;
		this.content = content;
		this.downloadUrl = downloadUrl;
		this.updateStatus = status;
	}

	public String getTitle() { return title; }
	public String getContent() { return content; }
	public String getDownloadUrl() { return downloadUrl; }
	public UpdateStatus getUpdateStatus() { return updateStatus; }
}
