/*
 * Logs a click event, then flips a panel through RecognizerView's static accessors.
 */
package unnamed;

import android.view.View;

import com.iflytek.ui.RecognizerView;

// 切换“更多”面板的显示
public class MoreToggleClickListener implements View.OnClickListener {
    final RecognizerView view;

    public MoreToggleClickListener(RecognizerView recognizerView) {
        this.view = recognizerView;
    }

    @Override
    public void onClick(View v) {
        EventStats.getInstance("asr").onEvent("asr.more");
        // Visibility 0 is View.VISIBLE, so a shown panel is hidden and a hidden or gone panel is
        // shown.
        RecognizerView.setMoreVisible(this.view, RecognizerView.getMorePanel(this.view).getVisibility() != 0);
    }
}
