/*
 * Starts a recognition under the "asr" key and engine with the grammar passed as the grammar id,
 * and adapts RecognitionTask's callbacks to a LocalRecognizerListener.
 */
package unnamed;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Recognition restricted to a grammar's phrases ("a|b|c"), on the local engine; a phrase outside
 * the grammar ends in the no-match error.
 */
public class GrammarTask extends RecognitionTask {
	public GrammarTask(Context context) {
		super(context);
		this.sessionKey = "asr";
	}

	public void start(String grammar, String args, final LocalRecognizerListener listener) {
		start("asr", args, grammar, new RecognizerListener() {
			private SpeechException noMatch = null;

			public void beginOfSpeech() {
				listener.beginOfSpeech();
			}

			public void volumeChanged(int volume) {
			}

			// Relies on the error call RecognitionTask makes when it exits: with no other error,
			// the stored no-match error is reported.
			public void error(SpeechException error) {
				listener.error(error != null ? error : noMatch);
			}

			public void result(ArrayList results, boolean last) {
				// An empty last result is held back as no-match; every other result is forwarded
				// with the fixed arguments 1, 0, 1.
				if (results.isEmpty() && last)
					noMatch = new SpeechException(10, 30000);
				else
					listener.result(results, 1, 0, 1);
			}

			public void endOfSpeech() {
				listener.endOfSpeech();
			}

			public void stopped() {
			}
		});
	}

	@Override
	void initEngine() throws UnsupportedEncodingException, SpeechException {
		// Uses the local engine instead of the cloud one; LocalSession initializes it only once.
		LocalSession.init(context, getSettings());
	}
}
