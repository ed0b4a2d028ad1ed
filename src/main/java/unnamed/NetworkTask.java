/*
 * Runs one network request on a SpeechWorker: login, upload, download or search. Each start method
 * stores its inputs and the request type, then calls startWork. On each doWork pass the first step
 * moves init to start, and the request runs on a pass made in start. It hands the returned bytes
 * to onAudio and requests exit. On exit, markExited reports lastError unless a stop was requested.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class NetworkTask extends SpeechWorker {

	/**
	 * Only search reads this; an empty keyword makes search fail.
	 */
	private String keyword = "";
	private RequestType requestType = RequestType.upload;

	private byte[] uploadData = null;
	private String uploadKey = "";

	private String userName = "";
	private String password = "";

	private ServiceClient client = new ServiceClient();

	/**
	 * If this is null, results and errors are dropped.
	 */
	private SpeechListener callback = null;

	public NetworkTask(Context context) {
		super(context);
	}

	public void startLogin(SpeechListener callback, String user,
			String password, SpeechParams settings) {
		this.userName = user;
		this.password = password;
		this.callback = callback;

		this.requestType = RequestType.login;

		// Upload does not set settings, so it uses whatever the worker already holds.
		super.setSettings(settings);
		startWork();
	}

	public void startUpload(SpeechListener callback, String key,
			String name, byte[] data) {

		this.callback = callback;
		addParams(name);

		this.uploadKey = key;
		this.uploadData = data;

		this.requestType = RequestType.upload;
		startWork();
	}
	@Override
	protected void doWork() throws UnsupportedEncodingException,
			InterruptedException, SpeechException {

		if (status == WorkerStatus.init) {
			setStatus(WorkerStatus.start);
		} else if (status == WorkerStatus.start) {

			byte[] ret = null;

			if (this.requestType == RequestType.login) {
				ServiceClient
				.login(context, this.userName, this.password,
					super.getSettings());
			} else if (this.requestType == RequestType.upload) {

				// Null or empty data fails with SpeechException(13, 30000) before any network
				// call.
				if (this.uploadData != null && this.uploadData.length > 0)
					ret = (client.upload(context, uploadKey, uploadData, super
							.getSettings()));
				else
					throw new SpeechException(13,
							30000);
			} else if (this.requestType == RequestType.download) {

				ret = (client.download(context,
						super.getSettings()));

			} else if (this.requestType == RequestType.search) {

				if (!TextUtils.isEmpty(keyword)) {

					ret = (client.search(context,
							super.getSettings(), keyword));

				} else
					throw new SpeechException(13,
							30000);
			}

			// Login returns no bytes, so the null check and onAudio are skipped for it.
			if (requestType != RequestType.login){

				if (ret == null)
					throw new SpeechException(5, 30000);

				if (this.callback != null) {
					callback.onAudio(ret);
				}
			}
			requestExit();
		}
		
		// The base doWork runs after every branch, including the init step.
		super.doWork();
	}

	@Override
	protected void markExited() {
		super.markExited();

		// Runs on every exit not caused by a stop request, passing lastError as the base class
		// left it.
		if (callback != null && !this.stopRequested)
			this.callback.onError(lastError);
	}
}
