/*
 * Request body for api/sendSms. RegisterActivity sends it only for 11-character phone numbers.
 */
package com.cynemex.ai5_version2.net.common.dto;

public class SmsDto {
    private final String phone;

    public SmsDto(String phone) {
        this.phone = phone;
    }
}
