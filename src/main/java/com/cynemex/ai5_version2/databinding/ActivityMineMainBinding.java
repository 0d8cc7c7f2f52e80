/*
 * Holds the account screen's seventeen views in fields a through q, each found once by ID from the
 * inflated root. Callers see only letters, so the lookups below are the sole record of which view
 * each one is.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityMineMainBinding extends ViewDataBinding {
    public final TextView a;
    public final TextView b;
    public final TextView c;
    public final TextView d;
    public final TextView e;
    public final TextView f;
    public final TextView g;
    /**
     * Fields h and j are ImageViews, bound to ivBack and ivAvatar, and k is the LinearLayout
     * llUserInfo. Every other letter is a TextView.
     */
    public final ImageView h;
    public final TextView i;
    public final ImageView j;
    public final LinearLayout k;
    public final TextView l;
    public final TextView m;
    public final TextView n;
    public final TextView o;
    public final TextView p;
    public final TextView q;

    public ActivityMineMainBinding(View root) {
        super(root);
        // Letters follow lookup order. For example, a is tvCancelAccount, l is tvClickLogin and q
        // is tvUserName.
        a = root.findViewById(R.id.tvCancelAccount);
        b = root.findViewById(R.id.tvPrivacy);
        c = root.findViewById(R.id.tvAgreement);
        d = root.findViewById(R.id.tvShare);
        e = root.findViewById(R.id.tvAbout);
        f = root.findViewById(R.id.tvReport);
        g = root.findViewById(R.id.tvFeedback);
        h = root.findViewById(R.id.ivBack);
        i = root.findViewById(R.id.tvSetting);
        j = root.findViewById(R.id.ivAvatar);
        k = root.findViewById(R.id.llUserInfo);
        l = root.findViewById(R.id.tvClickLogin);
        m = root.findViewById(R.id.tvLogout);
        n = root.findViewById(R.id.tvOpenVip);
        o = root.findViewById(R.id.tvLogin);
        p = root.findViewById(R.id.tvVipState);
        q = root.findViewById(R.id.tvUserName);
    }
}
