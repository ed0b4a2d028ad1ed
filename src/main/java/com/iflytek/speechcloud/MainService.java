/*
 * Turns download task events into status-bar notifications. onBind hands out a LocalBinder whose
 * getTaskObserver returns this service, so an in-process client can register it as the
 * TaskObserver. Each callback then forwards to the DownloadNotificationManager made in onCreate:
 * it updates a notification on change and cancels it on removal, completion or clear-all.
 */
package com.iflytek.speechcloud;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import unnamed.DownloadNotificationManager;
import unnamed.DownloadTask;
import unnamed.TaskObserver;

/**
 * The app's main service (action: the package name). SpeechMain starts it; DownloadService binds
 * it for the task observer that shows the download notifications.
 */
public class MainService extends Service implements TaskObserver {
	private DownloadNotificationManager notifications;
	/**
	 * The same binder goes to every client, so all of them reach this one observer.
	 */
	private final LocalBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public TaskObserver getTaskObserver() {
			return MainService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notifications = new DownloadNotificationManager(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onTaskUpdated(DownloadTask task) {
		notifications.updateNotification(task);
	}

	@Override
	public void onTasksUpdated(List tasks) {
		notifications.updateNotifications(tasks);
	}

	@Override
	public void onTaskRemoved(long id) {
		notifications.cancelNotification(id);
	}

	@Override
	public void onTaskCompleted(DownloadTask task) {
		// Completion cancels the task's notification by id, the same as removal, rather than
		// updating it.
		notifications.cancelNotification(task.getId());
	}

	@Override
	public void onAllCleared() {
		notifications.cancelAll();
	}
}
