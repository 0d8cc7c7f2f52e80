/*
 * Holds a fragment's prompt input, generate text, status text and result image. Each is found once
 * by ID from the inflated root.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class FragmentCreationsBinding extends ViewDataBinding {
    public final EditText etPrompt;
    public final TextView tvGenerate;
    public final TextView tvStatus;
    /**
     * The result is an ImageView, and a missing ID leaves it null.
     */
    public final ImageView ivResult;

    public FragmentCreationsBinding(View root) {
        super(root);
        etPrompt = root.findViewById(R.id.etPrompt);
        tvGenerate = root.findViewById(R.id.tvGenerate);
        tvStatus = root.findViewById(R.id.tvStatus);
        ivResult = root.findViewById(R.id.ivResult);
    }
}
