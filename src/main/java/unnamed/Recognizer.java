package unnamed;

import android.content.Context;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Speech recognizer; create and getInstance both return the single shared CloudRecognizer.
 */
public abstract class Recognizer  extends SpeechEngine implements RecognizerCallback{
	protected Recognizer(Context context, String appId) {
		super(context, appId);
	}
	public abstract void start(RecognizerListener listener, String engine,
			String params, String grammar);

	public abstract void stopListening();

	/**
	 * Ends the running recognition; nothing more is reported.
	 */
	public abstract void cancel();

	/**
	 * The ms between microphone reads of the next recognitions.
	 */
	public void setRecordInterval(int interval) {
		RecognitionTask.recordInterval = interval;
	}

	public abstract int getState();

	public abstract void startWithAudio(RecognizerListener listener,
			ConcurrentLinkedQueue audioQueue, String engine,
			String params, String grammar);

	public static Recognizer create(Context context, String appId) {
		return CloudRecognizer
				.getOrCreate(context, appId);
	}

	/**
	 * Returns the shared instance without creating it, so this is null before create is called.
	 */
	public static Recognizer getInstance() {
		return CloudRecognizer.peekInstance();
	}

}
