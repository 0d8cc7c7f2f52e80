/*
 * Holds direct references to four views of the chat screen: the swipe-refresh container, the
 * message list, the send control and the input box. The constructor looks each one up once by ID
 * from a root view that has already been inflated.
 */
package com.cynemex.ai5.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityChatAiBinding extends ViewDataBinding {
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView rvChat;
    public final TextView btnSend;
    public final EditText etInput;

    public ActivityChatAiBinding(View root) {
        super(root);
        // Field names do not match the layout IDs. For example, refreshLayout reads swipeRefresh
        // and btnSend reads tvSend. An ID missing from the root's hierarchy leaves its field null.
        refreshLayout = root.findViewById(R.id.swipeRefresh);
        rvChat = root.findViewById(R.id.recyclerView);
        btnSend = root.findViewById(R.id.tvSend);
        etInput = root.findViewById(R.id.etInput);
    }
}
