/*
 * Click handler on a RecognizerView: it opens network settings, reattaches itself to the
 * net-settings button, clicks the action button and then logs the event.
 */
package unnamed;

import android.view.View;

import com.iflytek.ui.RecognizerView;

public class NetSettingsClickListener implements View.OnClickListener {
    final RecognizerView view;

    public NetSettingsClickListener(RecognizerView recognizerView) {
        this.view = recognizerView;
    }

    @Override
    public void onClick(View v) {
        RecognizerView.openNetSettings(this.view);
        RecognizerView.getNetSetButton(this.view).setOnClickListener(this);
        RecognizerView.getActionButton(this.view).performClick();
        EventStats.getInstance("asr").onEvent("netset");

    }
}
