/*
 * Callbacks from cloud recognition. The bLast flag in result marks the last result.
 */
package unnamed;

import java.util.ArrayList;

public interface RecognizerListener {
	
	void beginOfSpeech();
	
	void volumeChanged(int volume);
	
	void error(SpeechException error);

	void result(ArrayList str, boolean bLast);

	void endOfSpeech();

	void stopped();
}
