/*
 * Holds a fragment's views in fields a through c, each looked up once by ID from the inflated
 * root.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.xinkaizhida.qianbizhinecz.R;

public class FragmentNotifyBinding extends ViewDataBinding {
    public final TextView a;
    public final TextView b;
    public final RecyclerView c;

    public FragmentNotifyBinding(View root) {
        super(root);
        // Field a is tvCreate, b is tvAiExpert and c is the RecyclerView rvRoles.
        a = root.findViewById(R.id.tvCreate);
        b = root.findViewById(R.id.tvAiExpert);
        c = root.findViewById(R.id.rvRoles);
    }
}
