/*
 * Holds the password reset screen's user name input, its old and new password inputs and the
 * confirm text. Each is found once by ID in the inflated root.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityResetPasswordBinding extends ViewDataBinding {
    public final EditText etUserName;
    public final EditText etOldPassword;
    /**
     * The old and new password fields are both EditTexts, so swapping their IDs would compile and
     * still bind the wrong inputs.
     */
    public final EditText etNewPassword;
    public final TextView tvConfirm;

    public ActivityResetPasswordBinding(View root) {
        super(root);
        etUserName = root.findViewById(R.id.etUserName);
        etOldPassword = root.findViewById(R.id.etOldPassword);
        etNewPassword = root.findViewById(R.id.etNewPassword);
        tvConfirm = root.findViewById(R.id.tvConfirm);
    }
}
