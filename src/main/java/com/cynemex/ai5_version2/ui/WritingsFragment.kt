/*
 * Shows the creation templates from the local database as a two-column grid titled 写作 and opens
 * CreationActivity with the tapped template. initData sets up the grid, the adapter and the click
 * handler once. onResume launches a coroutine in lifecycleScope that fetches
 * creationListInfoDao().getAll() and replaces the adapter's data with the result.
 */
package com.cynemex.ai5_version2.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.cynemex.ai5_version2.database.DatabaseSingle
import com.cynemex.ai5_version2.database.entity.CreationListInfo
import com.cynemex.ai5_version2.databinding.FragmentListBinding
import com.xinkaizhida.qianbizhinecz.R
import kotlinx.coroutines.launch

/** Tab 写作: every template; a tap opens it. */
class WritingsFragment : BaseFragment<FragmentListBinding>() {

    /**
     * Each cell's text is CreationListInfo.title, and a null title is handed to setText unchanged.
     */
    private val adapter = TitleAdapter<CreationListInfo> { it.title }

    companion object {
        @JvmStatic
        fun newFragments() = WritingsFragment()
    }

    override fun initContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): Int = R.layout.fragment_list

    override fun initData() {
        viewBinding.tvTitle.text = "写作"
        viewBinding.recyclerView.layoutManager = GridLayoutManager(requireActivity(), 2)
        viewBinding.recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            CreationActivity.startActivity(requireActivity(), adapter.getItem(position))
        }
    }

    // Reloaded on every resume, like MainFragment, so a tap hands on the row as stored.
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // toMutableList builds the MutableList that setNewData takes from the DAO result, so
            // an empty table gives an empty grid.
            adapter.setNewData(DatabaseSingle.getInstance().db.creationListInfoDao().getAll().toMutableList())
        }
    }
}
