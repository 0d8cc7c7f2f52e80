/*
 * Holds a RecyclerView and an empty-state TextView, each looked up once by ID from the inflated
 * root.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityListBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;
    /**
     * Kept beside the list so callers can switch between the list and the empty text.
     */
    public final TextView tvEmpty;

    public ActivityListBinding(View root) {
        super(root);
        recyclerView = root.findViewById(R.id.recyclerView);
        tvEmpty = root.findViewById(R.id.tvEmpty);
    }
}
