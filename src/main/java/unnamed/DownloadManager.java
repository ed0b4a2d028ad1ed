/*
 * Process-wide entry to downloads with two jobs. It reads tasks through a TaskStore created lazily
 * over the shared database. It also turns calls into Intents that start DownloadService, with an
 * integer command under "com.iflytek.download.action" plus the task's extras. It offers
 * precondition checks a caller can run before starting: URL scheme, network connectivity, mounted
 * external storage and at least 1 MiB free. Limits on concurrent tasks are fixed numbers.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.iflytek.business.download.impl.DownloadService;

import java.util.ArrayList;

/**
 * Entry to the download service: reads the stored tasks and sends DownloadService its commands
 * (the "com.iflytek.download.action" codes).
 */
public class DownloadManager {
	/**
	 * Codes returned by validateUrl and checkDownloadCondition; 0 means the check passed.
	 */
	public static final int ERROR_NO_NETWORK = 900;
	public static final int ERROR_NO_STORAGE = 801801;
	public static final int ERROR_STORAGE_FULL = 801802;
	public static final int ERROR_INVALID_URL = 801702;
	private static DownloadManager instance = null;

	private final Context context;
	private final DownloadDatabase database;
	private TaskStore taskStore;

	private DownloadManager(Context context, DownloadDatabase database) {
		this.context = context.getApplicationContext();
		this.database = database;
	}

	/**
	 * The shared manager; made from the application context when nobody made it yet.
	 */
	public static synchronized DownloadManager getInstance() {
		// This form takes its context from ConfigStore, so ConfigStore.init must have run before
		// the first call.
		if (instance == null) {
			Context context = ConfigStore.getContext();
			instance = new DownloadManager(context, DownloadEnvironment.getInstance(context).getDatabase());
		}
		return instance;
	}

	/**
	 * Only context and database are used, and only while no instance exists; the other arguments
	 * are ignored.
	 */
	public static synchronized DownloadManager getInstance(Context context, DownloadEnvironment environment,
			DownloadDatabase database, String packageName) {
		if (instance == null)
			instance = new DownloadManager(context, database);
		return instance;
	}

	/**
	 * Synchronized, so concurrent first callers create a single TaskStore.
	 */
	public synchronized void init() {
		if (taskStore == null)
			taskStore = new TaskStore(database);
	}

	public TaskStore getTaskStore() {
		// Every read passes through here, so the store is created on first use.
		init();
		return taskStore;
	}

	public int getMaxRunningTasks() {
		return 3;
	}

	public int getMaxRunningByType(int type) {
		return 2;
	}

	public int validateUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) ? 0 : ERROR_INVALID_URL;
	}

	/**
	 * type is not used. The checks run in order and the first failure is returned, so a device
	 * that is offline and has no storage reports only ERROR_NO_NETWORK.
	 */
	public int checkDownloadCondition(int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected())
			return ERROR_NO_NETWORK;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return ERROR_NO_STORAGE;
		StatFs stat = new StatFs(StorageUtils.getStoragePath());
		// The threshold is 1024 * 1024 bytes, i.e. 1 MiB free.
		if (stat.getAvailableBytes() < 1024 * 1024)
			return ERROR_STORAGE_FULL;
		return 0;
	}

	public DownloadTask getTaskByUrl(String url) {
		return getTaskStore().getTaskByUrl(url);
	}

	public DownloadTask getTask(long id) {
		return getTaskStore().getTask(id);
	}

	public ArrayList getAllTasks() {
		return getTaskStore().getAllTasks();
	}

	private Intent command(int action) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("com.iflytek.download.action", action);
		return intent;
	}

	public void startTask(String title, String url, String savePath, boolean visible, boolean cover, int type,
			boolean foreground, boolean range, boolean deleteDb) {
		String name = Uri.parse(url).getLastPathSegment();
		if (TextUtils.isEmpty(name))
			name = "download_" + System.currentTimeMillis();
		// Command 1 adds a task; resume sends 4 and restart sends 6.
		Intent intent = command(1);
		intent.putExtra("url", url);
		intent.putExtra("file_path", savePath + "/" + name);
		intent.putExtra("title", title);
		intent.putExtra("visibility", visible);
		intent.putExtra("cover", cover);
		intent.putExtra("type", type);
		intent.putExtra("range", range);
		intent.putExtra("delete_db", deleteDb);
		intent.putExtra("foreground", foreground);
		context.startService(intent);
	}

	public void resumeTask(long id) {
		context.startService(command(4).putExtra("id", id));
	}

	public void restartTask(long id) {
		// The id must name a stored task, because its URL is read and sent along with the id.
		DownloadTask task = getTask(id);
		context.startService(command(6).putExtra("id", id).putExtra("url", task.getUrl()));
	}
}
