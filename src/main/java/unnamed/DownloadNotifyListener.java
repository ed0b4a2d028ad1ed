/*
 * Receives notification calls for downloads: cancel one or all, update one task or many.
 */
package unnamed;

import java.util.Collection;

public interface DownloadNotifyListener {
	void cancelAll();

	void cancelNotification(long id);

	void updateNotification(DownloadTask task);

	void updateNotifications(Collection tasks);
}
