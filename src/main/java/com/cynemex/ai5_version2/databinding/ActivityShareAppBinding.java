package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

/**
 * Holds the share screen's app name text and share text, each found once by ID in the root.
 */
public class ActivityShareAppBinding extends ViewDataBinding {
    public final TextView tvAppName;
    public final TextView tvShare;

    public ActivityShareAppBinding(View root) {
        super(root);
        tvAppName = root.findViewById(R.id.tvAppName);
        tvShare = root.findViewById(R.id.tvShare);
    }
}
