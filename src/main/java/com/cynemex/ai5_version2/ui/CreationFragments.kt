/*
 * Drives the image-generation tab. A tap checks the prompt, passes the login, use-count and
 * payment gates in that order, then creates a task and polls it. The working flag blocks further
 * taps until showImage or fail clears it. Both network calls run through AppExecutors.runNetworkIO
 * and report back through ListenerStr callbacks.
 */
package com.cynemex.ai5_version2.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.cynemex.ai5_version2.databinding.FragmentCreationsBinding
import com.cynemex.ai5_version2.entity.ImageGeneratePicBean
import com.cynemex.ai5_version2.ext.ensureLogin
import com.cynemex.ai5_version2.ext.ensureUsePay
import com.cynemex.ai5_version2.ext.getAiUseCount
import com.cynemex.ai5_version2.net.AppExecutors
import com.cynemex.ai5_version2.net.ai.AiInterface
import com.cynemex.ai5_version2.net.util.GsonUtil
import com.xinkaizhida.qianbizhinecz.R
import toast.ToastUtils2

/**
 * Tab 作图: the prompt becomes an ernievilg task (aiPicture); its result is polled every 2 s
 * (aiPictureTaskResult) until the task ends, then the first image is shown.
 */
class CreationFragments : BaseFragment<FragmentCreationsBinding>() {

    /**
     * Stays true from generate until an image is shown or a failure is reported, including while
     * polls are pending.
     */
    private var working = false

    companion object {
        @JvmStatic
        fun newFragments() = CreationFragments()
    }

    override fun initContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): Int = R.layout.fragment_creations

    override fun initData() {
        viewBinding.tvGenerate.setOnClickListener {
            // A prompt of only whitespace counts as empty.
            val prompt = viewBinding.etPrompt.text.toString().trim()
            if (prompt.isEmpty()) {
                ToastUtils2.show(requireActivity(), "请输入描述")
                return@setOnClickListener
            }
            // This check comes after the empty check, so the prompt toast still shows while a task
            // runs.
            if (working) return@setOnClickListener
            val act = requireActivity()
            // These are nested callbacks: generate runs only if ensureLogin, getAiUseCount and
            // ensureUsePay each invoke their block, in that order.
            ensureLogin(act) {
                getAiUseCount(act) {
                    ensureUsePay(act) {
                        generate(act, prompt)
                    }
                }
            }
        }
    }

    private fun generate(act: FragmentActivity, prompt: String) {
        // Set before the request goes out, so taps during the round trip are ignored.
        working = true
        showStatus("正在生成图片，请稍候...")
        AppExecutors.runNetworkIO {
            // The string passed to onSucceed is used as the task id for polling.
            AiInterface.aiPicture(act, prompt, 1024, 1024, 1, 0, null, object : AiInterface.ListenerStr {
                override fun onSucceed(info: String) = poll(act, info)
                override fun onError(errMsg: String) = fail(errMsg)
                override fun onComplete() {}
            })
        }
    }

    private fun poll(act: FragmentActivity, taskId: String) {
        AppExecutors.runNetworkIO {
            AiInterface.aiPictureTaskResult(act, taskId, object : AiInterface.ListenerStr {
                override fun onSucceed(info: String) {
                    // Returns once the fragment is detached; no further poll is scheduled, so the
                    // loop ends there.
                    if (!isAdded) return
                    // Safe calls make any missing level of the parsed reply yield null instead of
                    // throwing, so data and url may both be null.
                    val data = GsonUtil.fromJson(info, ImageGeneratePicBean::class.java)?.data
                    val url = data?.sub_task_result_list?.firstOrNull()?.final_image_list?.firstOrNull()?.img_url
                    // Any other task_status, including null, schedules another poll. The isAdded
                    // check inside the delayed block stops the loop after detach.
                    when (data?.task_status) {
                        "SUCCESS" -> if (url != null) showImage(url) else fail("未获取到图片")
                        "FAILED" -> fail("图片生成失败")
                        else -> viewBinding.root.postDelayed({ if (isAdded) poll(act, taskId) }, 2000)
                    }
                }

                // A network error ends polling and clears working.
                override fun onError(errMsg: String) = fail(errMsg)
                override fun onComplete() {}
            })
        }
    }

    private fun showImage(url: String) {
        working = false
        viewBinding.tvStatus.visibility = View.GONE
        // Glide.with(this) ties the load to the fragment's lifecycle.
        Glide.with(this).load(url).into(viewBinding.ivResult)
    }

    private fun fail(message: String?) {
        working = false
        // A null message prints as the text "null".
        showStatus("生成失败：$message")
    }

    private fun showStatus(text: String) {
        // The status view is made visible each time, because showImage hides it.
        viewBinding.tvStatus.visibility = View.VISIBLE
        viewBinding.tvStatus.text = text
    }
}
