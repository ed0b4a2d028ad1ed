/*
 * Adapts RecognizerView to the RecognizerViewBase API. The constructor creates the view, and mode,
 * listener, parameter and flag calls are forwarded to it.
 */
package unnamed;

import android.content.Context;

import com.iflytek.ui.RecognizerView;

public class RecognizerViewWrapper extends RecognizerViewBase implements RecognizerCallback {
    public RecognizerViewWrapper(Context context, String featureID) {
        super(context);
        this.view = new RecognizerView(context, featureID);
    }

    @Override
    public void setMode(int mode) {
        ((RecognizerView) this.view).setMode(mode);
    }

    public void setListener(RecognizerResultListener listener) {
        ((RecognizerView) this.view).setListener(listener);
    }

    public void setParams(String key, String value, String string) {
        ((RecognizerView) this.view).setParams(key, value, string);
    }

    public void setFlags(boolean detect, boolean reject) {
        this.view.setFlags(detect, reject);
    }
}
