/*
 * Player listener tied to a RecognizerView. Only the result and stop callbacks act; the rest are
 * empty.
 */
package unnamed;

import com.iflytek.ui.RecognizerView;

// 播放结束或出错时重新启用播放按钮
public class RecognizerButtonListener implements PlayerListener {
    final RecognizerView view;

    public RecognizerButtonListener(RecognizerView recognizerView) {
        this.view = recognizerView;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onProgress(int cur, int total, int percent) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResult(SpeechException e) {
        // Any result, including an error or null, re-enables the button.
        RecognizerView.getPlayButton(this.view).setEnabled(true);
    }

    @Override
    public void onStop() {
        RecognizerView.getPlayButton(this.view).setEnabled(true);
    }
}
