/*
 * Request body for api/feedback. The type is "feedback" or "report", as set by FeekCommitActivity
 * and ReportActivity.
 */
package com.cynemex.ai5_version2.net.common.dto;

public class FeedbackDto {
    private final String type;
    private final String content;
    private final String contact;

    public FeedbackDto(String type, String content, String contact) {
        this.type = type;
        this.content = content;
        this.contact = contact;
    }
}
