/*
 * Moves listener callbacks from whatever thread raises them onto the main thread. Each call
 * becomes a Message for SpeechEventHandler: what 0 for events (type in arg1, bundle in obj), 1 for
 * audio and 2 for errors. The handler then forwards it to the wrapped listener.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SpeechEventDispatcher implements SpeechListener {
    final SpeechEngine engine;
    SpeechListener listener;
    private Handler handler;

    public SpeechEventDispatcher(SpeechEngine speechEngine,
            SpeechListener speechListener) {
        this.engine = speechEngine;
        this.listener = null;
        this.handler = new SpeechEventHandler(this, Looper.getMainLooper());
        this.listener = speechListener;
    }

    @Override
    public void onAudio(byte[] audio) {
        Message message = this.handler
                .obtainMessage(1, audio);
        this.handler.sendMessage(message);
    }

    @Override
    public void onError(SpeechException exception) {
        Message message = this.handler.obtainMessage(2,
                exception);
        this.handler.sendMessage(message);
    }

    @Override
    public void onEvent(int eventType, Bundle bundle) {
        Message message = this.handler.obtainMessage(0, eventType, 0,
                bundle);
        this.handler.sendMessage(message);
    }
}
