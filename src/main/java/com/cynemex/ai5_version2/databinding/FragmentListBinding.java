/*
 * Holds a fragment's title text and a RecyclerView, each looked up once by ID from the inflated
 * root.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class FragmentListBinding extends ViewDataBinding {
    public final TextView tvTitle;
    /**
     * Callers must still attach a layout manager and an adapter to this list.
     */
    public final RecyclerView recyclerView;

    public FragmentListBinding(View root) {
        super(root);
        tvTitle = root.findViewById(R.id.tvTitle);
        recyclerView = root.findViewById(R.id.recyclerView);
    }
}
