/*
 * Delivers SpeechPlayer events to its PlayerListener on the looper the handler is built with.
 * Messages carry their kind in what; results and stops end the session by clearing the owner's
 * listener, so any later message for that session is dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayerHandler extends Handler {
    final SpeechPlayer owner;

    PlayerHandler(SpeechPlayer owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Every case null-checks the listener because results or stops may already have
            // cleared it.
            case 1:
                if (this.owner.listener != null)
                    this.owner.listener.onStart();
                break;
            case 2:
                if (this.owner.listener != null)
                    this.owner.listener.onPause();
                break;
            case 3:
                // arg1 and arg2 come from the sender; the third value is read from the owner's
                // shared progress field at delivery time.
                if (this.owner.listener != null)
                    this.owner.listener.onProgress(msg.arg1, msg.arg2, this.owner.progress);
                break;
            case 0:
                if (this.owner.listener != null) {
                    // msg.obj must be a SpeechException or null, or the cast throws.
                    this.owner.listener.onResult((SpeechException) msg.obj);
                    this.owner.listener = null;
                }
                break;
            case 4:
                if (this.owner.listener != null) {
                    this.owner.listener.onStop();
                    this.owner.listener = null;
                }
                break;
            default:
                break;
        }
    }
}
