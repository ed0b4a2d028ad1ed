/*
 * Runs on the looper given by MainThreadListener and turns message codes 1 to 4 into calls on that
 * listener's wrapped listener. Each call is skipped when the wrapped listener is null.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

class MainThreadHandler extends Handler {
	final MainThreadListener owner;

	MainThreadHandler(MainThreadListener outerMain, Looper looper) {
		super(looper);
		this.owner = outerMain;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (owner.listener != null)
				owner.listener
						.error((SpeechException) msg.obj);
			break;
		case 2:
			if (owner.listener != null)
				owner.listener.beginOfSpeech();
			break;
		case 3:
			// The total is not in the message. It is read from owner.count, which
			// MainThreadListener.result sets before posting.
			ArrayList results = (ArrayList) msg.obj;
			if (owner.listener != null)
				owner.listener.result(results, owner.count,
						msg.arg1, msg.arg2);
			break;
		case 4:
			if (owner.listener != null)
				owner.listener.endOfSpeech();
			break;
		}
	}
}
