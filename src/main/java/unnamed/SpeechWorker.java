/*
 * Base worker whose loop runs doWork repeatedly, on its own thread or the caller's, until stopped.
 * Status moves through WorkerStatus under the object's lock, and statusTime records the last
 * change. stop raises stopRequested and moves a started worker to exiting, which ends the loop;
 * the runner then marks it exited. loadSettings reads the settings before the loop starts.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;

public class SpeechWorker {
	protected boolean partialEnabled;
	protected SpeechException lastError;
	protected Context context;
	protected int maxRunTime;
	private SpeechParams settings;
	private Runnable workerTask;
	protected volatile boolean stopRequested;
	protected volatile WorkerStatus status;
	protected long statusTime;
	protected int idleTimeout;

	public SpeechWorker(Context context) {
		this.partialEnabled = true;
		this.maxRunTime = 30000;
		this.lastError = null;
		this.context = null;
		this.settings = new SpeechParams();
		this.workerTask = new WorkerRunnable(this);
		this.stopRequested = false;
		this.status = WorkerStatus.idle;
		this.statusTime = 0L;
		this.idleTimeout = 20000;
		this.context = context;
		this.stopRequested = false;

	}

	public static void checkTimeout(long startTime, int timeout)
			throws SpeechException {
		// Elapsed time comes from elapsedRealtime, so wall-clock changes do not affect it. Started
		// at 1000 and now 22001 with timeout 20000 gives 21001, which throws; exactly 20000 does
		// not.
		long curTime = SystemClock.elapsedRealtime() - startTime;
		if (curTime > timeout) {
			throw new SpeechException(2, 30000);

		}

	}

	public void stop() {
		this.stopRequested = true;
		requestExit();
	}

	protected synchronized void setStatus(WorkerStatus newStatus) {
		// once exiting, only the move to exited is accepted
		if ((this.status == WorkerStatus.exited)
				|| ((this.status == WorkerStatus.exiting) && (newStatus != WorkerStatus.exited))) {
			return;
		}
		AppLog.log("setStatus success=" + newStatus);
		this.status = newStatus;
		this.statusTime = SystemClock.elapsedRealtime();

	}

	protected void setSettings(SpeechParams newSettings) {
		this.settings = newSettings.copy();

	}

	protected void addParams(String params) {
		this.settings.add(params, ConfigSection.DEFAULT);
	}

	protected void loadSettings() {
		this.idleTimeout = this.settings.getInt("timeout", this.idleTimeout);
		// Defaults to false when "plr" is absent, replacing the true set in the constructor.
		this.partialEnabled = this.settings.getBoolean("plr", false);
	}

	protected void doWork() throws UnsupportedEncodingException,
			InterruptedException, SpeechException {
	}

	protected void markExited() {
		setStatus(WorkerStatus.exited);
	}

	protected synchronized void requestExit() {
		// A worker still idle stays idle; only a started worker moves to exiting.
		if (this.status != WorkerStatus.idle)
			setStatus(WorkerStatus.exiting);
	}

	protected synchronized WorkerStatus getStatus() {
		return this.status;
	}

	protected String describe() {
		return getClass().toString();
	}

	public SpeechParams getSettings() {
		return this.settings;
	}

	protected void startWork() {
		setStatus(WorkerStatus.init);
		// With "crt" false, doWork runs on the calling thread and startWork blocks until the loop
		// ends.
		if (this.settings.getBoolean("crt", true)) {
			Thread thread = new Thread(this.workerTask);
			thread.start();
		} else {
			this.workerTask.run();
		}

	}

}
