/*
 * Binds the about screen's views with IDs flAd, ivLogo, tvServiceInfo, tvKefuQq and tvVersion to
 * fields a through e. Each is looked up once from the inflated root.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityAboutMeBinding extends ViewDataBinding {
    public final FrameLayout a;
    public final ImageView b;
    public final TextView c;
    public final TextView d;
    public final TextView e;

    public ActivityAboutMeBinding(View root) {
        super(root);
        // Letters follow the lookup order below, so a is flAd and e is tvVersion. Reordering these
        // lines changes what callers get.
        a = root.findViewById(R.id.flAd);
        b = root.findViewById(R.id.ivLogo);
        c = root.findViewById(R.id.tvServiceInfo);
        d = root.findViewById(R.id.tvKefuQq);
        e = root.findViewById(R.id.tvVersion);
    }
}
