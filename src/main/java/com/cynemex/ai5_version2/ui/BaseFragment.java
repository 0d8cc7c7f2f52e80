/*
 * Provides a generic base for fragments that use data binding, and keeps the inflated root view
 * across view recreation. The first onCreateView inflates initContentView, binds it and creates an
 * AdControl when isUserADControl asks for one. Later calls detach the cached root from its old
 * parent and reuse it. Each onCreateView then registers with EventBus when requested, stores the
 * context and sets mFlagInit. onViewCreated hands over to initData, and onDestroy releases the ad
 * control and unregisters.
 */
package com.cynemex.ai5_version2.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import ad.AdControl;

import com.mylhyl.circledialog.BaseCircleDialog;

import loading.LoadingDialog;
import login.OneKeyLoginUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment<V extends ViewDataBinding> extends Fragment {

    public OneKeyLoginUtils oneKeyLoginUtils;
    public V viewBinding;
    public View rootView;
    public Context context;
    /**
     * Becomes true after the first onCreateView and is never reset in this class.
     */
    public boolean mFlagInit;
    public AdControl adControl;
    private BaseCircleDialog circleDialog;

    public abstract int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public void initData() {

    }

    public boolean useEventBus() {
        return false;
    }

    public boolean isUserADControl() {
        return false;
    }

    /**
     * 隐藏加载
     */
    public void hideLoadDialog() {
        if (circleDialog != null) {
            circleDialog.dismiss();
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so the cached root must leave its old container before
        // the fragment manager attaches it again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            int resId = initContentView(inflater, container, savedInstanceState);
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(resId, container, false);
            viewBinding = DataBindingUtil.bind(rootView);
            if (isUserADControl()) {
                adControl = new AdControl();
            }
        }
        // Registration happens only here and unregistration only in onDestroy, so the subscription
        // outlives a destroyed view and the guard stops a second registration.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();
        mFlagInit = true;
        return viewBinding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adControl != null){
            adControl.release();
            adControl = null;
        }
        if (useEventBus()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs on every view creation, including reuse of the cached root, so overrides
        // must tolerate being called more than once.
        initData();
    }

    public void showLoadDialog(boolean cancelable) {
        hideLoadDialog();
        circleDialog = new LoadingDialog.Builder()
                .setWidth(0.5f)
                .setCancelable(cancelable)
                .setCanceledOnTouchOutside(cancelable)
                .setText("努力加载中")
                .setProgressStyle(1)
                .show(getChildFragmentManager());
    }

}
