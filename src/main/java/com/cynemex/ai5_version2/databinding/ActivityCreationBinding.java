/*
 * Holds the creation screen's views: title text, a close image, a right bar image, the list, a
 * confirm text and an ad container. Each is looked up once by ID from the inflated root.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityCreationBinding extends ViewDataBinding {
    public final TextView titleText;
    public final ImageView finishImage;
    /**
     * Field names here match the layout IDs one to one. An ID absent from the layout leaves its
     * field null.
     */
    public final ImageView rightBarImage;
    public final RecyclerView recyclerView;
    public final TextView confirmText;
    public final FrameLayout adLayout;

    public ActivityCreationBinding(View root) {
        super(root);
        titleText = root.findViewById(R.id.titleText);
        finishImage = root.findViewById(R.id.finishImage);
        rightBarImage = root.findViewById(R.id.rightBarImage);
        // The list is a RecyclerView, so callers still have to attach a layout manager and an
        // adapter.
        recyclerView = root.findViewById(R.id.recyclerView);
        confirmText = root.findViewById(R.id.confirmText);
        adLayout = root.findViewById(R.id.adLayout);
    }
}
