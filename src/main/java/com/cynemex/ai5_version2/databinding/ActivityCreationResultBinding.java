/*
 * Holds the creation result screen's twelve views. They are a back image, the title, an icon, the
 * sent-content text, a scroll view around the result text, a bottom bar with copy, export and save
 * texts, an ad container and a loading container. Each is found once by ID from the inflated root.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityCreationResultBinding extends ViewDataBinding {
    public final ImageView ivBack;
    public final TextView tvTitle;
    public final ImageView ivIcon;
    public final TextView tvSendContent;
    public final ScrollView scrollView;
    public final TextView tvResult;
    /**
     * The bottom bar is a LinearLayout, and btnCopy, btnExport and btnSave are TextViews. If the
     * layout uses other view types, the assignments below throw ClassCastException.
     */
    public final LinearLayout bottomBar;
    public final TextView btnCopy;
    public final TextView btnExport;
    public final TextView btnSave;
    /**
     * adContainer and loadingView are both FrameLayouts. Swapping their IDs in the lookups would
     * compile cleanly and bind the wrong views.
     */
    public final FrameLayout adContainer;
    public final FrameLayout loadingView;

    public ActivityCreationResultBinding(View root) {
        super(root);
        ivBack = root.findViewById(R.id.ivBack);
        tvTitle = root.findViewById(R.id.tvTitle);
        ivIcon = root.findViewById(R.id.ivIcon);
        tvSendContent = root.findViewById(R.id.tvSendContent);
        scrollView = root.findViewById(R.id.scrollView);
        tvResult = root.findViewById(R.id.tvResult);
        bottomBar = root.findViewById(R.id.bottomBar);
        btnCopy = root.findViewById(R.id.btnCopy);
        btnExport = root.findViewById(R.id.btnExport);
        btnSave = root.findViewById(R.id.btnSave);
        adContainer = root.findViewById(R.id.adContainer);
        loadingView = root.findViewById(R.id.loadingView);
    }
}
