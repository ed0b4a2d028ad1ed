/*
 * Passes LocalRecognizerListener events to the main thread. Each method posts a message with a
 * code: 1 for error, 2 for begin, 3 for result and 4 for end. MainThreadHandler delivers them.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

class MainThreadListener implements LocalRecognizerListener {
	LocalRecognizerListener listener = null;

	final LocalEngine owner;
	/**
	 * Holds the total from the latest result call, because the message's two int args already
	 * carry index and totalIndex.
	 */
	int count = 0;
	private Handler handler;

	public MainThreadListener(LocalEngine enging,
			LocalRecognizerListener listener) {
		this.owner = enging;

		this.handler = new MainThreadHandler(this, Looper.getMainLooper());
		this.listener = listener;
	}

	@Override
	public void beginOfSpeech() {
		Message.obtain(this.handler, 2, 0, 0).sendToTarget();
	}

	@Override
	public void error(SpeechException speechException) {
		Message.obtain(this.handler, 1, speechException).sendToTarget();
	}

	@Override
	public void result(ArrayList results, int total, int index, int totalIndex) {
		// Set before posting so the handler can read it.
		this.count = total;
		Message.obtain(this.handler, 3, index, totalIndex, results)
				.sendToTarget();
	}

	@Override
	public void endOfSpeech() {
		Message.obtain(this.handler, 4, null).sendToTarget();
	}
}
