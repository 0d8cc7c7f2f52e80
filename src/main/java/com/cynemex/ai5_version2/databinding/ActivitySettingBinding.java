/*
 * Holds three TextViews of the settings screen, for the user agreement, the privacy policy and the
 * about-me entry. Each is looked up once by ID from the inflated root.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivitySettingBinding extends ViewDataBinding {
    public final TextView tvUserAgreement;
    public final TextView tvPrivacyPolicy;
    public final TextView tvAboutMe;

    public ActivitySettingBinding(View root) {
        super(root);
        tvUserAgreement = root.findViewById(R.id.tvUserAgreement);
        tvPrivacyPolicy = root.findViewById(R.id.tvPrivacyPolicy);
        tvAboutMe = root.findViewById(R.id.tvAboutMe);
    }
}
