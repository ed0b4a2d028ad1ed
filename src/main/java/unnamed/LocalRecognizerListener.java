/*
 * Callbacks for local recognition. The result call carries a result list along with a total, an
 * index and a total index.
 */
package unnamed;

import java.util.ArrayList;

public interface LocalRecognizerListener {

	public abstract void beginOfSpeech();
	
	public abstract void error(SpeechException speechException);


	public abstract void result(ArrayList results, int total, int index,
			int totalIndex);

	public abstract void endOfSpeech();
}
