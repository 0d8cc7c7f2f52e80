/*
 * Provides a generic base for activities that use data binding. onCreate first applies the
 * status-bar style chosen by getImmersionTag, then inflates initContentView into viewBinding. Next
 * it creates an AdControl and registers with EventBus when the hook methods ask for them, and
 * finally calls the subclass's init. onDestroy undoes that setup: it dismisses the loading dialog,
 * releases the ad control and unregisters from EventBus. Helpers fill the shared title bar
 * (mTitle, imgClickFinish, imgClickRight) and show one loading dialog at a time, kept in
 * circleDialog.
 */
package com.cynemex.ai5_version2.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ad.AdControl;
import display.DensityUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.xinkaizhida.qianbizhinecz.R;

import loading.LoadingDialog;
import login.OneKeyLoginUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity<V extends ViewDataBinding> extends AppCompatActivity {

    /**
     * 广告
     */
    public AdControl adControl;



    private BaseCircleDialog circleDialog;
    public PopupWindow popupWindow;
    public OneKeyLoginUtils oneKeyLoginUtils;

    /**
     * Callers receive an action code. setChatRightEdit reports 1 for the linEdit item and 2 for
     * linEdi2, and the other setters always report 1.
     */
    public interface RightActionListener{
        public void onAction(int type);
    }
    
    /**
     * 设置状态栏
     */
    private void setImmersion(int tabImmersion) {
        // Each tag picks one ImmersionBar setup. A tag with no branch, such as 1, makes no
        // ImmersionBar call at all, so the window keeps its theme's status bar.
        if (tabImmersion==0){
            ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .navigationBarEnable(false)
                    .init();
        }else if (tabImmersion==2){
            ImmersionBar.with(this)
                    .transparentStatusBar()
                    .statusBarDarkFont(false)
                    .navigationBarEnable(false)
                    .init();
        }else if (tabImmersion==3){
            ImmersionBar.with(this)
                    .transparentStatusBar()
                    .statusBarDarkFont(false, 0.0f)
                    .navigationBarEnable(false)
                    .init();
        }else if (tabImmersion==4){
            // Tag 4 paints the status bar with color_bgf8 and fits system windows, so content sits
            // below the bar. Tags 2, 3, 5, 6 and 7 make the bar transparent instead.
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .statusBarColor(R.color.color_bgf8)
                    .navigationBarEnable(false)
                    .fitsSystemWindows(true).init();
        }else if (tabImmersion==5){
            ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .transparentStatusBar()
                    .navigationBarEnable(false).init();
        }else if (tabImmersion==6){
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .transparentStatusBar()
                    .navigationBarEnable(false).init();
        }else if (tabImmersion==7){
            ImmersionBar.with(this)
                    .statusBarDarkFont(false, 0.2f)
                    .transparentStatusBar()
                    .navigationBarEnable(false).init();
        }
        // This is a separate if, not another else-if, but 8 matches no earlier branch, so at most
        // one setup runs for any tag.
        if (tabImmersion==8){
            ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .navigationBarEnable(false)
                    .init();
        }
    }

    /**
     * 销毁Progress
     */
    public void destroyProgress() {
        // Clearing the field after dismissing means a later hideLoadDialog does nothing.
        hideLoadDialog();
        circleDialog = null;
    }

    /**
     * 类初始化
     */
    public abstract void init();

    public abstract int initContentView(Bundle savedInstanceState);
    /**
     * 设置自定义标题
     */
    public void setCustomTitle(String title) {
        // Both views come from the current content view, so this works only after onCreate has set
        // the layout, for example from init. A layout without a title bar just skips the missing
        // views.
        TextView leftContentView = findViewById(R.id.mTitle);
        ImageView imgLeft = findViewById(R.id.imgClickFinish);
        if (leftContentView != null) {
            leftContentView.setText(title);
        }

        if (imgLeft != null) {
            imgLeft.setOnClickListener(view -> finish());
        }
    }

    public ImageView getRightImage(){
        // Returns null when the layout has no imgClickRight view.
        return findViewById(R.id.imgClickRight);
    }

    /**
     * 隐藏加载
     */
    public void hideLoadDialog() {
        if (circleDialog != null) {
            circleDialog.dismiss();
        }
    }

    /**
     * 是否使用EventBus框架
     */
    public boolean isUserEvent() {
        // onCreate and onDestroy both read this hook, so an override must return the same value
        // every time. Otherwise registration and unregistration stop matching.
        return false;
    }

    /**
     * 是否需要使用ADControl控制
     */
    public boolean isUserADControl() {
        // When this returns false, adControl stays null, so subclasses that use adControl must
        // override it to return true.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status-bar style is applied before the content view is set.
        setImmersion(getImmersionTag());
        // viewBinding is assigned here, before init runs, so subclasses can use it in init. Before
        // this point it is null.
        viewBinding = DataBindingUtil.setContentView(this, initContentView(savedInstanceState));
        if (isUserADControl()) {
            adControl = new AdControl();
        }
        if (isUserEvent()) {
            // EventBus throws if the same subscriber registers twice, and also if it has no
            // @Subscribe methods. A subclass returning true from isUserEvent therefore needs at
            // least one subscriber method.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        // init runs last, so the binding, ad control and event registration are all ready when it
        // starts.
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyProgress();
        if (adControl != null){
            adControl.release();
        }
        if (isUserEvent()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    /**
     * 沉侵状态栏 status标题颜色
     */
    public int getImmersionTag() {
        // The default tag 0 gives dark status-bar text with the navigation bar left untouched.
        return 0;
    }

    public V viewBinding;

    /**
     * 显示加载
     */
    public void showLoadDialog(boolean cancelable) {
        // A dialog still shown is dismissed before the stored one is replaced.
        hideLoadDialog();
        // One cancelable flag governs both back-key and outside-touch dismissal. The dialog is
        // shown through the support fragment manager, and its handle is kept so hideLoadDialog can
        // close it.
        circleDialog = new LoadingDialog.Builder()
                .setWidth(0.8f)
                .setCancelable(cancelable)
                .setCanceledOnTouchOutside(cancelable)
                .setText("加载中...")
                .setProgressStyle(1)
                .show(getSupportFragmentManager());
    }

    /**
     * Works the same as the overload above, but shows the caller's text instead of the fixed
     * loading text.
     */
    public void showLoadDialog(boolean cancelable,String content) {
        hideLoadDialog();
        circleDialog = new LoadingDialog.Builder()
                .setWidth(0.8f)
                .setCancelable(cancelable)
                .setCanceledOnTouchOutside(cancelable)
                .setText(content)
                .setProgressStyle(1)
                .show(getSupportFragmentManager());
    }

    public void setChatRightHistoryDelete(RightActionListener listener){
        ImageView imgRight = findViewById(R.id.imgClickRight);
        // Replaces both the right icon and its click handler. Each tap reports action 1.
        imgRight.setImageResource(R.mipmap.img_deletes);
        imgRight.setOnClickListener(view -> {
            listener.onAction(1);
        });
    }

    public void setChatRightEdit(RightActionListener listener){
        ImageView imgRight = findViewById(R.id.imgClickRight);
        imgRight.setImageResource(R.mipmap.editchats);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap inflates a new menu and stores a new PopupWindow in popupWindow. The
                // item handlers dismiss that stored popup before reporting their action.
                View contentView = getLayoutInflater().inflate(R.layout.pop_layout,null);
                contentView.findViewById(R.id.linEdit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        listener.onAction(1);
                    }
                });

                contentView.findViewById(R.id.linEdi2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        listener.onAction(2);
                    }
                });

                // The popup is focusable and touchable outside, so a tap outside it dismisses it
                // without reporting any action.
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // The popup is placed 35dp to the left of and 8dp above the icon's bottom-left
                // corner. The dp values are converted to pixels for the current screen density.
                popupWindow.showAsDropDown(imgRight,  - DensityUtils.dp2px(BaseActivity.this, 35), -DensityUtils.dp2px(BaseActivity.this, 8));

            }
        });


    }

    public void setChatVipRightIconVisible(boolean visible){
        ImageView imgRight = findViewById(R.id.imgClickRight);
        if (imgRight != null){
            // The delete-style icon is set even when visible is false, so a later call with true
            // shows the same icon.
            imgRight.setImageResource(R.mipmap.downimgclick);
            imgRight.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setChatRightRole(RightActionListener listener){
        // Overrides the finish() listener from setCustomTitle, so call it after setCustomTitle.
        ImageView imgLeft = findViewById(R.id.imgClickFinish);
        if (imgLeft != null){
            imgLeft.setOnClickListener(view -> {
                listener.onAction(1);
            });
        }
    }

}
