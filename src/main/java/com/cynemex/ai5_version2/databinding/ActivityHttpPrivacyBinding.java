/*
 * Holds the single TextView with ID tvContent, looked up once from the inflated root view.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityHttpPrivacyBinding extends ViewDataBinding {
    public final TextView tvContent;

    public ActivityHttpPrivacyBinding(View root) {
        super(root);
        tvContent = root.findViewById(R.id.tvContent);
    }
}
