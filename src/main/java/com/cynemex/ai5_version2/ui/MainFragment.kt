/*
 * Shows a home screen with eight click listeners, and each one opens CreationActivity with the
 * first stored CreationListInfo whose title contains a fixed keyword. The entries are read through
 * DatabaseSingle's creationListInfoDao inside a lifecycleScope coroutine, both from initData and
 * on each onResume. Each load replaces creationList with a new list. The listeners read that field
 * only when clicked, so they search whichever list the most recently finished load assigned.
 */
package com.cynemex.ai5_version2.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.xinkaizhida.qianbizhinecz.R
import com.cynemex.ai5_version2.database.DatabaseSingle
import com.cynemex.ai5_version2.database.entity.CreationListInfo
import com.cynemex.ai5_version2.databinding.FragmentMainBinding
import kotlinx.coroutines.launch
import com.bumptech.glide.Glide
import transform.CornerTransform

class MainFragment : BaseFragment<FragmentMainBinding>() {
    /**
     * Starts empty, so a click that comes before any load finishes finds no match and opens
     * nothing.
     */
    var creationList : MutableList<CreationListInfo> = ArrayList()

    companion object {
        @JvmStatic
        fun newFragments(

        ): MainFragment {
            return MainFragment()
        }
    }

    override fun initContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): Int {
        return R.layout.fragment_main
    }

    private fun loadCreationList(){
        // The coroutine runs asynchronously, so callers return before creationList is updated.
        lifecycleScope.launch {
            try {
                creationList = DatabaseSingle.getInstance().db.creationListInfoDao().getAll().toMutableList()
            } catch (e: Exception) {
                // 加载失败时保留原列表
            }
        }
    }

    override fun initData() {

        loadCreationList()
        // Passing the activity to Glide ties this image request to the activity's lifecycle rather
        // than the fragment's.
        Glide.with(requireActivity()).load(R.mipmap.aiczicons).transform(CornerTransform(2)).into(viewBinding.a)
        viewBinding.i.setOnClickListener {
            // Entries are searched in list order and the loop stops at the first title containing
            // the keyword, so later duplicates are never chosen; if nothing matches, the click
            // does nothing. The other listeners below follow the same pattern with their own
            // keywords.
            for (item in creationList) {
                if (item.title.contains("自媒体写作")) {
                    CreationActivity.startActivity(requireContext(),item)
                    break
                }
            }
        }
        viewBinding.g.setOnClickListener {
            for (item in creationList) {
                if (item.title.contains("知乎文案")) {
                    CreationActivity.startActivity(requireContext(),item)
                    break
                }
            }
        }
        viewBinding.h.setOnClickListener {
            for (item in creationList) {
                if (item.title.contains("小红书文案")) {
                    CreationActivity.startActivity(requireContext(),item)
                    break
                }
            }
        }

        viewBinding.e.setOnClickListener {
            for (item in creationList) {
                if (item.title.contains("商品好评")) {
                    CreationActivity.startActivity(requireContext(),item)
                    break
                }
            }
        }

        viewBinding.b.setOnClickListener {
            for (item in creationList) {
                if (item.title.contains("直播带货")) {
                    CreationActivity.startActivity(requireContext(),item)
                    break
                }
            }
        }

        viewBinding.f.setOnClickListener {
            for (item in creationList) {
                if (item.title.contains("头条创作")) {
                    CreationActivity.startActivity(requireContext(),item)
                    break
                }
            }
        }

        viewBinding.d.setOnClickListener {
            for (item in creationList) {
                if (item.title.contains("剧情编剧")) {
                    CreationActivity.startActivity(requireContext(),item)
                    break
                }
            }
        }

        viewBinding.c.setOnClickListener {
            for (item in creationList) {
                if (item.title.contains("短视频脚本")) {
                    CreationActivity.startActivity(requireContext(),item)
                    break
                }
            }
        }
    }

    /**
     * Reloads on every resume so that, when the screen returns, the listeners search the
     * database's current entries.
     */
    override fun onResume() {
        super.onResume()
        loadCreationList()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
