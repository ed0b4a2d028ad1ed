/*
 * Text-to-speech init listener that calls SpeechUseSet.refreshCompose once the engine reports
 * success.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

import com.iflytek.speechcloud.activity.SpeechUseSet;

public class SpeechUseSetInitListener implements TextToSpeech.OnInitListener {
    final SpeechUseSet activity;

    public SpeechUseSetInitListener(SpeechUseSet speechUseSet) {
        this.activity = speechUseSet;
    }

    @Override
    public void onInit(int status) {
        // 0 is TextToSpeech.SUCCESS; any other status leaves the screen unchanged.
        if (status == 0) {
            SpeechUseSet.refreshCompose(this.activity);
        }
    }
}
