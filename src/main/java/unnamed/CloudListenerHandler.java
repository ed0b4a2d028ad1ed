/*
 * Calls the proxy's current listener on the looper this handler was built with, turning message
 * codes 0 to 5 from CloudListenerProxy into listener calls.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

class CloudListenerHandler extends Handler {
	final CloudListenerProxy owner;

	CloudListenerHandler(CloudListenerProxy cloudListenerProxy, Looper looper) {
		super(looper);
		this.owner = cloudListenerProxy;
	}

	@Override
	public void handleMessage(Message msg) {
		// With no listener the message is dropped, and the switch and the super call are both
		// skipped.
		if (this.owner.listener == null)
			return;
		
		switch (msg.what) {
		case 0:
			this.owner.listener.error((SpeechException) msg.obj);
			break;
		case 1:
			this.owner.listener.volumeChanged(msg.arg1);
			break;
		case 2:
			this.owner.listener.beginOfSpeech();
			break;
		case 3:
			this.owner.listener.endOfSpeech();
			break;
		case 4:
			// An arg1 of 1 means the last result, because CloudListenerProxy.result encodes the
			// boolean that way.
			this.owner.listener.result((ArrayList) msg.obj,
					msg.arg1 == 1);
			break;
		case 5:
			this.owner.listener.stopped();
			break;
		}
		super.handleMessage(msg);
	}
}
