/*
 * Button handler for the no-update dialog from VersionCheckCallback. The click does nothing
 * itself; the dialog closing quits that callback's looper.
 */
package unnamed;

import android.content.DialogInterface;

class NoUpdateDialogListener implements DialogInterface.OnClickListener {
    final VersionCheckCallback checker;

    NoUpdateDialogListener(VersionCheckCallback versionCheckCallback) {
        this.checker = versionCheckCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
