/*
 * Hosts a five-page home screen in a ViewPager2 whose pages come from mFragments through
 * MyPagerAdapter. Five tab rows call selectTab, which recolours labels, indicators and icons and
 * then jumps the pager, since swiping is off. init also shows a one-time risk tip and requests
 * config. The collect and history buttons open their screens only when a cached username exists;
 * otherwise they start one-key login or LoginActivity. A one-key TokenDto arriving over EventBus
 * is handed to NetManager.logNetSingle. Back press ends the process only after a dialog confirms
 * it.
 */
package com.cynemex.ai5_version2.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.xinkaizhida.qianbizhinecz.R
import com.cynemex.ai5_version2.databinding.ActivityMainBinding
import com.cynemex.ai5_version2.dialog.DialogExit
import com.cynemex.ai5_version2.dialog.DialogTipAiFirst
import com.cynemex.ai5_version2.net.CacheUtils
import com.cynemex.ai5_version2.net.InterfaceManager.LoginNet
import com.cynemex.ai5_version2.net.NetManager
import com.cynemex.ai5_version2.net.common.dto.TokenDto
import com.cynemex.ai5_version2.net.util.SharePreferenceUtils
import com.cynemex.ai5_version2.util.AppStateUtils
import login.OneKeyLoginUtils
import tools.ClickUtils
import toast.ToastUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity<ActivityMainBinding?>() {
    /**
     * The insertion order fixes each page index (0 main, 1 notify, 2 writings, 3 creation, 4
     * instruct), and selectTab uses the same numbering.
     */
    private val mFragments: MutableList<Fragment> = ArrayList()
    class MyPagerAdapter(
        fragmentActivity: FragmentActivity
    ) : FragmentStateAdapter(fragmentActivity) {
        // This is null until setFragmentList runs. getItemCount reports 0 meanwhile, so the pager
        // never asks createFragment for a page.
        private var fragmentList: List<Fragment>? = null

        fun setFragmentList(fragmentList: List<Fragment>?) {
            // This keeps the caller's list reference, so later changes to mFragments show through
            // the adapter.
            this.fragmentList = fragmentList
        }

        override fun createFragment(position: Int): Fragment {
            // Returns the prebuilt instance at that position rather than constructing a new
            // fragment.
            return fragmentList!![position]
        }

        override fun getItemCount(): Int {
            return if (fragmentList == null) 0 else fragmentList!!.size
        }
    }

    override fun getImmersionTag(): Int {
        return 8
    }

    private fun initTip() {
        // The default of false makes a fresh install show the tip. The flag is written before the
        // dialog opens, so the tip appears only while the stored value is missing or false.
        val riskTipShown = SharePreferenceUtils.get("RiskTip", false) as Boolean
        if (!riskTipShown) {
            SharePreferenceUtils.put("RiskTip", true)
            DialogTipAiFirst.newInstance().show(supportFragmentManager, "DialogTipAiFirst")
        }
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_main
    }

    override fun isUserEvent(): Boolean {
        return true
    }

    private fun selectTab(indexNum: Int) {
        // When ClickUtils.isClickAllowed(100) returns false, the whole switch is skipped, and the
        // tab visuals and page stay as they were.
        if (!ClickUtils.isClickAllowed(100)) {
            return
        }
        // Each label turns #1082FF only when its index matches and #7A7EA2 otherwise. For example,
        // selectTab(2) highlights only the writings label.
        viewBinding!!.tvTabMain.setTextColor(if (indexNum == 0) Color.parseColor("#1082FF") else Color.parseColor("#7A7EA2"))
        viewBinding!!.tvTabNotify.setTextColor(if (indexNum == 1) Color.parseColor("#1082FF") else Color.parseColor("#7A7EA2"))
        viewBinding!!.tvTabWritings.setTextColor(if (indexNum == 2) Color.parseColor("#1082FF") else Color.parseColor("#7A7EA2"))
        viewBinding!!.tvTabCreation.setTextColor(if (indexNum == 3) Color.parseColor("#1082FF") else Color.parseColor("#7A7EA2"))
        viewBinding!!.tvTabInstruct.setTextColor(if (indexNum == 4) Color.parseColor("#1082FF") else Color.parseColor("#7A7EA2"))

        // INVISIBLE rather than GONE keeps each indicator's space, so the tab row does not shift
        // when the selection changes.
        viewBinding!!.vIndicatorMain.setVisibility(if (indexNum == 0) View.VISIBLE else View.INVISIBLE)
        viewBinding!!.vIndicatorNotify.setVisibility(if (indexNum == 1) View.VISIBLE else View.INVISIBLE)
        viewBinding!!.vIndicatorWritings.setVisibility(if (indexNum == 2) View.VISIBLE else View.INVISIBLE)
        viewBinding!!.vIndicatorCreation.setVisibility(if (indexNum == 3) View.VISIBLE else View.INVISIBLE)
        viewBinding!!.vIndicatorInstruct.setVisibility(if (indexNum == 4) View.VISIBLE else View.INVISIBLE)



        // Each icon swaps between its _s and _n mipmap by the same index test.
        viewBinding!!.ivTabMain.setImageResource(if (indexNum == 0) R.mipmap.maintab_1_s else R.mipmap.maintab_1_n)
        viewBinding!!.ivTabNotify.setImageResource(if (indexNum == 1) R.mipmap.maintab_2_s else R.mipmap.maintab_2_n)
        viewBinding!!.ivTabWritings.setImageResource(if (indexNum == 2) R.mipmap.maintab_3_s else R.mipmap.maintab_3_n)
        viewBinding!!.ivTabCreation.setImageResource(if (indexNum == 3) R.mipmap.maintab_4_s else R.mipmap.maintab_4_n)
        viewBinding!!.ivTabInstruct.setImageResource(if (indexNum == 4) R.mipmap.maintab_5_s else R.mipmap.maintab_5_n)

        // A limit of 5 with five pages keeps every page alive once created.
        viewBinding!!.viewPager.setOffscreenPageLimit(5)
        // Passing false for smoothScroll jumps straight to the page without animating across the
        // pages in between.
        viewBinding!!.viewPager.setCurrentItem(indexNum, false)
    }

    private fun tabClick() {

        viewBinding!!.llTabMain.setOnClickListener {
            selectTab(0)
        }
        viewBinding!!.llTabNotify.setOnClickListener {
            selectTab(1)
        }
        viewBinding!!.llTabWritings.setOnClickListener {
            selectTab(2)
        }
        viewBinding!!.llTabCreation.setOnClickListener {
            selectTab(3)
        }
        viewBinding!!.llTabInstruct.setOnClickListener {
            selectTab(4)
        }
    }

    /**
     * 设置viewPager适配器
     */
    private fun viewPagerSet() {
        // createFragment is built second but added fourth; the add order, not the build order,
        // sets its index to 3.
        val mainFragment = MainFragment.newFragments()
        val createFragment = CreationFragments.newFragments()
        val notifyFragment = NotifyFragment.newFragments()
        mFragments.add(mainFragment)
        mFragments.add(notifyFragment)
        mFragments.add(WritingsFragment.newFragments()) // 写作
        mFragments.add(createFragment) // 作图
        mFragments.add(InstructFragment.newFragments()) // 指令
        val myPagerAdapter = MyPagerAdapter(
            this
        )
        myPagerAdapter.setFragmentList(mFragments)
        viewBinding!!.viewPager.setAdapter(myPagerAdapter)
        viewBinding!!.viewPager.setOffscreenPageLimit(5)
        // Swiping is off so the page can only change through selectTab, which keeps the tab highlight
        // in sync.
        viewBinding!!.viewPager.setUserInputEnabled(false)
    }


    @Subscribe(threadMode = ThreadMode.MAIN) //使用EventBus注解，MainThread主线程更新
    fun onOneKeyLoginToken(tokenDto: TokenDto?) {
        try {
            // A null event makes the !! throw. That exception, and any thrown by logNetSingle, is
            // caught and printed, so the activity keeps running.
            NetManager.logNetSingle(tokenDto!!.token, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun init() {
        // The adapter is set before tabClick wires the tabs, so no tap can reach setCurrentItem on
        // an empty pager.
        viewPagerSet()
        tabClick()
        initTip()
        NetManager.loadConfig()
        // This only warns the user; it does not stop loadConfig or the rest of init.
        if (!AppStateUtils.isNetworkAvailable(this)) {
            ToastUtils2.show(this, "无网络连接，请检查网络设置")
        }
        viewBinding!!.btnCollect.setOnClickListener {
            // An empty cached username counts as signed out. The one-key helper is created on
            // first use and reused on later taps.
            if(TextUtils.isEmpty(CacheUtils.getUserPassword().userName)){
                if (AppStateUtils.isOneKeyLoginEnabled()) {
                    if(oneKeyLoginUtils == null){
                        oneKeyLoginUtils = OneKeyLoginUtils();
                    }
                    oneKeyLoginUtils!!.startLogin(this);
                } else {
                    startActivity(
                        Intent(
                            this,
                            LoginActivity::class.java
                        )
                    )
                }
            }else{
                startActivity(
                    Intent(
                        this,
                        CollectActivity::class.java
                    )
                )
            }
        }
        viewBinding!!.btnMine.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    MineNewActivity::class.java
                )
            )
        }
        viewBinding!!.btnHistory.setOnClickListener {
            // This uses the same signed-out gate as the collect button, sharing its one-key
            // helper.
            if(TextUtils.isEmpty(CacheUtils.getUserPassword().userName)){
                if (AppStateUtils.isOneKeyLoginEnabled()) {
                    if(oneKeyLoginUtils == null){
                        oneKeyLoginUtils = OneKeyLoginUtils();
                    }
                    oneKeyLoginUtils!!.startLogin(this);
                } else {
                    startActivity(
                        Intent(
                            this,
                            LoginActivity::class.java
                        )
                    )
                }
            }else{
                startActivity(
                    Intent(
                        this,
                        HistoryRecordActivity::class.java
                    )
                )
            }

        }
    }

    override fun onBackPressed() {
        val dExit = DialogExit.newInstance()
        // super.onBackPressed is never called, so back cannot close this screen without the
        // dialog. Confirming finishes the activity, kills the process, then calls System.exit.
        dExit.setCallBack {
            finish()
            Process.killProcess(Process.myPid())
            System.exit(0)
        }
        dExit.show(supportFragmentManager, "MainDIAlog")
    }


    override fun onResume() {
        super.onResume()
        // This runs on every resume, and only for a signed-in user. The default is "", and only
        // the exact value "1" calls resetLoginDate.
        if(!TextUtils.isEmpty(CacheUtils.getUserPassword().userName)){
            var e: String =
                SharePreferenceUtils.get("EXTRA_FEATURE2", "") as String;
            if (!TextUtils.isEmpty(e)) {
                if (e == "1") {
                    LoginNet.resetLoginDate();
                }
            }
        }
    }
}
