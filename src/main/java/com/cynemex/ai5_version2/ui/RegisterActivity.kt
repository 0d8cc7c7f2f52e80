/*
 * Checks the registration form locally, then calls api/register through apiCall. On success it
 * posts EventRegister and closes. The sms flag shows the phone row and decides whether phone and
 * code are checked and sent; the send-code button is wired either way.
 */
package com.cynemex.ai5_version2.ui

import android.os.Bundle
import android.view.View
import com.cynemex.ai5_version2.databinding.ActivityRegisterBinding
import com.cynemex.ai5_version2.net.common.dto.RegisterDto
import com.cynemex.ai5_version2.net.common.dto.SmsDto
import com.cynemex.ai5_version2.net.event.EventRegister
import com.xinkaizhida.qianbizhinecz.R
import org.greenrobot.eventbus.EventBus
import toast.ToastUtils2

/**
 * Registers an account; LoginActivity receives the EventRegister and logs in with it.
 * RegisterSMSActivity shows the phone and SMS code rows as well.
 */
open class RegisterActivity : BaseActivity<ActivityRegisterBinding>() {

    /**
     * Overriding this to true switches on the phone row, the phone and code checks and the filled
     * RegisterDto fields.
     */
    protected open val sms = false

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_register

    override fun init() {
        setCustomTitle("注册")
        viewBinding.llSms.visibility = if (sms) View.VISIBLE else View.GONE
        viewBinding.tvSendSms.setOnClickListener {
            val phone = viewBinding.etPhone.text.toString().trim()
            // Only the length is checked here.
            if (phone.length != 11) {
                ToastUtils2.show(this, "请输入正确的手机号")
                return@setOnClickListener
            }
            apiCall({ it.sendSms(SmsDto(phone)) }) { ToastUtils2.show(this, "验证码已发送") }
        }
        viewBinding.tvRegister.setOnClickListener { register() }
    }

    private fun register() {
        val name = viewBinding.etUserName.text.toString().trim()
        // The password is not trimmed, so spaces reach the checks below and fail the
        // letters-and-digits pattern.
        val password = viewBinding.etPassword.text.toString()
        val phone = viewBinding.etPhone.text.toString().trim()
        val code = viewBinding.etSmsCode.text.toString().trim()
        // The checks run in order and only the first failure is shown. For example, a 2-character
        // name reports the name error even if the password is also wrong.
        val error = when {
            // Both bounds are inclusive: 3 and 11 pass, and 12 fails.
            name.length !in 3..11 -> "请输入3-11位的用户名"
            password.length !in 6..16 -> "请输入6-16位的密码"
            !password.matches(Regex("[A-Za-z0-9]+")) -> "密码只能输入字母和数字"
            password != viewBinding.etPasswordAgain.text.toString() -> "两次输入的密码不一致"
            // The phone and code checks apply only when sms is true.
            sms && phone.length != 11 -> "请输入正确的手机号"
            sms && code.isEmpty() -> "请输入验证码"
            else -> null
        }
        if (error != null) {
            ToastUtils2.show(this, error)
            return
        }
        // Without SMS, phone and code are sent as null even if the hidden fields hold text.
        val dto = if (sms) RegisterDto(name, password, phone, code) else RegisterDto(name, password, null, null)
        apiCall({ it.register(dto) }) {
            // The event carries the same trimmed name and raw password that were just registered.
            EventBus.getDefault().post(EventRegister(name, password))
            finish()
        }
    }
}
