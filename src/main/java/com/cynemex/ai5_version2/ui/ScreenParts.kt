package com.cynemex.ai5_version2.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cynemex.ai5_version2.net.AppExecutors
import com.cynemex.ai5_version2.net.DataResponse
import com.cynemex.ai5_version2.net.HttpUtils
import com.cynemex.ai5_version2.net.common.CommonApiService
import com.xinkaizhida.qianbizhinecz.R
import toast.ToastUtils2

/**
 * Runs one backend call on the network thread; on the UI thread success runs [ok], failure toasts
 * the server's message.
 */
internal fun BaseActivity<*>.apiCall(call: (CommonApiService) -> DataResponse<*>, ok: () -> Unit) {
    showLoadDialog(false)
    AppExecutors.runNetworkIO {
        val response = call(HttpUtils.getInstance().getService(CommonApiService::class.java))
        AppExecutors.runOnUi {
            hideLoadDialog()
            if (response.success()) ok() else ToastUtils2.show(this, response.message)
        }
    }
}

/** One-line rows (item_title) for the plain lists. */
internal class TitleAdapter<T>(private val title: (T) -> String?) :
    BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_title) {
    override fun convert(holder: BaseViewHolder, item: T) {
        holder.setText(R.id.tvTitle, title(item))
    }
}
