/*
 * Gives the role-creation screen thirteen views in fields a through m, each looked up once by ID
 * from the inflated root. The fields cover an ad container, three text inputs, an arrow and a
 * toggle row, six text views and an intro container. Callers reach them only by letter, so the
 * mapping below is the sole key to which view is which.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityCreateChatBinding extends ViewDataBinding {
    public final FrameLayout a;
    public final EditText b;
    public final EditText c;
    public final EditText d;
    public final ImageView e;
    public final LinearLayout f;
    public final TextView g;
    public final TextView h;
    public final TextView i;
    public final TextView j;
    public final TextView k;
    public final TextView l;
    public final RelativeLayout m;

    public ActivityCreateChatBinding(View root) {
        super(root);
        a = root.findViewById(R.id.flAd);
        // Fields b, c and d are the three EditTexts, bound to etName, etIntro and etGreeting in
        // that order.
        b = root.findViewById(R.id.etName);
        c = root.findViewById(R.id.etIntro);
        d = root.findViewById(R.id.etGreeting);
        e = root.findViewById(R.id.ivArrow);
        f = root.findViewById(R.id.llIntroToggle);
        g = root.findViewById(R.id.tvClearIntro);
        // Fields h and i are the gender choices, bound to tvMan and tvWoman respectively.
        h = root.findViewById(R.id.tvMan);
        i = root.findViewById(R.id.tvWoman);
        j = root.findViewById(R.id.tvPublish);
        k = root.findViewById(R.id.tvGender);
        l = root.findViewById(R.id.tvIntroHint);
        // Field m is the RelativeLayout rlIntro, which is separate from the LinearLayout toggle
        // row in f.
        m = root.findViewById(R.id.rlIntro);
    }
}
