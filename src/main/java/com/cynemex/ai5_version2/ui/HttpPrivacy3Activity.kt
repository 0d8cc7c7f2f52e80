/*
 * Displays a text asset chosen by the EXTRA_TYPE extra, with every {app} placeholder replaced by
 * the app name.
 */
package com.cynemex.ai5_version2.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import appinfo.AppInfoUtils
import com.cynemex.ai5_version2.databinding.ActivityHttpPrivacyBinding
import com.xinkaizhida.qianbizhinecz.R
import utils.FileUtils

/** Shows one of the texts of assets: 1 用户协议, 2 隐私政策, 123123 会员服务协议. */
class HttpPrivacy3Activity : BaseActivity<ActivityHttpPrivacyBinding>() {

    companion object {
        @JvmStatic
        fun startIntent(context: Context, type: Int) {
            val intent = Intent(context, HttpPrivacy3Activity::class.java)
            // This key must match the one read in init.
            intent.putExtra("EXTRA_TYPE", type)
            context.startActivity(intent)
        }
    }

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_http_privacy

    override fun init() {
        // A missing extra defaults to 1, and any unknown value also falls through to the user
        // agreement, so only 2 and 123123 change the page.
        val (pageTitle, file) = when (intent.getIntExtra("EXTRA_TYPE", 1)) {
            2 -> "隐私政策" to "privacy.txt"
            123123 -> "会员服务协议" to "vip_agreement.txt"
            else -> "用户协议" to "agreement.txt"
        }
        setCustomTitle(pageTitle)
        // The whole file is read synchronously before the text is set.
        val text = FileUtils.readStream(assets.open(file))
        viewBinding.tvContent.text = text.replace("{app}", AppInfoUtils.getAppName(this))
    }
}
