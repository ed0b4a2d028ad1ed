/*
 * Button handler for the network-error dialog built by VersionCheckCallback. The click does
 * nothing itself, and the closing dialog triggers that callback's dismiss listener.
 */
package unnamed;

import android.content.DialogInterface;

class NetErrorDialogListener implements DialogInterface.OnClickListener {
    final VersionCheckCallback checker;

    NetErrorDialogListener(VersionCheckCallback versionCheckCallback) {
        this.checker = versionCheckCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
