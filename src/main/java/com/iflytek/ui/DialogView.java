package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

/**
 * Base of the views shown in a dialog: it knows its dialog, whether errors are shown and whether
 * the dialog closes on a result.
 */
public abstract class DialogView extends LinearLayout {
	/**
	 * Null until onShow, so before then dismiss does nothing and isShowing is false.
	 */
	protected Dialog dialog = null;
	protected boolean showError = true;
	protected boolean closeOnResult = true;

	public DialogView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Both flags default to true.
	 */
	public void setFlags(boolean showError, boolean closeOnResult) {
		this.showError = showError;
		this.closeOnResult = closeOnResult;
	}

	/**
	 * Called when the dialog holding this view is shown.
	 */
	public void onShow(Dialog dialog) {
		this.dialog = dialog;
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Called when a session ended well: the dialog closes if it is to close on a result.
	 */
	public void onSessionEnd() {
		// With closeOnResult false, the dialog stays open after a result.
		if (closeOnResult)
			dismiss();
	}

	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}
}
