/*
 * Passes RecognizerListener events from a recognition worker to the main thread. Each callback
 * packs its arguments into a Message for CloudListenerHandler, which then calls the wrapped
 * listener. On error, the audio gathered so far may be saved before the error is posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

final class CloudListenerProxy implements RecognizerListener {
	final CloudRecognizer owner;
	RecognizerListener listener = null;
	private Handler handler;

	public CloudListenerProxy(CloudRecognizer owner,
			RecognizerListener listener) {
		this.owner = owner;
		// The handler is bound to the main looper, so listener calls run there whichever thread
		// raises the event.
		this.handler = new CloudListenerHandler(this, Looper.getMainLooper());
		this.listener = listener;
	}

	@Override
	public void beginOfSpeech() {
		AppLog.debug("onBeginOfSpeech");
		Message message = this.handler.obtainMessage(2, 0, 0, null);
		this.handler.sendMessage(message);
	}

	@Override
	public void volumeChanged(int volume) {
		Message message = this.handler.obtainMessage(1, volume, 0, null);
		this.handler.sendMessage(message);
	}

	@Override
	public void error(SpeechException error) {
		// When the worker's settings hold a non-empty "aap" value, the worker's audio queue is
		// written there through FileStore before the error is posted. This casts the worker to
		// RecognitionTask.
		String aap = this.owner.worker
				.getSettings().get("aap");
		if (!TextUtils.isEmpty(aap)) {
			ConcurrentLinkedQueue ap = ((RecognitionTask) this.owner.worker)
					.getAudioQueue();
			FileStore.saveAudio(ap, aap);
		}

		Message message = this.handler.obtainMessage(0, error);
		this.handler.sendMessage(message);
	}

	@Override
	public void result(ArrayList str, boolean bLast) {
		// Message has no boolean field, so the flag travels as arg1: 1 for last, 0 otherwise.
		Message message = this.handler.obtainMessage(4, bLast ? 1 : 0, 0, str);
		this.handler.sendMessage(message);
	}

	@Override
	public void endOfSpeech() {
		Message message = this.handler.obtainMessage(3, 0, 0, null);
		this.handler.sendMessage(message);
	}

	@Override
	public void stopped() {
		Message message = this.handler.obtainMessage(5);
		this.handler.sendMessage(message);
	}
}
