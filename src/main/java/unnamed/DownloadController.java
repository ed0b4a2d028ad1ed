/*
 * Coordinates downloads as a single shared controller. The constructor builds the environment,
 * database and download manager, then registers a broadcast receiver for download and install
 * actions. A start request first checks network and storage, then looks up any existing task for
 * the URL and, based on that task's status, reports an error, installs the file, restarts, resumes
 * or creates a new task. Incoming broadcasts go through handleBroadcast to the status listeners,
 * and manager results arriving in onResult go to the task listeners.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DownloadController implements DownloadResultCallback {
    /**
     * Created by the first getInstance call; every later call returns it unchanged, whatever
     * context is passed.
     */
    private static DownloadController instance = null;
    private Context context;
    private DownloadReceiver receiver;
    private boolean receiverRegistered = false;
    /**
     * Listener map whose values are cast to DownloadStatusListener when errors, download status
     * and install status are fanned out; keys are never read here.
     */
    private HashMap statusListeners;
    private HashMap taskListeners;
    private DownloadEnvironment environment;
    private DownloadDatabase database;
    private DownloadManager downloadManager;

    private DownloadController(Context context) {
        // Keeps the application context so the long-lived singleton holds no reference to a
        // shorter-lived component.
        this.context = context.getApplicationContext();
        environment = DownloadEnvironment.getInstance(context);
        database = environment.getDatabase();
        downloadManager = DownloadManager.getInstance(context, environment, database, context.getApplicationInfo().packageName);
        // Runs before the listener maps exist; the dispatch methods test the maps for null, so an
        // early broadcast reaches no one instead of failing.
        registerReceiver();
        statusListeners = new HashMap();
        taskListeners = new HashMap();
    }

    /**
     * The context is used only when the instance is first created.
     */
    public static DownloadController getInstance(Context context) {
        if (instance == null)
            instance = new DownloadController(context);
        return instance;
    }

    /**
     * Always creates <storage path>/download, whatever the download type.
     */
    private void ensureDownloadDir(int downloadType) {
        File file = new File(StorageUtils.getStoragePath() + "/download");
        if (!file.exists())
            file.mkdirs();
    }

    /**
     * Checks network and storage first, and stops on any of the three blocking codes before
     * looking for a task. Otherwise an existing task for the URL decides the outcome, and with no
     * such task a new one is started.
     */
    private void handleDownloadRequest(int downloadType, String url, String savePath, String fileName) {
        int errorCode = downloadManager.checkDownloadCondition(downloadType);
        switch (errorCode) {
        case DownloadManager.ERROR_NO_NETWORK:
        case DownloadManager.ERROR_NO_STORAGE:
        case DownloadManager.ERROR_STORAGE_FULL:
            LogUtil.debug("ViaFly_DownloadController", "download error | errorCode = " + errorCode);
            dispatchError(errorCode, null);
            return;
        }
        DownloadTask downloadTask = downloadManager.getTaskByUrl(url);
        if (downloadTask != null)
            // an existing task for this url is handled by its status
            switch (downloadTask.getStatus()) {
            // Status 0 reports error 906 and starts nothing.
            case 0:
                LogUtil.debug("ViaFly_DownloadController", "download task out of max download queue, waiting");
                dispatchError(906, null);
                return;

            // Statuses 1 and 2 report error 901; the break leaves the method just as a return
            // would.
            case 1:
            case 2:
                LogUtil.debug("ViaFly_DownloadController", "download task already exist");
                dispatchError(901, null);
                break;

            case 3:
                // install if the downloaded file is complete, otherwise download it again
                if (!TextUtils.isEmpty(downloadTask.getFilePath())) {
                    File file = new File(downloadTask.getFilePath());
                    // The file counts as complete only when its length equals the task's total
                    // size. For example, a 5,000,000-byte total with 5,000,000 bytes on disk
                    // installs, while 4,200,000 bytes restarts the task. An empty file path does
                    // nothing.
                    if (file.exists() && file.length() == downloadTask.getTotalSize()) {
                        LogUtil.debug("ViaFly_DownloadController", "install application");
                        installApk(context, downloadTask.getFilePath());
                    } else {
                        long taskId = downloadTask.getId();
                        downloadManager.restartTask(taskId);
                    }
                }
                return;

            // Any other status resumes the existing task by its id; the save path and file name
            // are then ignored.
            default:
                long taskId = downloadTask.getId();
                startDownloadTask(downloadType, url, savePath, fileName, taskId, true);
                return;
            }
        else
            startDownloadTask(downloadType, url, savePath, fileName, -1L, false);
    }

    /**
     * Both branches resume an existing task by id or start a new one with the same flags. The only
     * difference is the default save path when none is given: type 1 uses the storage path plus
     * /download, other types use the bare "/download".
     */
    private void startDownloadTask(int downloadType, String url, String savePath, String fileName, long taskId, boolean isExistTask) {
        ensureDownloadDir(downloadType);
        switch (downloadType) {
        case 1:
            LogUtil.debug("ViaFly_DownloadController", "start download app");
            if (isExistTask) {
                downloadManager.resumeTask(taskId);
            } else {
                if (savePath == null)
                    savePath = StorageUtils.getStoragePath() + "/download";
                downloadManager.startTask(fileName, url, savePath, true, false, downloadType, true, false, false);
            }
            break;

        default:
            LogUtil.debug("ViaFly_DownloadController", "start download default");
            if (isExistTask) {
                downloadManager.resumeTask(taskId);
            } else {
                if (savePath == null)
                    savePath = "/download";
                downloadManager.startTask(fileName, url, savePath, true, false, downloadType, true, false, false);
            }
            break;
        }
    }

    /**
     * The filter covers each download lifecycle action plus two install actions, and the receiver
     * hands every matching intent back to handleBroadcast.
     */
    private void registerReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.iflytek.download.waiting");
            intentFilter.addAction("com.iflytek.download.pendding");
            intentFilter.addAction("com.iflytek.download.running");
            intentFilter.addAction("com.iflytek.download.stopped");
            intentFilter.addAction("com.iflytek.download.error");
            intentFilter.addAction("com.iflytek.download.finished");
            intentFilter.addAction("com.iflytek.download.removed");
            intentFilter.addAction("com.iflytek.download.allstopped");
            intentFilter.addAction("com.iflytek.download.allremoved");
            intentFilter.addAction("com.iflytek.speechcloud.action.install_start");
            intentFilter.addAction("com.iflytek.speechcloud.install_complete");
            receiver = new DownloadReceiver(this);
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Routes by action: error broadcasts carry "error_code", which defaults to 0 when absent; the
     * two install actions go to notifyInstallStatus; every other registered action goes to
     * notifyStatus.
     */
    final void handleBroadcast(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals("com.iflytek.download.error")) {
                LogUtil.debug("ViaFly_DownloadController", "ACTION_DOWNLOAD_ERROR");
                int errorCode = intent.getIntExtra("error_code", 0);
                dispatchError(errorCode, intent);
            } else if (action.equals("com.iflytek.speechcloud.action.install_start")
                    || action.equals("com.iflytek.speechcloud.install_complete")) {
                LogUtil.debug("ViaFly_DownloadController", "ACTION INSTALL STATUS CHANGED");
                notifyInstallStatus(intent);
            } else {
                LogUtil.debug("ViaFly_DownloadController", "ACTION DOWNLOAD STATUS CHANGED");
                notifyStatus(intent);
            }
        }
    }

    /**
     * Returns null when there is no download manager.
     */
    public DownloadTask getDownloadTask(long taskId) {
        if (downloadManager != null)
            return downloadManager.getTask(taskId);
        else
            return null;
    }

    public ArrayList getDownloadTasks() {
        if (downloadManager != null)
            return downloadManager.getAllTasks();
        else
            return null;
    }

    /**
     * Synchronized so that dispatches on different threads do not iterate the map at the same
     * time. Errors found locally pass a null intent, and only broadcast errors pass the intent
     * that carried them.
     */
    public synchronized void dispatchError(int errorCode, Intent intent) {
        if (statusListeners != null && statusListeners.size() > 0) {
            for (Map.Entry entry : (Set<Map.Entry>) statusListeners.entrySet()) {
                DownloadStatusListener downloadStatusListener = (DownloadStatusListener) entry.getValue();
                downloadStatusListener.onError(errorCode, intent);
            }
        }
    }

    /**
     * The task id is not passed on; task listeners get only the response, the tag and the error
     * code.
     */
    @Override
    public void onResult(int errorCode, Response response, long taskId, int tag) {
        LogUtil.debug("ViaFly_DownloadController", "blc onResult | errorCode = " + errorCode);
        notifyTaskListeners(response, tag, errorCode);
    }

    public void installApk(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    public synchronized void notifyInstallStatus(Intent intent) {
        if (statusListeners != null && statusListeners.size() > 0) {
            for (Map.Entry entry : (Set<Map.Entry>) statusListeners.entrySet()) {
                DownloadStatusListener downloadStatusListener = (DownloadStatusListener) entry.getValue();
                downloadStatusListener.onInstallStatusChanged(intent);
            }
        }
    }

    /**
     * Listeners receive the response, the tag and then the error code, in that order, matching
     * onTaskResult.
     */
    public synchronized void notifyTaskListeners(Response response, int tag, int errorCode) {
        if (taskListeners != null && taskListeners.size() > 0) {
            for (Map.Entry entry : (Set<Map.Entry>) taskListeners.entrySet()) {
                DownloadTaskListener downloadTaskListener = (DownloadTaskListener) entry.getValue();
                downloadTaskListener.onTaskResult(response, tag, errorCode);
            }
        }
    }

    /**
     * Needs a task already known for the URL. The condition check uses the task's own stored type,
     * and on any code other than the three blocking ones the task is resumed by its id.
     */
    public void resumeDownload(String url) {
        if (url == null) {
            LogUtil.debug("ViaFly_DownloadController", "resumeDownloadTask | url is null");
            return;
        }
        DownloadTask downloadTask = queryTask(url);
        if (downloadTask == null) {
            LogUtil.debug("ViaFly_DownloadController", "resumeDownloadTask | info is null");
            return;
        }
        int errorCode = downloadManager.checkDownloadCondition(downloadTask.getType());
        switch (errorCode) {
        case DownloadManager.ERROR_NO_NETWORK:
        case DownloadManager.ERROR_NO_STORAGE:
        case DownloadManager.ERROR_STORAGE_FULL:
            LogUtil.debug("ViaFly_DownloadController", "download error | errorCode = " + errorCode);
            dispatchError(errorCode, null);
            break;

        default:
            if (downloadManager != null)
                downloadManager.resumeTask(downloadTask.getId());
            break;
        }
    }

    /**
     * Downloads as type 1 with no save path, so a new task is saved under the storage path's
     * download folder.
     */
    public void startDownloadApp(String fileName, String url) {
        if (url == null) {
            LogUtil.debug("ViaFly_DownloadController", "startDownloadApp | download url is null");
            return;
        } else {
            handleDownloadRequest(1, url, null, fileName);
            return;
        }
    }

    /**
     * Logs and returns null for a null URL or a missing manager.
     */
    public DownloadTask queryTask(String url) {
        if (url == null) {
            LogUtil.debug("ViaFly_DownloadController", "queryDownloadTask | url is null");
            return null;
        }
        if (downloadManager != null)
            return downloadManager.getTaskByUrl(url);
        else
            return null;
    }

    /**
     * Receives every download lifecycle broadcast except errors, from waiting through allremoved.
     */
    public synchronized void notifyStatus(Intent intent) {
        if (statusListeners != null && statusListeners.size() > 0) {
            for (Map.Entry entry : (Set<Map.Entry>) statusListeners.entrySet()) {
                DownloadStatusListener downloadStatusListener = (DownloadStatusListener) entry.getValue();
                downloadStatusListener.onStatusChanged(intent);
            }
        }
    }
}
