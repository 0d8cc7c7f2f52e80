/*
 * Gatekeeping helpers for activities. ensureLogin checks the cached session, and getAiUseCount
 * copies the server's used count into USE_NUMBER. ensureUsePay compares that cached count with the
 * FREE_TRIALS config unless AI_TOOL is granted. To check against a fresh count, call getAiUseCount
 * first and ensureUsePay inside its block. None of these helpers keeps the block to run after a
 * later login, payment or permission grant.
 */
package com.cynemex.ai5_version2.ext

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.cynemex.ai5_version2.dialog.PublicDialog
import com.cynemex.ai5_version2.net.AppExecutors
import com.cynemex.ai5_version2.net.BaseDto
import com.cynemex.ai5_version2.net.CacheUtils
import com.cynemex.ai5_version2.net.HttpUtils
import com.cynemex.ai5_version2.net.common.CommonApiService
import com.cynemex.ai5_version2.net.constants.FeatureEnum
import com.cynemex.ai5_version2.net.constants.SysConfigEnum
import com.cynemex.ai5_version2.net.util.SharePreferenceUtils
import com.cynemex.ai5_version2.ui.LoginActivity
import com.cynemex.ai5_version2.ui.PayActivity
import com.cynemex.ai5_version2.util.AppStateUtils
import login.OneKeyLoginUtils
import toast.ToastUtils2

/**
 * 已登录时执行 block，否则提示登录
 */
fun ensureLogin(activity: FragmentActivity, block: () -> Unit) {
    if (CacheUtils.isLogin()) {
        block()
        return
    }
    // Type 7 is the 请先登录 prompt. The block is dropped, so the user has to repeat the action after
    // logging in.
    val dialog = PublicDialog.newInstance(7)
    dialog.setOnConfirmListener {
        if (AppStateUtils.isOneKeyLoginEnabled()) {
            OneKeyLoginUtils().startLogin(activity)
        } else {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
    dialog.show(activity.supportFragmentManager, "PublicDialog7")
}

/**
 * 从服务端取已用次数存入 USE_NUMBER，成功后执行 block
 */
fun getAiUseCount(activity: FragmentActivity, block: () -> Unit) {
    AppExecutors.runNetworkIO {
        // Any exception from the call becomes null and is reported the same way as a failed
        // response.
        val response = try {
            HttpUtils.getInstance().getService(CommonApiService::class.java).useCount(BaseDto())
        } catch (e: Exception) {
            null
        }
        // Result handling moves to the main thread, so the block may touch views; a null data
        // field is stored as 0.
        AppExecutors.runOnUi {
            if (response != null && response.success()) {
                SharePreferenceUtils.put("USE_NUMBER", response.data ?: 0)
                block()
            } else {
                toast(activity, response?.message ?: "网络错误，请重试")
            }
        }
    }
}

/**
 * 开通了 AI_TOOL 或免费次数未用完时执行 block，否则去开通 VIP
 */
fun ensureUsePay(activity: FragmentActivity, block: () -> Unit) {
    // This is the count saved by getAiUseCount, or 0 if it was never fetched.
    val used = SharePreferenceUtils.get("USE_NUMBER", 0) as Int
    // Example: with FREE_TRIALS 3, a USE_NUMBER of 2 runs the block, while 3 sends the user to
    // PayActivity. A missing or non-numeric FREE_TRIALS reads as 0, so only AI_TOOL holders pass.
    if (CacheUtils.canUse(FeatureEnum.AI_TOOL) || used < CacheUtils.getConfigInt(SysConfigEnum.FREE_TRIALS)) {
        block()
    } else {
        toast(activity, "免费次数已用完，请开通VIP")
        activity.startActivity(Intent(activity, PayActivity::class.java))
    }
}

fun ensureWriteAndReadPermission(activity: FragmentActivity, granted: () -> Unit, denied: () -> Unit) {
    val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
        granted()
    } else {
        // The user's answer arrives later through the activity's onRequestPermissionsResult with
        // request code 1.
        ActivityCompat.requestPermissions(activity, arrayOf(permission), 1)
        denied()
    }
}

/**
 * Both wrappers hand the text to ToastUtils2; toastLong asks for Toast.LENGTH_LONG.
 */
fun toast(context: Context, msg: String?) {
    ToastUtils2.show(context, msg)
}

fun toastLong(context: Context, msg: String?) {
    ToastUtils2.showToast(context, msg, Toast.LENGTH_LONG)
}
