/*
 * Reuses the feedback form with the report type, title and label.
 */
package com.cynemex.ai5_version2.ui

class ReportActivity : FeekCommitActivity() {
    override val type = "report"
    override val pageTitle = "举报"
    override val label = "举报内容"
}
