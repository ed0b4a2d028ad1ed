/*
 * Cancels the pending request of a VersionChecker when the dialog this listener is attached to is
 * dismissed, so closing that dialog aborts the check.
 */
package unnamed;

import android.content.DialogInterface;

import com.iflytek.speechcloud.activity.SpeechVersion;

public class VersionDismissListener implements DialogInterface.OnDismissListener {
    final SpeechVersion activity;
    final VersionChecker checker;

    public VersionDismissListener(SpeechVersion speechVersion, VersionChecker checker) {
        this.activity = speechVersion;
        this.checker = checker;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.checker.getRequest().cancel();
    }
}
