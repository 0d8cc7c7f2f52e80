/*
 * Shows the about screen. init sets the title, loads the logo resource from ConfigUtils into view
 * b with rounded corners, and fills view d with the KEFU_QQ config value and view c with the
 * service text. A version label is shown only when a logo resource exists. Because isUserADControl
 * returns true, the base class creates adControl in onCreate, and onResume uses it to show an ad
 * in view a.
 */
package com.cynemex.ai5_version2.ui;

import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.xinkaizhida.qianbizhinecz.R;
import com.cynemex.ai5_version2.databinding.ActivityAboutMeBinding;

import transform.CornerTransform;

import config.ConfigUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class AboutMeActivity extends BaseActivity<ActivityAboutMeBinding> {


    @Override
    public void init() {
        setCustomTitle("关于我们");

        int resId = ConfigUtils.getLogoResId(this);
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions = requestOptions.transform(new CornerTransform(15));
        // Glide loads straight from the resource id. DiskCacheStrategy.ALL keeps both the source
        // and the transformed image in the disk cache.
        Glide.with(this).load(resId).apply(requestOptions).into(viewBinding.b);

        viewBinding.d.setText(ConfigUtils.getConfig(this,"KEFU_QQ"));
        viewBinding.c.setText(ConfigUtils.getServiceInfo(this));

        initVersionLabel();
    }

    private void initVersionLabel() {
        // A resource id of 0 means no logo is configured, and then view e keeps its layout text.
        if (ConfigUtils.getLogoResId(this) != 0){
            viewBinding.e.setText("V4.0");
        }
    }


     @Override
        public int initContentView(Bundle savedInstanceState) {
            return R.layout.activity_about_me;
        }

        @Override
        public boolean isUserADControl() {
            return true;
        }
        @Override
        public void onResume() {
            super.onResume();
            // adControl is non-null here only because isUserADControl returns true, so the base
            // onCreate built it before the first onResume.
            adControl.showAd(viewBinding.a, this);
        }
    }
