/*
 * Request body for api/register. RegisterActivity passes null phone and smsCode unless SMS
 * registration is on, in which case it sends the entered values.
 */
package com.cynemex.ai5_version2.net.common.dto;

public class RegisterDto {
    private final String userName;
    private final String password;
    private final String phone;
    private final String smsCode;

    public RegisterDto(String userName, String password, String phone, String smsCode) {
        this.userName = userName;
        this.password = password;
        this.phone = phone;
        this.smsCode = smsCode;
    }
}
