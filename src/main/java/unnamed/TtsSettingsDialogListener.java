/*
 * Dialog button handler for SpeechMain. It opens the speech output settings when built with
 * isTtsSetting true, otherwise the input settings, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.iflytek.speechcloud.activity.SpeechMain;

public class TtsSettingsDialogListener implements DialogInterface.OnClickListener {
    final SpeechMain activity;
    final boolean isTtsSetting;

    public TtsSettingsDialogListener(SpeechMain speechMain, boolean isTtsSetting) {
        this.activity = speechMain;
        this.isTtsSetting = isTtsSetting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.isTtsSetting) {
            SpeechSettings.openTtsSettings(this.activity);
        } else {
            SpeechSettings.openInputSettings(this.activity);
        }
    }
}
