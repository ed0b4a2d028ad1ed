package unnamed;

import java.util.List;

/**
 * Told of every change to the visible download tasks.
 */
public interface TaskObserver {
	void onTaskUpdated(DownloadTask task);

	/**
	 * The list is untyped, so receivers must cast its elements.
	 */
	void onTasksUpdated(List tasks);

	void onTaskRemoved(long id);

	void onTaskCompleted(DownloadTask task);

	void onAllCleared();
}
