/*
 * Settings screen that sets its title and wires three rows: two open HttpPrivacy3Activity with 1
 * or 2 passed to startIntent, and the third starts AboutMeActivity with an explicit intent.
 */
package com.cynemex.ai5_version2.ui

import android.content.Intent
import android.os.Bundle
import com.cynemex.ai5_version2.databinding.ActivitySettingBinding
import com.xinkaizhida.qianbizhinecz.R

class SettingActivity : BaseActivity<ActivitySettingBinding>() {

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_setting

    override fun init() {
        setCustomTitle("设置")
        viewBinding.tvUserAgreement.setOnClickListener { HttpPrivacy3Activity.startIntent(this, 1) }
        viewBinding.tvPrivacyPolicy.setOnClickListener { HttpPrivacy3Activity.startIntent(this, 2) }
        viewBinding.tvAboutMe.setOnClickListener { startActivity(Intent(this, AboutMeActivity::class.java)) }
    }
}
