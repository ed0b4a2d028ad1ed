/*
 * Receives a final outcome as a possibly null exception, plus partial text lists.
 */
package unnamed;

import java.util.ArrayList;

public interface RecognizerResultListener {
    void onResult(SpeechException result);

    void onPartialResults(ArrayList texts, boolean isLast);
}
