/*
 * Click handler that prepares an UploadView upload, hides its drawer panel (8 is View.GONE),
 * collapses the view and then clicks its command button.
 */
package unnamed;

import android.view.View;

import com.iflytek.ui.UploadView;

public class UploadViewClickListener implements View.OnClickListener {
    final UploadView view;

    public UploadViewClickListener(UploadView uploadView) {
        this.view = uploadView;
    }

    @Override
    public void onClick(View v) {
        UploadView.prepareUpload(this.view);
        UploadView.getDrawerPanel(this.view).setVisibility(8);
        this.view.setExpanded(false);
        UploadView.getCommandButton(this.view).performClick();
    }
}
