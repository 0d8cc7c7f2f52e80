/*
 * Holds the register screen's views, each found once by ID from the inflated root. They are user
 * name, password and repeat-password inputs, a row with phone and code inputs and a send text, and
 * the register text.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityRegisterBinding extends ViewDataBinding {
    public final EditText etUserName;
    public final EditText etPassword;
    public final EditText etPasswordAgain;
    /**
     * llSms is the LinearLayout with that ID. It sits beside etPhone, etSmsCode and tvSendSms,
     * which are found from the root rather than from inside this row.
     */
    public final LinearLayout llSms;
    public final EditText etPhone;
    public final EditText etSmsCode;
    public final TextView tvSendSms;
    public final TextView tvRegister;

    public ActivityRegisterBinding(View root) {
        super(root);
        etUserName = root.findViewById(R.id.etUserName);
        etPassword = root.findViewById(R.id.etPassword);
        etPasswordAgain = root.findViewById(R.id.etPasswordAgain);
        llSms = root.findViewById(R.id.llSms);
        etPhone = root.findViewById(R.id.etPhone);
        etSmsCode = root.findViewById(R.id.etSmsCode);
        tvSendSms = root.findViewById(R.id.tvSendSms);
        tvRegister = root.findViewById(R.id.tvRegister);
    }
}
