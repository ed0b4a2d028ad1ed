/*
 * Uploads a byte array with an account and password through a NetworkTask kept as the worker, and
 * reports progress through a SpeechEventDispatcher wrapping the listener.
 */
package unnamed;

import android.content.Context;

public class AudioUploader extends SpeechEngine {

	public AudioUploader() {
		super(null, null);
	}

	@Override
	protected boolean onDestroy() {
		return true;
	}

	public void upload(Context context, SpeechListener listener,
			String account, String password, byte[] data) {
		worker = new NetworkTask(context);
		((NetworkTask) worker).startUpload(
				new SpeechEventDispatcher(this, listener), account, password,
				data);
	}

}
