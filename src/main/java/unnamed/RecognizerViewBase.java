/*
 * Puts view into a new untitled Dialog on each show, then lets the view react through onShow. view
 * must be set before show, which uses it without a check.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.iflytek.ui.DialogView;

/**
 * Shows a dialog view in a Dialog.
 */
public class RecognizerViewBase {
	protected Context context;
	protected DialogView view;
	private DialogInterface.OnDismissListener dismissListener = null;

	public RecognizerViewBase(Context context) {
		this.context = context;
	}

	public void show() {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// setOnDismissListener must come before show; a later call does not reach a dialog already
		// shown.
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
		view.onShow(dialog);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
	}

	public void setMode(int mode) {
	}

	public void volumeChanged(int volume) {
	}
}
