/*
 * Holds the login screen's views, each looked up once by ID from the inflated root. They are a
 * welcome text, user name and password inputs, register and forgot-password texts, an agreement
 * check image and three agreement texts.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityLoginDaohang19Binding extends ViewDataBinding {
    public final TextView tvWelcome;
    public final EditText etUserName;
    public final EditText etPassword;
    public final TextView tvRegister;
    public final TextView tvForgetPassword;
    /**
     * The check mark is an ImageView, so its checked state is not kept by the view itself and must
     * be tracked by the caller.
     */
    public final ImageView ivCheck;
    public final TextView tvAgree;
    public final TextView tvUserAgreement;
    public final TextView tvPrivacyPolicy;

    public ActivityLoginDaohang19Binding(View root) {
        super(root);
        // Field names match the layout IDs exactly. A missing ID leaves its field null.
        tvWelcome = root.findViewById(R.id.tvWelcome);
        etUserName = root.findViewById(R.id.etUserName);
        etPassword = root.findViewById(R.id.etPassword);
        tvRegister = root.findViewById(R.id.tvRegister);
        tvForgetPassword = root.findViewById(R.id.tvForgetPassword);
        ivCheck = root.findViewById(R.id.ivCheck);
        tvAgree = root.findViewById(R.id.tvAgree);
        tvUserAgreement = root.findViewById(R.id.tvUserAgreement);
        tvPrivacyPolicy = root.findViewById(R.id.tvPrivacyPolicy);
    }
}
