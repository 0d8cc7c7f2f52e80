// Stand-in for com.mylhyl:circleDialog's BaseCircleDialog (not served): a dialog fragment the app can dismiss.
package com.mylhyl.circledialog;

import androidx.fragment.app.DialogFragment;

public class BaseCircleDialog extends DialogFragment {

    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
