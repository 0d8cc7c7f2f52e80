/*
 * Submits the form to api/feedback with a type, the trimmed content and an optional contact. The
 * three open properties set the type sent, the page title and the label, so a subclass can reuse
 * the form by overriding them.
 */
package com.cynemex.ai5_version2.ui

import android.os.Bundle
import com.cynemex.ai5_version2.databinding.ActivityFeedbackBinding
import com.cynemex.ai5_version2.net.common.dto.FeedbackDto
import com.xinkaizhida.qianbizhinecz.R
import toast.ToastUtils2

/** Feedback form; ReportActivity is the same form sent as a report. */
open class FeekCommitActivity : BaseActivity<ActivityFeedbackBinding>() {

    protected open val type = "feedback"
    protected open val pageTitle = "意见反馈"
    protected open val label = "反馈内容"

    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_feedback

    override fun init() {
        setCustomTitle(pageTitle)
        viewBinding.tvLabel.text = label
        viewBinding.etContent.hint = "请输入$label"
        // Empty content stops the submit, while an empty contact is still sent.
        viewBinding.tvCommit.setOnClickListener {
            val content = viewBinding.etContent.text.toString().trim()
            if (content.isEmpty()) {
                ToastUtils2.show(this, "请输入$label")
                return@setOnClickListener
            }
            val contact = viewBinding.etContact.text.toString().trim()
            // Runs only on success: it shows a toast and closes the page, so the form cannot be
            // sent twice from it.
            apiCall({ it.feedback(FeedbackDto(type, content, contact)) }) {
                ToastUtils2.show(this, "提交成功")
                finish()
            }
        }
    }
}
