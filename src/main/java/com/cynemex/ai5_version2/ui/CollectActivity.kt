/*
 * Lists the collected template rows from the database in an adapter that shows titles only. load
 * runs the DAO query in lifecycleScope, replaces the adapter data and toggles the empty label. It
 * runs on every onResume and whenever a RefreshCreationListDataEventBus arrives.
 */
package com.cynemex.ai5_version2.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.cynemex.ai5_version2.database.DatabaseSingle
import com.cynemex.ai5_version2.database.entity.CreationListInfo
import com.cynemex.ai5_version2.databinding.ActivityListBinding
import com.cynemex.ai5_version2.entity.RefreshCreationListDataEventBus
import com.xinkaizhida.qianbizhinecz.R
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The collected templates; a tap opens the template. */
class CollectActivity : BaseActivity<ActivityListBinding>() {

    /**
     * Each row shows only the item's title.
     */
    private val adapter = TitleAdapter<CreationListInfo> { it.title }

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_list

    override fun isUserEvent(): Boolean = true

    override fun init() {
        setCustomTitle("我的收藏")
        viewBinding.tvEmpty.text = "暂无收藏"
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewBinding.recyclerView.adapter = adapter
        // getItem reads the list that the last load set, so the tapped row is passed as it stood
        // then.
        adapter.setOnItemClickListener { _, _, position ->
            CreationActivity.startActivity(this, adapter.getItem(position))
        }
    }

    // Reloaded on return too, so a tap never hands on a stale copy of a row.
    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        lifecycleScope.launch {
            val list = DatabaseSingle.getInstance().db.creationListInfoDao().getCollectList()
            // setNewData takes a MutableList and keeps it as the adapter's data, so the DAO result
            // is copied first.
            adapter.setNewData(list.toMutableList())
            // The label is re-evaluated on each load, so it reappears when the last item is
            // uncollected.
            viewBinding.tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshCreationListDataEventBus?) {
        // The event's contents are ignored; any post simply reloads the list.
        load()
    }
}
