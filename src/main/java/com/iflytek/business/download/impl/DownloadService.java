/*
 * An Android service that runs a queue of file downloads. Start intents become messages for a
 * DownloadHandler built on a background HandlerThread, and other classes reach the service's
 * private operations through the public static handle* forwarders to add, schedule, pause, fail,
 * complete, reset or delete tasks. Two in-memory maps keyed by task id hold live tasks: one for
 * waiting tasks and one for running tasks. TaskStore keeps the persisted records, while
 * DownloadBroadcaster and the TaskObserver announce each change. Downloaders report through the
 * DownloadListener callbacks at the end, which repackage each event and post it to the same
 * handler. When a running slot frees, startWaitingTasks promotes waiting tasks, and stopIfIdle
 * shuts the service down once nothing is queued.
 */
package com.iflytek.business.download.impl;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.DownloadBroadcaster;
import unnamed.DownloadHandler;
import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadServiceConnection;
import unnamed.DownloadTask;
import unnamed.Downloader;
import unnamed.ErrorInfo;
import unnamed.LogUtil;
import unnamed.RequestFactory;
import unnamed.ServiceUtil;
import unnamed.TaskHolder;
import unnamed.TaskObserver;
import unnamed.TaskStore;

/**
 * [Activity、BroadcastReceiver]->send intent->[DownloadService]->send
 * handler->[DownloadHandler]->call->[DownloadTask(add\start)]
 * 
 */
public class DownloadService extends Service implements DownloadListener
{
	public static final String TAG = DownloadService.class.getSimpleName();

	/**
	 * Built in onCreate on the background looper; every intent action and downloader callback is
	 * posted to it, and the listener callbacks do nothing while it is still null.
	 */
	private DownloadHandler handler;
	private Object lock = new Object();
	private DownloadServiceConnection serviceConnection;
	// 表示客户端当前是否绑定了该service
	private boolean bound;
	private HandlerThread handlerThread;
	private DownloadBroadcaster broadcaster;
	private DownloadManager downloadManager;
	private TaskStore taskStore;
	// 保存等待下载的任务
	private HashMap waitingTasks;
	// 保存正下载的任务
	private HashMap runningTasks;
	
	/**
	 * Receives UI-facing updates and is set only through setTaskObserver; the task methods below
	 * call it without a null check, so it must be set before they run.
	 */
	private TaskObserver taskObserver;

	/**
	 * These public static accessors and forwarders expose the service's private fields and
	 * operations to other classes; each only delegates to the instance passed in.
	 */
	public static TaskObserver getTaskObserver(DownloadService service)
	{
		return service.taskObserver;
	}

	/**
	 * Returns the observer it stored, so a caller can assign and use it in one expression.
	 */
	public static TaskObserver setTaskObserver(DownloadService service, TaskObserver taskObserver)
	{
		service.taskObserver = taskObserver;
		return taskObserver;
	}

	public static Object getLock(DownloadService service)
	{
		return service.lock;
	}

	public static TaskStore getTaskStore(DownloadService service)
	{
		return service.taskStore;
	}

	public static void handleFail(DownloadService service, int code, String message, long id)
	{
		service.failTask(code, message, id);
	}

	public static void handleDelete(DownloadService service, long id)
	{
		service.deleteTask(id);
	}

	public static void handleProgress(DownloadService service, long currentBytes, int percent, long id)
	{
		service.updateProgress(currentBytes, percent, id);
	}

	public static void handleStartInfo(DownloadService service, long totalLength, String mimeType, String newPath, String etag, long id)
	{
		service.updateStartInfo(totalLength, mimeType, newPath, etag, id);
	}

	public static void handleTaskVisibility(DownloadService service, long id, boolean visibility)
	{
		service.setTaskVisibility(id, visibility);
	}

	public static void handleAdd(DownloadService service, DownloadTask task)
	{
		service.addTask(task);
	}

	public static void handleComplete(DownloadService service, String path, long id)
	{
		service.completeTask(path, id);
	}

	public static void handleAllVisibility(DownloadService service, boolean visibility)
	{
		service.setAllVisibility(visibility);
	}

	public static void handleStopIfIdle(DownloadService service)
	{
		service.stopIfIdle();
	}

	public static void handleReset(DownloadService service, long id)
	{
		service.resetTask(id);
	}

	public static void handleTaskView(DownloadService service, long id, boolean isDownloadView)
	{
		service.setTaskView(id, isDownloadView);
	}

	public static void handleRetry(DownloadService service, long id)
	{
		service.retryTask(id);
	}

	public static void handlePause(DownloadService service, long id)
	{
		service.pauseTask(id);
	}

	public static void handleClearAll(DownloadService service)
	{
		service.clearAllTasks();
	}

	public static void handleRecover(DownloadService service)
	{
		service.recoverTasks();
	}

	public static void handlePurgeAll(DownloadService service)
	{
		service.purgeAllTasks();
	}

	public static void handlePauseStale(DownloadService service)
	{
		service.pauseStaleTasks();
	}

	public static void handleNotifyObservers(DownloadService service)
	{
		service.notifyObservers();
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		handleCommand(intent);
	}

	private void handleCommand(final Intent intent)
	{
		// Android can deliver a null intent when it restarts a service, and then there is nothing
		// to decode.
		if(intent == null)
		{
			return;
		}
		// The action code selects the case below; a missing action reads as 0 and falls to
		// default, and a missing id reads as -1.
		int action = intent.getIntExtra("com.iflytek.download.action", 0);
		long id = intent.getLongExtra("id", -1);
		if (LogUtil.isEnabled())
		{
			LogUtil.debug(TAG, "parseDownloadInfoFromIntent| action = " + action);
		}
		switch (action)
		{
			// Action 1 builds a brand-new task entirely from extras. Unset extras default to
			// visible, range on, cover off, delete_db on, foreground off and three retries. No id
			// is set on it here.
			case 1:
			{
				DownloadTask task = new DownloadTask();
				String url = intent.getStringExtra("url");
				String filePath = intent.getStringExtra("file_path");
				boolean visibility = intent.getBooleanExtra("visibility", true);
				int type = intent.getIntExtra("type", 0);
				boolean range = intent.getBooleanExtra("range", true);
				String title = intent.getStringExtra("title");
				boolean cover = intent.getBooleanExtra("cover", false);
				boolean deleteDb = intent.getBooleanExtra("delete_db",
				        true);
				boolean foreground = intent
				        .getBooleanExtra("foreground", false);
				int retryCount = intent.getIntExtra("retry_cnt", 3);
				String additionalInfo = intent
				        .getStringExtra("additional_info");
				task.setUrl(url);
				task.setVisible(visibility);
				task.setFilePath(filePath);
				task.setType(type);
				task.setRange(range);
				task.setTitle(title);
				task.setCover(cover);
				task.setDeleteDb(deleteDb);
				task.setForeground(foreground);
				task.setRetryCount(retryCount);
				task.setAdditionalInfo(additionalInfo);
				handler.dispatch(handler.obtainMessage(11, task));
				break;
			}
			// Actions 2, 4, 5, 1001 and 1002 forward only the id, boxed as a Long, each under its
			// own message code; actions 3 and 8 carry no payload at all.
			case 2:
			{
				handler.dispatch(handler.obtainMessage(16, Long.valueOf(id)));
				break;
			}
			case 3:
			{
				handler.dispatch(handler.obtainMessage(19));
				break;
			}
			case 4:
			{
				handler.dispatch(handler.obtainMessage(15,
				        Long.valueOf(id)));
				break;
			}
			case 5:
			{
				handler.dispatch(handler.obtainMessage(17,
				        Long.valueOf(id)));
				break;
			}
			// Actions 6, 7 and 12 wrap the id and url in a throwaway task used only as a carrier;
			// action 7 also copies the visibility flag and action 12 the view flag.
			case 6:
			{
				DownloadTask task = new DownloadTask();
				String url = intent.getStringExtra("url");
				task.setId(id);
				task.setUrl(url);
				handler.dispatch(handler.obtainMessage(14, task));
				break;
			}
			case 7:
			{
				DownloadTask task = new DownloadTask();
				String url = intent.getStringExtra("url");
				boolean visible = intent.getBooleanExtra("visibility", true);
				task.setVisible(visible);
				task.setId(id);
				task.setUrl(url);
				handler.dispatch(handler.obtainMessage(13,
				        task));
				break;
			}
			case 8:
			{
				handler.dispatch(handler.obtainMessage(18));
				break;
			}
			case 9:
			{
				// Action 9 carries only a visibility flag, defaulting to true, and no id.
				boolean visible = intent.getBooleanExtra("visibility", true);
				handler.dispatch(handler.obtainMessage(12,
				        Boolean.valueOf(visible)));
				break;
			}
			case 12:
			{
				DownloadTask task = new DownloadTask();
				String url = intent.getStringExtra("url");
                boolean isDownloadView = intent.getBooleanExtra("view", false);
                task.setView(isDownloadView);
				task.setId(id);
				task.setUrl(url);
				handler.dispatch(handler.obtainMessage(21, task));
				break;
			}
            case 1001:
            {
                handler.dispatch(handler.obtainMessage(22, Long.valueOf(id)));
                break;
            }
            case 1002:
            {
                handler.dispatch(handler.obtainMessage(23, Long.valueOf(id)));
                break;
            }
			// Unknown actions, including 10 and 11, are silently dropped.
			default:
			{
				break;
			}
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Binding comes first, and its failures are swallowed, so creation continues even if the
		// bind target is absent.
		bindDownloadService();
		// The HandlerThread supplies the handler's looper; it must be started before getLooper,
		// which returns null for a thread that is not alive.
		handlerThread = new HandlerThread("Download Handler Thread",
		        11);
		handlerThread.start();
		handler = new DownloadHandler(this, handlerThread.getLooper());
		downloadManager = DownloadManager.getInstance();
		downloadManager.init();
		taskStore = downloadManager.getTaskStore();
		broadcaster = new DownloadBroadcaster(this);
		// Both maps are keyed by the boxed Long task id. waitingTasks holds DownloadTask values,
		// and runningTasks holds TaskHolder values pairing a task with its Downloader.
		waitingTasks = new HashMap();
		runningTasks = new HashMap();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogUtil.debug(TAG, "onDestroy");
		// Running downloads are paused by a direct call rather than a message, so the pause
		// finishes before unbinding and before the handler quits.
		pauseAllTasks();
		unbindDownloadService();
		handler.quit();
	}

	/**
	 * 判断一个任务能否下载
	 */
	private boolean canStartTask(DownloadTask task)
	{
		boolean result = false;
		int max = downloadManager.getMaxRunningTasks();
		int typeMax = downloadManager.getMaxRunningByType(task.getType());
		int running = runningTasks.size();
		// Two limits apply: the global maximum and a per-type maximum. When typeMax already
		// exceeds the whole running count, the type limit cannot be hit and the loop is skipped.
		// Otherwise, running tasks of the same type are counted. Example: max 3, typeMax 2, two
		// running with one sharing the type: 2 > 2 fails, 2 < 3 passes, and the count 1 < 2 allows
		// a start. If both running tasks shared the type, the start would be refused.
		if (running < max && (typeMax > running))
		{
			result = true;
		}
		else if (running < max)
		{
			Iterator it = runningTasks.values().iterator();
			int numOfSameType = 0;
			TaskHolder holder;
			while (it.hasNext())
			{
				holder = (TaskHolder) it.next();
				if (holder.task.getType() == task.getType())
				{
					numOfSameType++;
				}
			}
			if (typeMax > numOfSameType)
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * 把未结束的任务状态改为暂停
	 */
	private void pauseStaleTasks()
	{
		// Covers every stored record, not just the tasks in memory. Any status other than 5 or 3,
		// the values failTask and completeTask write, becomes 4, the value pauseTask writes.
		List<DownloadTask> taskList = taskStore.getAllTasks();
		// A null or empty list from the store means there is nothing to update.
		if (taskList != null && taskList.size() > 0)
		{
			for (DownloadTask pdtask : taskList)
			{
				if (pdtask != null)
				{
					int status = pdtask.getStatus();
					if (status != 5
					        && status != 3)
					{
						LogUtil
						        .debug(TAG,
						                "app create | update running download task to stop");
						pdtask.setStatus(4);
						taskStore.update(pdtask);
					}
				}
			}
		}
	}

	private void startWaitingTasks()
	{
		// 遍历副本，启动任务时会从等待队列中移除
		Iterator<DownloadTask> it = new ArrayList<DownloadTask>(waitingTasks.values()).iterator();
		// Promotion stops at the first task that cannot start, and the order follows HashMap
		// iteration rather than arrival. A task that still cannot start stays queued unchanged.
		while (it.hasNext())
		{
			DownloadTask t = it.next();
			if (!canStartTask(t))
			{
				break;
			}
			scheduleTask(t);
		}

	}

	/**
	 * Deletes the task, its record and its file, and stops its downloader.
	 * 
	 * @param 	id 	the task id
	 */
	private void deleteTask(long id)
	{
	    // The downloader is stopped before its running entry is removed. A task that is not
	    // running is dropped from the waiting map instead, which is a no-op if the id is absent.
	    TaskHolder holder = (TaskHolder) runningTasks.get(Long.valueOf(id));
	    if(holder != null)
	    {
	        holder.downloader.stop();
	        runningTasks.remove(Long.valueOf(id));
	    }
	    else
	    {
	        waitingTasks.remove(Long.valueOf(id));
	    }
	    // The broadcast, the observer removal and the promotion of waiting tasks happen only when
	    // a stored record exists for the id.
	    DownloadTask task = taskStore.getTask(id);
	    if(task != null)
	    {
	        taskStore.removeTask(id);
            // A record with status 3, the value completeTask writes, keeps its downloaded file;
            // for any other status the partial file is deleted.
            if(3 != task.getStatus())
            {
                deleteFile(task.getFilePath());
            }
            broadcaster.notifyDeleted(task);
            taskObserver.onTaskRemoved(id);
            startWaitingTasks();
	    }
	}

	/**
	 * Pause the task's downloader.
	 * 
	 * @param id the task id
	 */
	private void pauseTask(long id)
	{
		// Only a running task can be paused; an id that is waiting or unknown is ignored.
		TaskHolder holder = (TaskHolder) runningTasks.get(Long.valueOf(id));
		if (holder != null)
		{
			//Stop the task's downloader.
			holder.downloader.stop();
			//Removes the task from running tasks.
			runningTasks.remove(Long.valueOf(id));
			//Updates the task.
			DownloadTask task = holder.task;
			task.setStatus(4);
			// Foreground tasks keep their record with status 4, so retryTask can later find it in
			// the store. Background tasks lose both the record and the partial file on pause.
			if(task.isForeground())
			{
			    taskStore.update(task);
			}
			else
			{
	            taskStore.removeTask(id);
	            deleteFile(task.getFilePath());
			}
			broadcaster.notifyPaused(task);
            if (task.isVisible())
            {
                taskObserver.onTaskUpdated(task);
            }
			// Freeing the running slot lets the next waiting task start.
			startWaitingTasks();
		}
	}

	
	private void completeTask(String path, long id)
	{
	    // A completion for an id not in the running map does nothing.
	    TaskHolder holder = (TaskHolder) runningTasks.get(Long.valueOf(id));
	    if(holder != null)
	    {
            DownloadTask task = holder.task;
            task.setNewPath(path);
            task.setStatus(3);
            // The completed state is written to the store and announced before the record is
            // removed for isDeleteDb tasks, so listeners see status 3 even for records about to be
            // deleted.
            taskStore.update(task);
            if (task.isVisible())
            {
                taskObserver.onTaskUpdated(task);
            }
            broadcaster.notifyCompleted(task);
            if (task.isDeleteDb())
            {
                taskStore.removeTask(id);
            }
            // The task leaves the running map before startWaitingTasks, so its slot counts as
            // free. onTaskCompleted comes last, after any promoted task has started.
            runningTasks.remove(Long.valueOf(id));
            startWaitingTasks();
            taskObserver.onTaskCompleted(task);
	    }
	}
	
	
	private void failTask(int code, String message, long id)
	{
		TaskHolder holder = (TaskHolder) runningTasks.get(Long.valueOf(id));
		if (holder != null)
		{
			DownloadTask task = holder.task;
			// A retry is consumed only when the task never reached status 2, which updateProgress
			// and updateStartInfo set. Example: a task with retryCount 3 that fails before any
			// start info drops to 2, while one failing mid-transfer stays at 3.
			if (task.getStatus() != 2)
			{
				task.setRetryCount(task.getRetryCount() - 1);
			}
			task.setStatus(5);
			task.setErrorCode(code);
			// As with pausing, foreground tasks keep their record, now with status 5 and the error
			// code, while background tasks lose both record and file.
			if(task.isForeground())
			{
			    taskStore.update(task);
			}
			else
			{
			    taskStore.removeTask(id);
			    deleteFile(task.getFilePath());
			}
            if (task.isVisible())
            {
                taskObserver.onTaskUpdated(task);
            }
			broadcaster.notifyError(task);
			// The running entry is removed after the notifications but still before waiting tasks
			// are promoted.
			runningTasks.remove(Long.valueOf(id));
			startWaitingTasks();
		}
		
	}
	
	private void updateProgress(long currentBytes, int percent, long id)
	{
		// Progress for a task not in the running map is dropped. The byte count is kept in memory
		// only; the store is not written on each progress event.
		TaskHolder holder = (TaskHolder) runningTasks.get(Long.valueOf(id));
		if (holder != null)
		{
			DownloadTask task = holder.task;
			task.setStatus(2);
			task.setCurrentBytes(currentBytes);
            if (task.isVisible())
            {
                taskObserver.onTaskUpdated(task);
            }
			broadcaster.notifyProgress(task);
		}
	}
	
	private void updateStartInfo(long totalLength, String mimeType, String newPath, String etag, long id)
	{
		TaskHolder holder = (TaskHolder) runningTasks.get(Long.valueOf(id));
		if (holder != null)
		{
			DownloadTask task = holder.task;
			task.setStatus(2);
			task.setTotalLength(totalLength);
			task.setMimeType(mimeType);
			task.setNewPath(newPath);
			task.setETag(etag);
			// Unlike progress, start info is persisted at once, because scheduleTask passes the
			// stored ETag and total length to downloader.start when a task is rescheduled from its
			// record.
			taskStore.update(task);
            if (task.isVisible())
            {
                taskObserver.onTaskUpdated(task);
            }
			broadcaster.notifyStartInfo(task);
		}
	}
	
	private void setTaskVisibility(long id, boolean visibility)
	{
        if (taskStore != null)
        {
            // The live task is looked up in the running map first, then the waiting map; it is
            // null when the id exists only in the store.
            TaskHolder holder = (TaskHolder) runningTasks.get(Long.valueOf(id));
            DownloadTask task = null;
            if (holder != null)
            {
                task = holder.task;
            }
            else
            {
                task = (DownloadTask) waitingTasks.get(Long.valueOf(id));
            }
            boolean changed = task != null && task.isVisible() != visibility;
            if (changed)
            {
                task.setVisible(visibility);
            }
            // Showing notifies and persists only on an actual change. Hiding always tells the
            // observer the task is gone and writes the flag to the stored record, even when no
            // live task exists. Example: hiding a paused task updates its record, and hiding an
            // unknown id still calls onTaskRemoved.
            if (visibility)
            {
                if (changed)
                {
                    taskObserver.onTaskUpdated(task);
                    taskStore.update(task);
                }
            }
            else
            {
                taskObserver.onTaskRemoved(id);
                DownloadTask dbTask = taskStore.getTask(id);
                if (dbTask != null)
                {
                    dbTask.setVisible(visibility);
                    taskStore.update(dbTask);
                }
            }
        }
	}

	private void setAllVisibility(boolean visibility)
	{
	    if(taskStore != null)
	    {
	        // Every waiting and running task gets the flag and is persisted; stored tasks not in
	        // memory are untouched. Showing reports the collected list in one call, while hiding
	        // clears the observer.
	        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
            Iterator<DownloadTask> waitingItr = waitingTasks.values().iterator();
            DownloadTask task;
            while (waitingItr.hasNext())
            {
                task = waitingItr.next();
                task.setVisible(visibility);
                tasks.add(task);
                taskStore.update(task);
            }

            Iterator<TaskHolder> runningItr = runningTasks.values().iterator();
            TaskHolder holder;
            while (runningItr.hasNext())
            {
                holder = runningItr.next();
                task = holder.task;
                task.setVisible(visibility);
                tasks.add(task);
                taskStore.update(task);
            }

            if (visibility)
            {
                taskObserver.onTasksUpdated(tasks);
            }
            else
            {
                taskObserver.onAllCleared();
            }
	    }
	}
	
	
	private void resetTask(long id)
	{
		// Any live instance is stopped or dequeued first. The stored record is then reset to a
		// fresh start: no error, no ETag, zero bytes and length, retry count back to 3 and the
		// partial file deleted. An unknown id stops after the map removal.
		TaskHolder holder = (TaskHolder) runningTasks.get(Long.valueOf(id));
		if (holder != null)
		{
			holder.downloader.stop();
			runningTasks.remove(Long.valueOf(id));
		}
		else
		{
			waitingTasks.remove(Long.valueOf(id));
		}
		DownloadTask dbTask = taskStore.getTask(id);
		if (dbTask != null)
		{
		    dbTask.setErrorCode(0);
		    dbTask.setETag(null);
		    dbTask.setCurrentBytes(0);
		    dbTask.setTotalLength(0);
		    dbTask.setRetryCount(3);
		    deleteFile(dbTask.getFilePath());
		    // Because neither map holds the id any more, scheduleTask treats it as new: it starts
		    // now or is queued with status 0.
		    scheduleTask(dbTask);
		}
	}
	
    private void setTaskView(long id, boolean isDownloadView)
    {
        if (taskStore != null)
        {
            // Only the stored record changes; a live copy in the maps keeps its old view flag.
            DownloadTask dbTask = taskStore.getTask(id);
            if (dbTask != null)
            {
                dbTask.setView(isDownloadView);
                taskStore.update(dbTask);
            }
        }
    }

	
	private void retryTask(long id)
	{
		DownloadTask task;
		// Refusals are reported as an error code with the id: 901 when the task is already
		// running, 906 when it is already waiting, and 903 when there is no stored record.
		TaskHolder holder = (TaskHolder) runningTasks.get(Long.valueOf(id));
		if (holder != null)
		{
			broadcaster.notifyErrorCode(901, id);
			return;
		}
		else
		{
			task = (DownloadTask) waitingTasks.get(Long.valueOf(id));
			if (task != null)
			{
				broadcaster.notifyErrorCode(906, id);
				return;
			}
		}
		task = taskStore.getTask(id);
		if (task == null)
		{
			broadcaster.notifyErrorCode(903, id);
		}
		else
		{
			// With retries exhausted, the task restarts from zero through resetTask, which also
			// restores the retry count to 3.
			if (task.getRetryCount() <= 0)
			{
				resetTask(id);
				return;
			}
			// 从中断断点开始下载
			scheduleTask(task);
		}
	}
	
	
	private void addTask(DownloadTask task)
	{
		// Checks run in order: empty url, then DownloadManager.validateUrl, then the store insert.
		// Each failure sets status 5 with its error code, broadcasts an error and stops.
		if (task == null || TextUtils.isEmpty(task.getUrl()))
		{
			task.setStatus(5);
			task.setErrorCode(801701);
			broadcaster.notifyError(task);
			return;
		}
		int code = downloadManager.validateUrl(task.getUrl());
		if (code != 0)
		{
			task.setStatus(5);
			task.setErrorCode(code);
			broadcaster.notifyError(task);
			return;
		}
		// The id is known only after insertion; a negative id means the insert failed and yields
		// code 905.
		long id = taskStore.insert(task);
		if (id < 0)
		{
			task.setStatus(5);
			task.setErrorCode(905);
			broadcaster.notifyError(task);
			return;
		}
		task.setId(id);
		scheduleTask(task);
	}
	
	
	private void scheduleTask(DownloadTask task)
	{
		// A task whose id is already running is refused with error 801704 rather than started
		// twice.
		if (runningTasks.get(Long.valueOf(task.getId())) != null)
		{
			task.setStatus(5);
			task.setErrorCode(801704);
			broadcaster.notifyError(task);
			return;
		}
		// A task already in the waiting map is being promoted. On a start it must be removed from
		// the queue, and on a refusal it is not queued or announced again.
		boolean isRetry = waitingTasks.get(Long.valueOf(task.getId())) != null;
		if (canStartTask(task))
		{
			// RequestFactory picks the downloader from the task id and type, and the service
			// registers itself as listener before start is called.
			Downloader downloader = RequestFactory.create(task.getId(), task.getType(), this);
			downloader.setListener(this);
			downloader.start(task.getUrl(), task.getFilePath(), task.getETag(),
			        task.getAdditionalInfo(), task.getTotalLength());
			TaskHolder holder = new TaskHolder();
			holder.task = task;
			holder.downloader = downloader;
			task.setStatus(1);
			runningTasks.put(Long.valueOf(task.getId()), holder);
			taskStore.update(task);
			if (isRetry)
			{
				waitingTasks.remove(Long.valueOf(task.getId()));
			}
			broadcaster.notifyStarted(task);
            if (task.isVisible())
            {
                taskObserver.onTaskUpdated(task);
            }
		}
		else
		{
			// An already-waiting task that still cannot start is left as is, so repeated promotion
			// attempts do not rebroadcast the waiting state.
			if (!isRetry)
			{
				task.setStatus(0);
				waitingTasks.put(Long.valueOf(task.getId()), task);
				taskStore.update(task);
				broadcaster.notifyWaiting(task);
                if (task.isVisible())
                {
                    taskObserver.onTaskUpdated(task);
                }
			}
		}
	}
	
	private void pauseAllTasks()
	{
		// With no running tasks nothing happens, not even clearing the waiting map or the
		// all-paused broadcast.
		if (runningTasks.size() > 0)
		{
			Iterator it = runningTasks.values().iterator();
			TaskHolder holder;
			while (it.hasNext())
			{
				holder = (TaskHolder) it.next();
				holder.downloader.stop();
				DownloadTask task = holder.task;
				// Each running task is handled as in pauseTask, but with no per-task broadcast,
				// observer update or promotion. Both maps are cleared after the loop, so the
				// iterator is not disturbed.
				task.setStatus(4);
				if(task.isForeground())
				{
				    taskStore.update(task);
				}
				else
				{
					taskStore.removeTask(task.getId());
					deleteFile(task.getFilePath());
				}
			}
			runningTasks.clear();
			waitingTasks.clear();
			broadcaster.notifyAllPaused();
		}
	}
	
	private void purgeAllTasks()
	{
		Iterator it = runningTasks.values().iterator();
		TaskHolder holder;
		while (it.hasNext())
		{
			holder = (TaskHolder) it.next();
			holder.downloader.stop();
		}
		runningTasks.clear();
		waitingTasks.clear();
		
		// The records are fetched before clearAll, and every record's file is then deleted,
		// completed downloads included.
		List<DownloadTask> tasks = taskStore.getAllTasks();
		Iterator itTask = tasks.iterator();
		taskStore.clearAll();
		while (itTask.hasNext())
		{
			DownloadTask task = (DownloadTask) itTask.next();
			deleteFile(task.getFilePath());
		}
		broadcaster.notifyAllCleared();
		taskObserver.onAllCleared();
	}
	
	private void clearAllTasks()
	{
		Iterator it = runningTasks.values().iterator();
		TaskHolder holder;
		while (it.hasNext())
		{
			holder = (TaskHolder) it.next();
			holder.downloader.stop();
		}
		runningTasks.clear();
		waitingTasks.clear();
		// Unlike purgeAllTasks, the records are kept, and every one, completed or not, restarts
		// from zero with its file deleted. The retry count stays as stored, unlike in resetTask.
		// With both maps just emptied, scheduleTask starts tasks up to the limits and queues the
		// rest.
		List<DownloadTask> records = taskStore.getAllTasks();
		if (records != null)
		{
			it = records.iterator();
			while (it.hasNext())
			{
				DownloadTask task = (DownloadTask) it.next();
				task.setErrorCode(0);
				task.setETag(null);
				task.setCurrentBytes(0);
				task.setTotalLength(0);
				deleteFile(task.getFilePath());
				scheduleTask(task);
			}
		}

	}
	
	
	private void recoverTasks()
	{
		List<DownloadTask> records = taskStore.getAllTasks();
		if (records != null && !records.isEmpty())
		{
			Iterator itTask = records.iterator();
			while (itTask.hasNext())
			{
				DownloadTask dbTask = (DownloadTask) itTask.next();
				// Completed records, status 3, are left alone. Foreground visible records are
				// rescheduled and background records are dropped along with their files.
				// Foreground hidden records stay in the store untouched.
				if (dbTask.getStatus() != 3)
				{
				    if(dbTask.isForeground() && dbTask.isVisible())
				    {
				        scheduleTask(dbTask);
				    }
					else if (!dbTask.isForeground())
					{
						taskStore.removeTask(dbTask.getId());
						deleteFile(dbTask.getFilePath());
					}
				}
			}
		}
	}
	
	/**
	 * 删除文件 (a full path; overrides Context.deleteFile, which shares the signature)
	 */
	@Override
	public boolean deleteFile(String path)
	{
		// Returns false for a null or empty path; otherwise it returns the result of File.delete,
		// which is also false when the file does not exist.
		if (!TextUtils.isEmpty(path))
		{
			File file = new File(path);
			return file.delete();
		}
		return false;
	}	
	
	/**
	 * 停止service
	 */
	private void stopIfIdle()
	{
		LogUtil.debug(TAG, "checkServiceCanStop");
		// The service stops only when the handler reports idle and both maps are empty; any
		// pending or live work keeps it alive.
		if (!handler.isIdle() || !runningTasks.isEmpty() || !waitingTasks.isEmpty())
		{
			return;
		}
		// After stopSelf, the bound flag is cleared, so the unbind in onDestroy becomes a no-op.
		stopSelf();
		unbindDownloadService();
		if (taskStore != null)
			taskStore.close();
	}
	
	
	/**
	 * bind service
	 */
	private void bindDownloadService()
	{
		if (!bound)
		{
			try {
				// The connection object is created once and reused across binds. The intent is
				// limited to this app's package. bound records bindService's result, and any
				// exception leaves it false, so no unbind is attempted.
				if (serviceConnection == null)
					serviceConnection = new DownloadServiceConnection(this);
				Intent intent = new Intent();
				intent.setAction(ServiceUtil.getAction("com.iflytek.speechcloud"));
				intent.setPackage(getPackageName());
				bound = this.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
				bound = false;
			}
		}
	}
	
	/**
	 * unbind service
	 */
	private void unbindDownloadService()
	{
		try {
			if (bound)
			{
				// The flag is cleared before unbinding, so even a failing unbindService prevents a
				// second attempt.
				bound = false;
				unbindService(serviceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void notifyObservers()
    {
        taskObserver.onAllCleared();
    }
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is refused outright, so clients can drive the service only through start
        // intents.
        throw new UnsupportedOperationException(
                "Cannot bind to Download Service");
    }

    @Override
    public void onError(int errorCode, String message, Downloader downloader)
    {
        if (LogUtil.isEnabled())
        {
            LogUtil.debug(TAG, "onError errorCode : " + errorCode);
        }
        // Callbacks arriving before onCreate has built the handler, or without a downloader, are
        // dropped. The error is packed with the downloader's task id and request code and posted
        // as message 2.
        if (handler == null || downloader == null)
        {
            return;
        }
        ErrorInfo info = new ErrorInfo();
        info.taskId = downloader.getTaskId();
        info.requestCode = downloader.getRequestCode();
        info.errorCode = errorCode;
        info.message = message ;
        handler.dispatch(handler.obtainMessage(2, info));
    }

    @Override
    public void onProgress(long currentBytes, int percentage, Downloader downloader)
    {
        if (LogUtil.isEnabled())
        {
          LogUtil.debug(TAG, "onProgress percent : " + percentage
                + " currentBytes : " + currentBytes);
        }
        if (handler == null || downloader == null)
        {
            return;
        }
        // The percentage and request code travel in the message's two int arguments, while a
        // carrier task holds the id and byte count.
        DownloadTask task = new DownloadTask();
        task.setId(downloader.getTaskId());
        task.setCurrentBytes(currentBytes);
        handler.dispatch(handler.obtainMessage(4
                , percentage, downloader.getRequestCode(), task));
    }

    @Override
    public void onStart(long totalLength, String mimeType, String newPath, String etag, Downloader downloader)
    {
        if (LogUtil.isEnabled())
        {
            LogUtil.debug(TAG, "onStart length : " + totalLength + " mimeType : "
                    + mimeType + " newPath : " + newPath + " eTag : " + etag);
        }
        if (handler == null || downloader == null)
        {
            return;
        }
        // A carrier task bundles the start info with the downloader's task id for message 1.
        DownloadTask task = new DownloadTask();
        task.setId(downloader.getTaskId());
        task.setTotalLength(totalLength);
        task.setMimeType(mimeType);
        task.setNewPath(newPath);
        task.setETag(etag);
        handler.dispatch(handler.obtainMessage(1, task));
    }

    @Override
    public void onFinish(String path, Downloader downloader)
    {
        if (LogUtil.isEnabled())
        {
            LogUtil.debug(TAG, "onFinish filename : " + path);
        }
        if (handler == null || downloader == null)
        {
            return;
        }
        // Posted as message 3 with the final path; the running map is not touched on this thread.
        DownloadTask task = new DownloadTask();
        task.setId(downloader.getTaskId());
        task.setNewPath(path);
        handler.dispatch(handler.obtainMessage(3, task));
    }

}
