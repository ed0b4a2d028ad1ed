/*
 * Handles the result of a version check for SpeechVersion. It closes the progress dialog, then
 * shows a network-error dialog or a no-update dialog, or opens DownloadInfoActivity with the
 * update's title, content and URL. Dialogs are shown on the calling thread by giving it a Looper
 * that runs until the dialog is dismissed, when onDismiss quits it. The check time is stored only
 * after a successful response.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.business.download.DownloadInfoActivity;
import com.iflytek.speechcloud.R;
import com.iflytek.speechcloud.activity.SpeechVersion;

public class VersionCheckCallback implements DownloadResultCallback, DialogInterface.OnDismissListener {
    final SpeechVersion activity;

    public VersionCheckCallback(SpeechVersion speechVersion) {
        this.activity = speechVersion;
    }

    @Override
    public void onResult(int ret, Response response, long size, int errorNo) {
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        // Any nonzero ret counts as failure; size and errorNo are not read.
        if (ret != 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
            dialog.setTitle(this.activity.getString(R.string.main_version));
            dialog.setMessage(this.activity.getString(R.string.net_err_dialog_content));
            dialog.setPositiveButton(this.activity.getString(R.string.dialog_confirm_button), new NetErrorDialogListener(this));
            dialog.setOnDismissListener(this);
            // Looper.prepare and loop let the dialog show from the check's own thread. loop() blocks
            // this thread until the dialog is dismissed.
            Looper.prepare();
            dialog.show();
            Looper.loop();
            return;
        }
        // The response is cast only after ret == 0, since on failure it may not be an UpdateInfo.
        UpdateInfo updateInfo = (UpdateInfo) response;
        // Saved before the status check, so both the no-update path and the update path record the
        // time.
        SpeechPrefs.setLong(this.activity, "last_version_check_time", System.currentTimeMillis());
        String updateTitle = updateInfo.getTitle();
        String updateContent = updateInfo.getContent();
        String downloadURL = updateInfo.getDownloadUrl();
        // Any status other than NoNeed goes on to the download screen.
        if (updateInfo.getUpdateStatus() == UpdateStatus.NoNeed) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
            dialog.setTitle(this.activity.getString(R.string.main_version));
            dialog.setMessage(this.activity.getString(R.string.no_update_dialog_content));
            dialog.setPositiveButton(this.activity.getString(R.string.dialog_confirm_button), new NoUpdateDialogListener(this));
            dialog.setOnDismissListener(this);
            // This must run on a thread without a looper, since prepare throws otherwise and the
            // main thread already has one.
            Looper.prepare();
            dialog.show();
            Looper.loop();
            return;
        }
        // Reached only for a successful response whose status is not NoNeed.
        Intent intent = new Intent(this.activity, DownloadInfoActivity.class);
        intent.putExtra("IS_SHOW_ALERT_FLAG", true);
        intent.putExtra("update_title", updateTitle);
        intent.putExtra("update_content", updateContent);
        intent.putExtra("update_url", downloadURL);
        this.activity.startActivity(intent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dialog ran on this thread's own looper, which ends with it.
        Looper.myLooper().quit();
    }
}
