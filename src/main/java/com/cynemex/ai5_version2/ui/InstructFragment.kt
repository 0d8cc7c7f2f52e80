/*
 * Fills a list that shows titles only with the models from ChatAiActivity.getModelList, and opens
 * ChatAiActivity with the tapped model.
 */
package com.cynemex.ai5_version2.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.cynemex.ai5_version2.databinding.FragmentListBinding
import com.cynemex.ai5_version2.entity.ModelInfo
import com.xinkaizhida.qianbizhinecz.R

/** Tab 指令: the models of model.json; a tap opens the chat with that model. */
class InstructFragment : BaseFragment<FragmentListBinding>() {

    private val adapter = TitleAdapter<ModelInfo> { it.title }

    companion object {
        @JvmStatic
        fun newFragments() = InstructFragment()
    }

    override fun initContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): Int = R.layout.fragment_list

    override fun initData() {
        viewBinding.tvTitle.text = "指令"
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        viewBinding.recyclerView.adapter = adapter
        // The list is loaded once in initData and not refreshed afterwards; toMutableList gives
        // the adapter its own list.
        adapter.setNewData(ChatAiActivity.getModelList(requireActivity()).toMutableList())
        adapter.setOnItemClickListener { _, _, position ->
            ChatAiActivity.startActivity(requireActivity(), adapter.getItem(position))
        }
    }
}
