/*
 * Holds the main screen's views, each found once by ID from the inflated root. These are three
 * header texts (collect, history, mine), a ViewPager2 and five tabs. Each tab is four views: a
 * LinearLayout row, an icon, a label and an indicator. The suffixes Main, Notify, Writings,
 * Creation and Instruct tie each tab's four fields together.
 */
package com.cynemex.ai5_version2.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.xinkaizhida.qianbizhinecz.R;

public class ActivityMainBinding extends ViewDataBinding {
    public final TextView btnCollect;
    public final TextView btnHistory;
    public final TextView btnMine;
    /**
     * A ViewPager2, so its pages come from an adapter that callers attach.
     */
    public final ViewPager2 viewPager;
    /**
     * Tab fields come in fixed groups of four. Adding or removing a tab means changing four field
     * declarations and four lookups together.
     */
    public final LinearLayout llTabMain;
    public final ImageView ivTabMain;
    public final TextView tvTabMain;
    /**
     * The indicator is a plain View, so its type matches whatever widget the layout declares for
     * that ID.
     */
    public final View vIndicatorMain;
    public final LinearLayout llTabNotify;
    public final ImageView ivTabNotify;
    public final TextView tvTabNotify;
    public final View vIndicatorNotify;
    public final LinearLayout llTabWritings;
    public final ImageView ivTabWritings;
    public final TextView tvTabWritings;
    public final View vIndicatorWritings;
    public final LinearLayout llTabCreation;
    public final ImageView ivTabCreation;
    public final TextView tvTabCreation;
    public final View vIndicatorCreation;
    public final LinearLayout llTabInstruct;
    public final ImageView ivTabInstruct;
    public final TextView tvTabInstruct;
    public final View vIndicatorInstruct;

    public ActivityMainBinding(View root) {
        super(root);
        // The lookups follow the field order. A mistyped ID for any of the twenty-four views
        // yields null or a ClassCastException.
        btnCollect = root.findViewById(R.id.btnCollect);
        btnHistory = root.findViewById(R.id.btnHistory);
        btnMine = root.findViewById(R.id.btnMine);
        viewPager = root.findViewById(R.id.viewPager);
        llTabMain = root.findViewById(R.id.llTabMain);
        ivTabMain = root.findViewById(R.id.ivTabMain);
        tvTabMain = root.findViewById(R.id.tvTabMain);
        vIndicatorMain = root.findViewById(R.id.vIndicatorMain);
        llTabNotify = root.findViewById(R.id.llTabNotify);
        ivTabNotify = root.findViewById(R.id.ivTabNotify);
        tvTabNotify = root.findViewById(R.id.tvTabNotify);
        vIndicatorNotify = root.findViewById(R.id.vIndicatorNotify);
        llTabWritings = root.findViewById(R.id.llTabWritings);
        ivTabWritings = root.findViewById(R.id.ivTabWritings);
        tvTabWritings = root.findViewById(R.id.tvTabWritings);
        vIndicatorWritings = root.findViewById(R.id.vIndicatorWritings);
        llTabCreation = root.findViewById(R.id.llTabCreation);
        ivTabCreation = root.findViewById(R.id.ivTabCreation);
        tvTabCreation = root.findViewById(R.id.tvTabCreation);
        vIndicatorCreation = root.findViewById(R.id.vIndicatorCreation);
        llTabInstruct = root.findViewById(R.id.llTabInstruct);
        ivTabInstruct = root.findViewById(R.id.ivTabInstruct);
        tvTabInstruct = root.findViewById(R.id.tvTabInstruct);
        vIndicatorInstruct = root.findViewById(R.id.vIndicatorInstruct);
    }
}
