/*
 * Shows the app's label from AppInfoUtils and, when the share view is tapped, sends a plain-text
 * recommendation containing that label through the system share picker.
 */
package com.cynemex.ai5_version2.ui

import android.content.Intent
import android.os.Bundle
import appinfo.AppInfoUtils
import com.cynemex.ai5_version2.databinding.ActivityShareAppBinding
import com.xinkaizhida.qianbizhinecz.R

class ShareAppActivity : BaseActivity<ActivityShareAppBinding>() {

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_share_app

    override fun init() {
        setCustomTitle("分享应用")
        val name = AppInfoUtils.getAppName(this)
        viewBinding.tvAppName.text = name
        viewBinding.tvShare.setOnClickListener {
            val send = Intent(Intent.ACTION_SEND)
            send.type = "text/plain"
            send.putExtra(Intent.EXTRA_TEXT, "我在用「$name」写文案、对话、作图，推荐给你，一起来试试吧！")
            // createChooser shows the picker on every tap, even when the user has set a default
            // app for ACTION_SEND.
            startActivity(Intent.createChooser(send, "分享到"))
        }
    }
}
