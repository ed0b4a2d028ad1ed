/*
 * Runs DownloadService's commands and downloader events on a looper the service supplies. Each
 * message first waits under the service's lock until the service has a task observer. Its what
 * code then selects a static DownloadService handler, with a DownloadTask, a Long id or an
 * ErrorInfo taken from obj. After each handled command, except the stop check itself and unknown
 * codes, it queues one message 18 so the service can check whether to stop.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.business.download.impl.DownloadService;

/**
 * Runs DownloadService's work on its handler thread. Messages wait until the service's task
 * observer is connected.
 */
public class DownloadHandler extends Handler {
	private final DownloadService service;

	public DownloadHandler(DownloadService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	public void dispatch(Message msg) {
		sendMessage(msg);
	}

	/**
	 * True when no message waits.
	 */
	public boolean isIdle() {
		// Messages scheduled for later and not yet due do not count as waiting.
		return getLooper().getQueue().isIdle();
	}

	public void quit() {
		getLooper().quit();
	}

	@Override
	public void handleMessage(Message msg) {
		// The wait ends only on notify or interrupt, so setting the observer must be followed by a
		// notify on this same lock.
		Object lock = DownloadService.getLock(service);
		synchronized (lock) {
			while (DownloadService.getTaskObserver(service) == null) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// An interrupt drops the message without handling it or queueing a stop check.
					return;
				}
			}
		}
		// obj holds one of a task, a boxed id or an ErrorInfo, and the unmatched views stay null
		// or -1, so each code must be sent with the type its case reads.
		DownloadTask task = msg.obj instanceof DownloadTask ? (DownloadTask) msg.obj : null;
		long id = msg.obj instanceof Long ? ((Long) msg.obj).longValue() : -1;
		switch (msg.what) {
		case 1:
			DownloadService.handleStartInfo(service, task.getTotalLength(), task.getMimeType(),
					task.getFilePath(), task.getETag(), task.getId());
			break;
		case 2:
			ErrorInfo info = (ErrorInfo) msg.obj;
			DownloadService.handleFail(service, info.errorCode, info.message, info.taskId);
			break;
		case 3:
			DownloadService.handleComplete(service, task.getFilePath(), task.getId());
			break;
		case 4:
			DownloadService.handleProgress(service, task.getDownloadedSize(), msg.arg1, task.getId());
			break;
		case 11:
			DownloadService.handleAdd(service, task);
			break;
		case 12:
			DownloadService.handleAllVisibility(service, ((Boolean) msg.obj).booleanValue());
			break;
		case 13:
			DownloadService.handleTaskVisibility(service, task.getId(), task.isVisible());
			break;
		case 14:
			DownloadService.handleReset(service, task.getId());
			break;
		case 15:
			DownloadService.handleRetry(service, id);
			break;
		case 16:
			DownloadService.handlePause(service, id);
			break;
		case 17:
			DownloadService.handleDelete(service, id);
			break;
		case 18:
			DownloadService.handleStopIfIdle(service);
			// Returns instead of breaking, so the stop check does not queue another stop check.
			return;
		case 19:
			DownloadService.handlePurgeAll(service);
			break;
		case 20:
			DownloadService.handleClearAll(service);
			break;
		case 21:
			DownloadService.handleTaskView(service, task.getId(), task.isView());
			break;
		case 22:
			DownloadService.handleRecover(service);
			break;
		case 23:
			DownloadService.handlePauseStale(service);
			break;
		case 24:
			DownloadService.handleNotifyObservers(service);
			break;
		default:
			// Unknown codes are ignored and trigger no stop check.
			return;
		}
		// hasMessages keeps at most one stop check pending, however many commands run.
		if (!hasMessages(18))
			sendEmptyMessage(18);
	}
}
