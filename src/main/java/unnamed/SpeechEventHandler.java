/*
 * Delivers the dispatcher's messages on the given looper by calling the listener method that
 * matches msg.what. Messages are dropped while the dispatcher's listener is null, and unknown
 * codes are only logged.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SpeechEventHandler extends Handler {
	final SpeechEventDispatcher owner;

	SpeechEventHandler(SpeechEventDispatcher event, Looper lis) {
		super(lis);
		this.owner = event;
	}

	@Override
	public void handleMessage(Message msg) {
		if (owner.listener == null) {
			return;
		}
		AppLog.log("SpeechListener onMsg = " + msg.what);
		switch (msg.what) {
		case 0:
			owner.listener.onEvent(msg.arg1, (Bundle) msg.obj);
			break;
		case 1:
			owner.listener.onAudio((byte[]) msg.obj);
			break;
		case 2:
			owner.listener
					.onError((SpeechException) msg.obj);
		}
		super.handleMessage(msg);

	}
}
