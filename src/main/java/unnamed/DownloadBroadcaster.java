/*
 * Sends broadcasts within this package about download task changes, with one action per kind of
 * event under the "com.iflytek.download." prefix. Each send copies the task's id, URL, title, file
 * path, status, byte counts and error code into extras. The two all-task events send no extras.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts each change of a download as the com.iflytek.download.* actions.
 */
public class DownloadBroadcaster {
	private final Context context;

	public DownloadBroadcaster(Context context) {
		this.context = context;
	}

	private void send(String action, DownloadTask task) {
		Intent intent = new Intent("com.iflytek.download." + action);
		// Restricts delivery to receivers in this app's own package.
		intent.setPackage(context.getPackageName());
		// A null task, used by the all-task events, sends the action alone.
		if (task != null) {
			intent.putExtra("id", task.getId());
			intent.putExtra("url", task.getUrl());
			intent.putExtra("title", task.getTitle());
			intent.putExtra("file_path", task.getFilePath());
			intent.putExtra("status", task.getStatus());
			intent.putExtra("current_bytes", task.getDownloadedSize());
			intent.putExtra("total_length", task.getTotalLength());
			intent.putExtra("error_code", task.getErrorCode());
		}
		context.sendBroadcast(intent);
	}

	public void notifyWaiting(DownloadTask task) { send("waiting", task); }
	public void notifyStarted(DownloadTask task) { send("pendding", task); }
	/**
	 * Start info and progress share the "running" action; receivers can tell them apart only by
	 * the extras.
	 */
	public void notifyStartInfo(DownloadTask task) { send("running", task); }
	public void notifyProgress(DownloadTask task) { send("running", task); }
	public void notifyPaused(DownloadTask task) { send("stopped", task); }
	public void notifyError(DownloadTask task) { send("error", task); }
	public void notifyCompleted(DownloadTask task) { send("finished", task); }
	public void notifyDeleted(DownloadTask task) { send("removed", task); }
	public void notifyAllPaused() { send("allstopped", null); }
	public void notifyAllCleared() { send("allremoved", null); }

	/**
	 * Used for an error without a stored task: a blank task carries the id and code, and its other
	 * fields supply default values for the remaining extras.
	 */
	public void notifyErrorCode(int errorCode, long id) {
		DownloadTask task = new DownloadTask();
		task.setId(id);
		task.setErrorCode(errorCode);
		send("error", task);
	}
}
