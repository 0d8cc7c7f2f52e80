/*
 * Shows each stored creation record with its title, formatted time and result text. load reads
 * every row from the DAO in lifecycleScope, replaces the adapter data and toggles the empty label.
 * It runs at init, after a delete-all and on each RefreshHistoryEventBus.
 */
package com.cynemex.ai5_version2.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cynemex.ai5_version2.database.DatabaseSingle
import com.cynemex.ai5_version2.database.entity.CreationRecordInfo
import com.cynemex.ai5_version2.databinding.ActivityListBinding
import com.cynemex.ai5_version2.entity.RefreshHistoryEventBus
import com.xinkaizhida.qianbizhinecz.R
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import utils.DateUtils

/** The stored results of the templates; the title bar's right icon deletes them all. */
class HistoryRecordActivity : BaseActivity<ActivityListBinding>() {

    private val adapter = object : BaseQuickAdapter<CreationRecordInfo, BaseViewHolder>(R.layout.item_record) {
        override fun convert(holder: BaseViewHolder, item: CreationRecordInfo) {
            holder.setText(R.id.tvTitle, item.title)
            // The pattern stops at minutes, so records from the same minute show the same time.
            holder.setText(R.id.tvTime, DateUtils.formatTime(item.time, "yyyy-MM-dd HH:mm"))
            holder.setText(R.id.tvResult, item.result)
        }
    }

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_list

    override fun isUserEvent(): Boolean = true

    override fun init() {
        setCustomTitle("历史记录")
        viewBinding.tvEmpty.text = "暂无记录"
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewBinding.recyclerView.adapter = adapter
        // Delete and reload share one coroutine, so load starts only after deleteAll returns and
        // the list comes back empty.
        setChatRightHistoryDelete {
            lifecycleScope.launch {
                DatabaseSingle.getInstance().db.creationRecordInfoDao().deleteAll()
                load()
            }
        }
        // The list loads once here rather than in onResume; later changes arrive through the
        // event.
        load()
    }

    private fun load() {
        lifecycleScope.launch {
            val list = DatabaseSingle.getInstance().db.creationRecordInfoDao().getAll()
            adapter.setNewData(list.toMutableList())
            // The label follows each load, so it shows again right after a delete-all.
            viewBinding.tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshHistoryEventBus?) {
        // The event's contents are not used; any post reloads the whole table.
        load()
    }
}
