/*
 * Cloud speech recognizer kept as one static instance. start and startWithAudio each create a
 * worker under the shared lock and connect it to the caller's listener through a
 * CloudListenerProxy. stopListening, cancel and getAudioQueue act on that worker under the same
 * lock. onInit sets up the ISR session before the base init, and onDestroy releases that session
 * and clears the instance.
 */
package unnamed;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CloudRecognizer extends Recognizer {
	/**
	 * getOrCreate sets this, and onDestroy clears it only after releaseIsr returns true.
	 */
	private static CloudRecognizer instance = null;

	protected CloudRecognizer(Context context, String appId) {
		super(context, appId);

	}

	public static Recognizer getOrCreate(Context context,
			String appId) {
		// Later calls return the first instance and ignore their context and appId. This method is
		// not synchronized.
		if (instance == null) {
			instance = new CloudRecognizer(context, appId);
		}
		return instance;
	}

	public static CloudRecognizer peekInstance() {
		return instance;
	}

	@Override
	public void volumeChanged(int volume) {
		// The volume is stored in RecordState, which getState reads back.
		RecordState.set(volume);
	}

	@Override
	public void start(RecognizerListener listener, String engine,
			String params, String grammar) {
		synchronized (this.lock) {
			// When busy, the caller gets error type 19 through a fresh proxy, so the error still
			// arrives on the main thread. SpeechException turns code 30000 into 20019. The running
			// worker is left as it is.
			if (!isIdle()) {
				SpeechException se = new SpeechException(19, 30000);
				CloudListenerProxy proxy = new CloudListenerProxy(this, listener);
				proxy.error(se);
				return;
			}

			this.worker = new RecognitionTask(this.context);

			((RecognitionTask) this.worker).start(engine, params, grammar, new CloudListenerProxy(
					this, listener));
		}
	}

	@Override
	public void startWithAudio(RecognizerListener listener,
			ConcurrentLinkedQueue audioQueue, String engine,
			String params, String grammar) {
		synchronized (this.lock) {
			if (!isIdle()) {
				SpeechException se = new SpeechException(19, 30000);
				CloudListenerProxy proxy = new CloudListenerProxy(this, listener);
				proxy.error(se);
				return;
			}

			// The supplied queue is handed to a RecordStopTask. The next line casts it to
			// RecognitionTask, so it must be that type.
			this.worker = new RecordStopTask(audioQueue, this.context);
			((RecognitionTask) this.worker).start(engine, params, grammar,
					new CloudListenerProxy(this, listener));
		}
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	protected void onInit() throws UnsupportedEncodingException, SpeechException {
		// The ISR session is set up with this recognizer's settings before the base initialization
		// runs.
		IsrSession.initIsr(this.context, this.settings);
		super.onInit();
	}

	@Override
	protected boolean onDestroy() {
		boolean ret = true;

		if (instance != null) {
			ret = IsrSession.releaseIsr();
			// If the release fails, the instance stays set and false is returned.
			if (ret)
				instance = null;
		}

		return ret;
	}

	@Override
	public void stopListening() {
		synchronized (this.lock) {
			// A null worker means nothing has been started yet. The stop event is recorded only
			// when a worker exists.
			if (this.worker != null){
				((RecognitionTask) this.worker).stop();
				EventStats.getInstance("asr").onEvent("asr.stop");
			}
		}
	}

	@Override
	public void cancel() {
		synchronized (this.lock) {
			if (this.worker != null)
				((RecognitionTask) this.worker).cancel();
		}
	}

	@Override
	public int getState() {
		return RecordState.get();
	}

	public ConcurrentLinkedQueue getAudioQueue() {
		synchronized (this.lock) {
			// Returns null before the first start.
			return this.worker != null ? ((RecognitionTask) this.worker)
					.getAudioQueue() : null;
		}
	}

}
