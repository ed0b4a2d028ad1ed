/*
 * Bridges recognition events to a RecognizerView through its static accessors. Errors and partial
 * results pass on to the view's own result listener when one is set.
 */
package unnamed;

import com.iflytek.ui.RecognizerView;

import java.util.ArrayList;

// 识别过程回调，更新 RecognizerView 并转发给其监听器
public class RecognizerViewListener implements RecognizerListener {
    final RecognizerView view;

    public RecognizerViewListener(RecognizerView recognizerView) {
        this.view = recognizerView;
    }

    @Override
    public void beginOfSpeech() {
        // The start of speech updates the view only while its state is 1.
        if (RecognizerView.getState(this.view) == 1) {
            RecognizerView.onSpeechBegin(this.view);
        }
    }

    @Override
    public void stopped() {
    }

    @Override
    public void volumeChanged(int vol) {
        // Raw volume is quartered, so 13 becomes 3.
        vol /= 4;
        // 音量为 0 时随机显示一点波动
        if (vol == 0 && RandomUtil.randomInt(0, 7) < 2) {
            vol = 1;
        }
        RecognizerView.getVolumeIndicator(this.view).meter.setVolume(vol);
    }

    @Override
    public void error(SpeechException e) {
        // A null exception, or an error once the view is no longer active, resets the view instead
        // of showing the error.
        if (e == null || !RecognizerView.isActive(this.view)) {
            this.view.reset();
        } else {
            RecognizerView.showError(this.view, e);
        }
        if (RecognizerView.getListener(this.view) != null) {
            RecognizerView.getListener(this.view).onResult(e);
        }
        // Only the null case ends the session here.
        if (e == null)
            this.view.onSessionEnd();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void result(ArrayList texts, boolean isLast) {
        if (RecognizerView.getListener(this.view) != null) {
            RecognizerView.getListener(this.view).onPartialResults(texts, isLast);
        }
    }

    @Override
    public void endOfSpeech() {
        RecognizerView.onSpeechEnd(this.view);
    }
}
