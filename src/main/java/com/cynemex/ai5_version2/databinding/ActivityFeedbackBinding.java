/*
 * Holds the feedback screen's label, content and contact inputs and the commit text. Each is found
 * once by ID in the inflated root.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityFeedbackBinding extends ViewDataBinding {
    public final TextView tvLabel;
    public final EditText etContent;
    public final EditText etContact;
    /**
     * The commit control is a TextView, not a Button, and a missing ID leaves it null.
     */
    public final TextView tvCommit;

    public ActivityFeedbackBinding(View root) {
        super(root);
        tvLabel = root.findViewById(R.id.tvLabel);
        etContent = root.findViewById(R.id.etContent);
        etContact = root.findViewById(R.id.etContact);
        tvCommit = root.findViewById(R.id.tvCommit);
    }
}
