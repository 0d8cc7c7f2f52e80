/*
 * Drives a username and password sign-in screen and its side links to registration, agreement,
 * privacy and password-reset pages. Credentials reach NetManager.logNet by two routes: the confirm
 * button, after length, character and agreement checks, and onRegistered, which receives them
 * through EventBus and only checks for emptiness. Both routes store their loading dialog in
 * circleDialog. The dialog cannot be cancelled, so it stays up until an AutoLoginEvent reaches
 * onLoginResult.
 */
package com.cynemex.ai5_version2.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import appinfo.AppInfoUtils
import com.mylhyl.circledialog.BaseCircleDialog
import com.xinkaizhida.qianbizhinecz.R
import com.cynemex.ai5_version2.databinding.ActivityLoginDaohang19Binding
import com.cynemex.ai5_version2.dialog.PublicDialog
import com.cynemex.ai5_version2.net.CacheUtils
import com.cynemex.ai5_version2.net.NetManager
import com.cynemex.ai5_version2.net.constants.SysConfigEnum
import com.cynemex.ai5_version2.net.event.AutoLoginEvent
import com.cynemex.ai5_version2.net.event.EventRegister
import loading.LoadingDialog
import toast.ToastUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.regex.Pattern

/**
 * Login screen. Input is checked locally, a loading dialog is shown, and NetManager.logNet is
 * called; the result comes back as an AutoLoginEvent to onLoginResult.
 */
class LoginActivity : BaseActivity<ActivityLoginDaohang19Binding?>() {
    /**
     * Stays empty until init fills it from a string resource. Both the button check and
     * onRegistered show it, so neither should run before init.
     */
    var emptyUserNameMsg: String = ""
    val emptyPasswordMsg: String = "密码不能为空"

    /**
     * 是否同意隐私协议复选框
     */
    var mFlagIsCheck = false

    /**
     * 登录按钮
     */
    var btnText: TextView? = null

    /**
     * Each login start overwrites this with a new dialog, so only the most recent one can be
     * dismissed by onLoginResult.
     */
    var circleDialog: BaseCircleDialog? = null

    override fun getImmersionTag(): Int {
        return 8
    }

    override fun isUserEvent(): Boolean {
        return true
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_login_daohang19
    }

    interface IReCallBack {
        fun callBack(s: String?, password: String?)
    }

    /**
     * True if any character other than an ASCII letter or digit appears, e.g. "abc_12" gives true
     * and "abc123" gives false. A null content makes matcher throw.
     */
    private fun hasSpecialCharacter(content: String?): Boolean {
        val specialChar = "[^A-Za-z0-9]"
        return Pattern.compile(specialChar).matcher(content).find()
    }

    override fun init() {
        // This is resolved here rather than in the field initializer because an activity cannot
        // read its resources before it is attached to a context.
        emptyUserNameMsg = resources.getString(R.string.yhmbnwk)

        findViewById<View>(R.id.imgReturn).setOnClickListener {
            finish()
        }

        viewBinding!!.tvRegister.setOnClickListener {
            // The flag defaults to false, so when the config key has never been stored the plain
            // RegisterActivity opens.
            if (CacheUtils.getConfigBoolean(SysConfigEnum.NEED_SMS_VERIFICATION_CODE.getKeyName(), false)) {
                startActivity(Intent(this, RegisterSMSActivity::class.java))
            } else {
                startActivity(Intent(this, RegisterActivity::class.java))
            }

        }

        viewBinding!!.tvUserAgreement.setOnClickListener {
            // The same activity serves both documents: 1 is passed here and 2 for the
            // privacy-policy link.
            HttpPrivacy3Activity.startIntent(
                this,
                1
            )
        }
        viewBinding!!.tvPrivacyPolicy.setOnClickListener {
            HttpPrivacy3Activity.startIntent(
                this,
                2
            )
        }

        /**
         * 控制隐私协议是否勾选
         */
        viewBinding!!.tvAgree.setOnClickListener {
            // The text and the icon flip the same flag and redraw the same icon, so the checkbox
            // state and its image never drift apart.
            mFlagIsCheck = !mFlagIsCheck
            viewBinding!!.ivCheck.setImageResource(if (mFlagIsCheck) R.mipmap.check_c else R.mipmap.check_n)
        }
        viewBinding!!.ivCheck.setOnClickListener {
            mFlagIsCheck = !mFlagIsCheck
            viewBinding!!.ivCheck.setImageResource(if (mFlagIsCheck) R.mipmap.check_c else R.mipmap.check_n)
        }

        // trimIndent drops the blank first and last lines and the shared indentation, leaving only
        // the welcome phrase followed by the app name.
        viewBinding!!.tvWelcome.setText(
            ("\n" +
                    "            欢迎加入" + AppInfoUtils.getAppName(this) +
                    "\n" +
                    "            ").trimIndent()
        )

        btnText = findViewById<TextView>(R.id.tvClickYes)
        btnText!!.setText("登录")

        btnText!!.setOnClickListener {

            // The checks run in order and return at the first failure, so only one toast shows.
            // For example, username "ab" with password "123" reports only the username length.
            if (TextUtils.isEmpty(viewBinding!!.etUserName.text.toString())) {
                ToastUtils2.showToast(this, emptyUserNameMsg, Toast.LENGTH_SHORT)
                return@setOnClickListener
            }

            // The bounds are inclusive: 3 and 11 characters pass, 2 and 12 fail. Only the
            // password, not the username, is checked for characters.
            if (viewBinding!!.etUserName.text.toString().length < 3 || viewBinding!!.etUserName.text.toString().length > 11) {
                ToastUtils2.show(this, "请输入3-11位的用户名")
                return@setOnClickListener
            }

            // Accepts 6 to 16 characters inclusive. Because this runs first, the character check
            // below only sees non-empty passwords.
            if (viewBinding!!.etPassword.text.toString().length < 6 || viewBinding!!.etPassword.text.toString().length > 16) {
                ToastUtils2.show(this, "请输入6-16位的密码")
                return@setOnClickListener
            }

            // Any character outside A–Z, a–z and 0–9 rejects the password, e.g. "abc12!" fails.
            if (hasSpecialCharacter(viewBinding!!.etPassword.text.toString())) {
                ToastUtils2.show(this, "密码只能输入字母和数字")
                return@setOnClickListener
            }

            // Without agreement, PublicDialog type 3 opens with an empty callback and no request
            // is sent, so the user must tick the box and tap again.
            if (!mFlagIsCheck) {
                val pd = PublicDialog.newInstance(3)
                pd.setCallBack {
                }
                pd.show(supportFragmentManager, "PublicDialog")
            } else {
                // The dialog cannot be cancelled by the user; it is only dismissed in onLoginResult.
                circleDialog = LoadingDialog.Builder()
                    .setWidth(0.5f)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setText("正在登陆...")
                    .setProgressStyle(1)
                    .show(supportFragmentManager)
                // The fields are read again at this point, so the request uses exactly the text
                // that passed the checks above.
                NetManager.logNet(
                    viewBinding!!.etUserName.text.toString(),
                    viewBinding!!.etPassword.text.toString()
                )
            }
        }


        viewBinding!!.tvForgetPassword.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    ResetPassWordActivity::class.java
                )
            )
        }

    }

    fun showMessage(message: String) {
        ToastUtils2.showToast(this, message, Toast.LENGTH_SHORT)
    }

    @Subscribe(threadMode = ThreadMode.MAIN) //使用EventBus注解，MainThread主线程更新
    fun onRegistered(event: EventRegister) {
        // A null name makes the whole event a no-op. An empty name or password only shows a toast.
        // Neither the length rules nor the agreement flag apply on this route.
        if (event.name != null) {
            if (TextUtils.isEmpty(event.name)) {
                ToastUtils2.showToast(this, emptyUserNameMsg, Toast.LENGTH_SHORT)
                return
            }

            if (TextUtils.isEmpty(event.password)) {
                ToastUtils2.showToast(this, emptyPasswordMsg, Toast.LENGTH_SHORT)
                return
            }
            circleDialog = LoadingDialog.Builder()
                .setWidth(0.5f)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setText("正在登陆...")
                .setProgressStyle(1)
                .show(supportFragmentManager)
            NetManager.logNet(event.name, event.password)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) //使用EventBus注解，MainThread主线程更新
    fun onLoginResult(event: AutoLoginEvent?) {
        // The dialog is dismissed before the event is inspected, so even a null event clears the
        // spinner.
        if (circleDialog != null) {
            circleDialog!!.dismiss()
        }
        if (event != null) {
            if (!event.isSuccess()) {
                // String concatenation always yields a non-null String for showMessage; a null msg
                // is shown as the text "null".
                showMessage(event.msg + "")
            } else {
                // On success the screen closes and returns to the activity that launched it.
                this.finish()
            }
        }
    }
}
