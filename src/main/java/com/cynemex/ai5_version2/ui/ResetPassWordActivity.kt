/*
 * Changes a password. The user name, old password and new password are checked locally, then sent
 * through apiCall to api/resetPassword. Success shows a toast and closes the page.
 */
package com.cynemex.ai5_version2.ui

import android.os.Bundle
import com.cynemex.ai5_version2.databinding.ActivityResetPasswordBinding
import com.cynemex.ai5_version2.net.common.dto.ResetPasswordDto
import com.xinkaizhida.qianbizhinecz.R
import toast.ToastUtils2

class ResetPassWordActivity : BaseActivity<ActivityResetPasswordBinding>() {

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_reset_password

    override fun init() {
        setCustomTitle("修改密码")
        viewBinding.tvConfirm.setOnClickListener {
            val name = viewBinding.etUserName.text.toString().trim()
            // Passwords are not trimmed, unlike the name.
            val oldPassword = viewBinding.etOldPassword.text.toString()
            val newPassword = viewBinding.etNewPassword.text.toString()
            // The first failing check wins. The old password only has to be non-empty, while the
            // new one must be 6 to 16 letters or digits; for example, "abc12" fails on length.
            val error = when {
                name.length !in 3..11 -> "请输入3-11位的用户名"
                oldPassword.isEmpty() -> "请输入原密码"
                newPassword.length !in 6..16 -> "请输入6-16位的新密码"
                !newPassword.matches(Regex("[A-Za-z0-9]+")) -> "密码只能输入字母和数字"
                else -> null
            }
            if (error != null) {
                ToastUtils2.show(this, error)
                return@setOnClickListener
            }
            // The toast and finish run only on success, so the page stays open after a failure.
            apiCall({ it.resetPassword(ResetPasswordDto(name, oldPassword, newPassword)) }) {
                ToastUtils2.show(this, "修改成功")
                finish()
            }
        }
    }
}
