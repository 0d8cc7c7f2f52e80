/*
 * Holds three TextViews of the pay screen, each looked up once by ID from the inflated root.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityPayBinding extends ViewDataBinding {
    /**
     * The names say only order. firstTextView is tvWx, secondTextView is tvZfb and thirdTextView
     * is tvPay.
     */
    public final TextView firstTextView;
    public final TextView secondTextView;
    public final TextView thirdTextView;

    public ActivityPayBinding(View root) {
        super(root);
        firstTextView = root.findViewById(R.id.tvWx);
        secondTextView = root.findViewById(R.id.tvZfb);
        thirdTextView = root.findViewById(R.id.tvPay);
    }
}
