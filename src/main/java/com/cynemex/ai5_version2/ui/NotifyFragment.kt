/*
 * Shows a chat history list and two entry points into chats. initData fetches the model list once,
 * wires the buttons and installs an empty NotifyChatAdapter. onResume then refills that adapter
 * from AppStateUtils.getChatList each time the fragment resumes, so the adapter must exist before
 * the first resume.
 */
package com.cynemex.ai5_version2.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.xinkaizhida.qianbizhinecz.R
import com.cynemex.ai5_version2.databinding.FragmentNotifyBinding
import com.cynemex.ai5_version2.entity.AiChatBean
import com.cynemex.ai5_version2.entity.ModelInfo
import com.cynemex.ai5_version2.ui.adapter.NotifyChatAdapter
import com.cynemex.ai5_version2.util.AppStateUtils
import toast.ToastUtils2

class NotifyFragment : BaseFragment<FragmentNotifyBinding>() {

    var historyAdapter: NotifyChatAdapter? = null

    /**
     * The last chat list pushed to the adapter, replaced on each resume.
     */
    var mListChat: List<AiChatBean>? = null

    /**
     * The model list, loaded once in initData and searched by the b click.
     */
    var list: List<ModelInfo>? = null

    companion object {
        @JvmStatic
        fun newFragments(): NotifyFragment {
            return NotifyFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): Int {
        return R.layout.fragment_notify
    }

    override fun initData() {

        list = ChatAiActivity.getModelList(requireActivity())

        viewBinding.b.setOnClickListener {
            // Looks up the model whose name matches the aiznzj string resource; if none matches, a
            // toast is shown instead of opening a chat.
            val modelInfo = AppStateUtils.findModelInfo(list, getString(R.string.aiznzj))
            if (modelInfo != null) {
                ChatAiActivity.startActivity(requireActivity(), modelInfo)
            } else {
                ToastUtils2.show(requireActivity(), "数据不正确，请重试~")
            }
        }

        historyAdapter = NotifyChatAdapter(requireActivity(), ArrayList())
        historyAdapter?.setOnItemClickListener {
            // Each history item reopens its chat by copying its fields into a new ModelInfo, with
            // 1 fixed as the fifth argument.
            val modelInfo = ModelInfo(
                it.name,
                it.modelType,
                it.content,
                it.essentialinformation,
                1,
                it.isMan
            )
            ChatAiActivity.startActivity(requireActivity(), modelInfo)
        }
        viewBinding.c.layoutManager = LinearLayoutManager(requireActivity())
        viewBinding.c.adapter = historyAdapter


        viewBinding.a.setOnClickListener {
            CreateChatActivity.startIntent(requireActivity(), 0)
        }
    }

    override fun isUserADControl(): Boolean {
        return true
    }


    override fun onResume() {
        super.onResume()
        try {
            mListChat = AppStateUtils.getChatList()
            // The !! assumes initData has already built the adapter; any exception here, that one
            // included, is only printed and the list stays as it was.
            historyAdapter!!.updateList(mListChat)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
