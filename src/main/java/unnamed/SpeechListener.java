/*
 * Callbacks for an event type with a bundle, an error, and raw audio bytes.
 */
package unnamed;

import android.os.Bundle;

public interface SpeechListener {
	void onEvent(int eventType, Bundle bundle);
	void onError(SpeechException error);
	void onAudio(byte[] audio);
}
