/*
 * Holds a fragment's banner image in field a and eight TextViews in fields b through i. Each is
 * looked up once by ID from the inflated root.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class FragmentMainBinding extends ViewDataBinding {
    public final ImageView a;
    public final TextView b;
    public final TextView c;
    public final TextView d;
    public final TextView e;
    public final TextView f;
    public final TextView g;
    public final TextView h;
    public final TextView i;

    public FragmentMainBinding(View root) {
        super(root);
        a = root.findViewById(R.id.ivBanner);
        // Letters follow lookup order. For example, b is tvLive, e is tvGoodReview and i is
        // tvSelfMedia.
        b = root.findViewById(R.id.tvLive);
        c = root.findViewById(R.id.tvVideoScript);
        d = root.findViewById(R.id.tvDrama);
        e = root.findViewById(R.id.tvGoodReview);
        f = root.findViewById(R.id.tvToutiao);
        g = root.findViewById(R.id.tvZhihu);
        h = root.findViewById(R.id.tvXiaohongshu);
        i = root.findViewById(R.id.tvSelfMedia);
    }
}
