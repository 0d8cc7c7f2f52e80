/*
 * Builds the account screen. updateData sets the user name and which views show, based on the
 * cached user name, the VIP state and feature flags. The click handlers start login, payment,
 * logout, account deletion and several info screens. A cached user name is the only test for being
 * logged in throughout. Work that changes account state finishes elsewhere and reports back
 * through EventBus, so the pay, auto-login and delete-user handlers just call updateData again, as
 * onResume does on each return to the foreground. Account deletion spans both sides: a dialog
 * starts the request and onDeleteUserEvent ends it.
 */
package com.cynemex.ai5_version2.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.xinkaizhida.qianbizhinecz.R
import com.cynemex.ai5_version2.databinding.ActivityMineMainBinding
import com.cynemex.ai5_version2.dialog.DialogCancel
import com.cynemex.ai5_version2.dialog.PublicDialog
import com.cynemex.ai5_version2.net.CacheUtils
import com.cynemex.ai5_version2.net.InterfaceManager.LoginNet
import com.cynemex.ai5_version2.net.constants.FeatureEnum
import com.cynemex.ai5_version2.net.event.AutoLoginEvent
import com.cynemex.ai5_version2.net.event.DeleteUserEvent
import com.cynemex.ai5_version2.net.event.PayEvent
import com.cynemex.ai5_version2.net.event.PayResultEvent
import com.cynemex.ai5_version2.net.util.SharePreferenceUtils
import com.cynemex.ai5_version2.util.AppStateUtils
import vip.VipUtils
import login.OneKeyLoginUtils
import toast.ToastUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineNewActivity : BaseActivity<ActivityMineMainBinding>() {

    private fun initClickListeners() {
        viewBinding.i.setOnClickListener {
            val intent = Intent(this, SettingActivity::class.java)
            startActivity(intent)
        }
        viewBinding.l.setOnClickListener {
            // The login route runs only while no user name is cached.
            if (TextUtils.isEmpty(CacheUtils.getUserPassword().getUserName())) {
                // When one-key login is enabled, a single OneKeyLoginUtils is created on first use
                // and reused by later taps; otherwise LoginActivity opens. The n confirm handler
                // and the o handler repeat this same choice.
                if (AppStateUtils.isOneKeyLoginEnabled()) {
                    if (oneKeyLoginUtils == null) {
                        oneKeyLoginUtils = OneKeyLoginUtils()
                    }
                    oneKeyLoginUtils?.startLogin(this)
                } else {
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        viewBinding.n.setOnClickListener {
            // Logged-in users go straight to PayActivity. A logged-out user first gets a confirm
            // dialog whose confirm runs the same login choice as the l handler, so PayActivity is
            // never opened from here without a cached user name.
            if (!TextUtils.isEmpty(CacheUtils.getUserPassword().getUserName())) {
                val intent = Intent(this, PayActivity::class.java)
                startActivity(intent)
            } else {
                val dialog =
                    PublicDialog.newInstance(7)
                dialog.setOnConfirmListener {
                    if (AppStateUtils.isOneKeyLoginEnabled()) {
                        if (oneKeyLoginUtils == null) {
                            oneKeyLoginUtils = OneKeyLoginUtils()
                        }
                        oneKeyLoginUtils?.startLogin(this)
                    } else {
                        val intent = Intent(this, LoginActivity::class.java)
                        startActivity(intent)
                    }
                }
                dialog.show(supportFragmentManager, "PublicDialog")
            }
        }

        viewBinding.h.setOnClickListener {
            finish()
        }

        viewBinding.g.setOnClickListener {
            val intent = Intent(this, FeekCommitActivity::class.java)
            startActivity(intent)
        }

        viewBinding.d.setOnClickListener {
            val intent = Intent(this, ShareAppActivity::class.java)
            startActivity(intent)
        }

        viewBinding.c.setOnClickListener {
            HttpPrivacy3Activity.startIntent(this, 1)
        }
        viewBinding.b.setOnClickListener {
            HttpPrivacy3Activity.startIntent(this, 2)
        }
        viewBinding.e.setOnClickListener {
            val intent = Intent(this, AboutMeActivity::class.java)
            startActivity(intent)
        }

        viewBinding.f.setOnClickListener {
            val intent = Intent(this, ReportActivity::class.java)
            startActivity(intent)
        }
        viewBinding.o.setOnClickListener {
            if (AppStateUtils.isOneKeyLoginEnabled()) {
                if (oneKeyLoginUtils == null) {
                    oneKeyLoginUtils = OneKeyLoginUtils()
                }
                oneKeyLoginUtils?.startLogin(this)
            } else {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            }
        }

        viewBinding.a.setOnClickListener {
            // The dialog gets 1 when one-key login is on and 0 otherwise; the same flag later
            // decides which logout request runs.
            val dialog = DialogCancel.newInstance(
                if (AppStateUtils.isOneKeyLoginEnabled()) {
                    1
                } else {
                    0
                }
            )
            dialog.setOnResultListener { input ->
                if (input == "-1!@") {

                } else {
                    // An empty result only shows a toast and sends nothing; a non-empty one needs
                    // a second confirm before any request goes out.
                    if (TextUtils.isEmpty(input)) {
                        ToastUtils2.show(this, "请输入内容")
                    } else {
                        val dialog = PublicDialog.newInstance(4)
                        dialog.setOnConfirmListener {
                            // The loading dialog stays up until onDeleteUserEvent receives the
                            // DeleteUserEvent. The logout outcome reaches this screen only through
                            // that event.
                            showLoadDialog(false)
                            // One-key accounts call logoutAccount2 without the entered text, while
                            // other accounts pass the entered text to logoutAccount.
                            if (AppStateUtils.isOneKeyLoginEnabled()) {
                                LoginNet.logoutAccount2()
                            } else {
                                LoginNet.logoutAccount(input)
                            }
                        }
                        dialog.show(supportFragmentManager, "PublicDialog")
                    }
                }
            }
            dialog.show(supportFragmentManager, "DialogCancel")
        }
        viewBinding.m.setOnClickListener {
            val dialog = PublicDialog.newInstance(12)
            dialog.setOnConfirmListener {
                // Nothing is awaited here: exitLogin clears the cached login and updateData runs
                // at once, so the now empty user name flips the screen to its logged-out layout.
                CacheUtils.exitLogin()
                updateData()
            }
            dialog.show(supportFragmentManager, "PublicDialog")
        }
    }


    /**
     * Sets each view's visibility from two inputs: whether a user name is cached, and whether
     * VipUtils.isVip() or CacheUtils.isNeedPay() holds. It touches views, so it must run on the
     * main thread, which every caller in this class does.
     */
    private fun updateData() {
        // Read before the branch but used only in the logged-in case, to choose between n and p.
        val isMakeOrder = CacheUtils.canUse(FeatureEnum.AI_TOOL)
        if (!TextUtils.isEmpty(CacheUtils.getUserPassword().getUserName())) {
            // A stored EXTRA_FEATURE2 value of exactly "1" triggers resetLoginDate on every
            // refresh while logged in; any other value, or an empty one, does nothing.
            val s = SharePreferenceUtils.get("EXTRA_FEATURE2", "") as String
            if (!TextUtils.isEmpty(s)) {
                if (s == "1") {
                    LoginNet.resetLoginDate()
                }
            }
            viewBinding.q.text = CacheUtils.getUserPassword().getUserName()
            // Example: logged in, VIP, and AI_TOOL usable gives n GONE and p VISIBLE; if AI_TOOL
            // is not usable the two swap; if neither VIP nor pay-required holds, both are hidden.
            if (VipUtils.isVip() || CacheUtils.isNeedPay()) {
                viewBinding.n.visibility = if (isMakeOrder) View.GONE else View.VISIBLE
                viewBinding.p.visibility = if (isMakeOrder) View.VISIBLE else View.GONE
            } else {
                viewBinding.n.visibility = View.GONE
                viewBinding.p.visibility = View.GONE
            }

            // The logged-in layout shows k, a and m and hides l and o; the else branch sets the
            // exact opposite for those five views.
            viewBinding.j.setImageResource(R.mipmap.mineloginsicons2)
            viewBinding.k.visibility = View.VISIBLE
            viewBinding.l.visibility = View.GONE
            viewBinding.o.visibility = View.GONE
            viewBinding.a.visibility = View.VISIBLE
            viewBinding.m.visibility = View.VISIBLE
        } else {
            viewBinding.j.setImageResource(R.mipmap.mineloginsicons)
            viewBinding.l.visibility = View.VISIBLE
            viewBinding.k.visibility = View.GONE
            viewBinding.o.visibility = View.VISIBLE
            viewBinding.a.visibility = View.GONE
            viewBinding.m.visibility = View.GONE
            // While logged out, n still shows for VIP or pay-required states, and tapping it leads
            // into the login prompt in the n handler.
            if (VipUtils.isVip() || CacheUtils.isNeedPay()) {
                viewBinding.n.visibility = View.VISIBLE
            } else {
                viewBinding.n.visibility = View.GONE
            }
        }
    }

    /*********************************************************************
     * event bus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResultEvent(event: PayResultEvent?) {
        // Only a non-null event that reports success refreshes the screen; failures are ignored,
        // and any exception from the refresh is printed instead of being thrown back to EventBus.
        try {
            if (event != null) {
                if (event.isSuccess()) {
                    updateData()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(payEvent: PayEvent) {
        try {
            // Same as onPayResultEvent, but for PayEvent, whose parameter is non-null.
            if (payEvent.isSucceed) {
                updateData()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAutoLoginEvent(event: AutoLoginEvent?) {
        if (event != null) {
            // Refreshes only on success; a failed auto-login leaves the current layout as it was.
            if (event.isSuccess) {
                try {
                    updateData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun isUserEvent(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteUserEvent(event: DeleteUserEvent?) {
        // The loading dialog shown by the deletion confirm is hidden first, even for a null event,
        // so it is not left on screen.
        hideLoadDialog()
        if (event != null) {
            // On success the screen refreshes. On failure it shows the event's msg if present,
            // otherwise a fixed fallback text, and leaves the layout unchanged.
            if (event.isSuccess) {
                Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show()
                updateData()
            } else {
                if (!TextUtils.isEmpty(event.msg)) {
                    Toast.makeText(this, event.msg, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "注销失败，请重试！", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /*********************************************************************
     * lifecycle
     */
    override fun init() {
        // Listeners are attached once here; view states are set later, in onResume.
        initClickListeners()
    }

    override fun getImmersionTag(): Int {
        return 8
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_mine_main
    }

    /**
     * Refreshes on every return to the foreground, so cached state that changed while another
     * screen was on top shows up without an event.
     */
    override fun onResume() {
        super.onResume()
        try {
            updateData()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
