/*
 * Text-to-speech init listener held by SpeechMain; it ignores the status and does nothing.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

import com.iflytek.speechcloud.activity.SpeechMain;

public class SpeechMainInitListener implements TextToSpeech.OnInitListener {
    final SpeechMain activity;

    public SpeechMainInitListener(SpeechMain speechMain) {
        this.activity = speechMain;
    }

    @Override
    public void onInit(int status) {
    }
}
