/*
 * Holds the chat screen's views, each found once by ID in the inflated root: a close image, the
 * swipe-refresh container, the message list, the send control and the input box.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityChatAiBinding extends ViewDataBinding {
    public final ImageView finishImage;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;
    /**
     * Despite its name, rightImage is a TextView bound to ID tvSend. The declared type must match
     * the layout, or the assignment below throws ClassCastException.
     */
    public final TextView rightImage;
    public final EditText editText;

    public ActivityChatAiBinding(View root) {
        super(root);
        // Any ID missing from the root leaves its field null, and callers then fail on first use.
        finishImage = root.findViewById(R.id.imgClickFinish);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        recyclerView = root.findViewById(R.id.recyclerView);
        rightImage = root.findViewById(R.id.tvSend);
        editText = root.findViewById(R.id.etInput);
    }
}
