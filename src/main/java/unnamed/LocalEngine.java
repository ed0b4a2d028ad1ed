/*
 * Local grammar recognition engine with a lazily created shared instance. startRecognition wraps
 * the caller's listener in a MainThreadListener so events reach the main thread, then starts a
 * GrammarTask as the worker.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * getInstance makes the shared instance; onDestroy releases the local engine and clears it.
 */
public class LocalEngine extends SpeechEngine {
	private static LocalEngine instance = null;

	public static LocalEngine getInstance() {
		// Not synchronized, unlike startRecognition.
		if (instance == null)
			instance = new LocalEngine();
		return instance;
	}

	public synchronized boolean startRecognition(String strGrammar, String args,
			LocalRecognizerListener recognizerListener) {
		MainThreadListener listener = new MainThreadListener(this,
				recognizerListener);
		boolean ret = false;
		// When busy, the error is posted through the main-thread listener and false is returned;
		// the current worker is left as it is.
		if (!isIdle()) {
			listener.error(new SpeechException(19, 30000));
			ret = false;
		}
		else {
			this.worker = new GrammarTask(this.context);
			((GrammarTask)this.worker).start(strGrammar, args, listener);
			// Returns LocalSession.isActive(), read right after the task is started.
			ret = LocalSession.isActive();
		}
		return ret;
	}

	@Override
	protected void onInit() throws UnsupportedEncodingException, SpeechException {
		
		LocalSession.init(this.context, this.settings);
		super.onInit();
	}

	@Override
	protected boolean onDestroy() {
		boolean ret = true;

		if (instance != null) {
			ret = LocalSession.release();
			// If the release fails, the instance stays set and false is returned.
			if (ret)
				instance = null;
		}

		return ret;
	}

	protected LocalEngine() {
		super(null, null);
	}
}
