package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.iflytek.business.download.impl.DownloadService;
import com.iflytek.speechcloud.MainService;

/**
 * Connects DownloadService to the main service and hands it the task observer, releasing the
 * messages that wait for it.
 */
public class DownloadServiceConnection implements ServiceConnection {
	private final DownloadService service;

	public DownloadServiceConnection(DownloadService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Object lock = DownloadService.getLock(service);
		// The observer is set and notifyAll runs under the service's own lock, which wakes threads
		// waiting on it. notifyAll outside this block would throw IllegalMonitorStateException.
		synchronized (lock) {
			// The binder must be the main service's LocalBinder; any other binder fails this cast.
			DownloadService.setTaskObserver(service, ((MainService.LocalBinder) binder).getTaskObserver());
			lock.notifyAll();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
