/*
 * Request body for api/resetPassword. ResetPassWordActivity checks the new password's length and
 * characters first, and checks the old one only for emptiness.
 */
package com.cynemex.ai5_version2.net.common.dto;

public class ResetPasswordDto {
    private final String userName;
    private final String oldPassword;
    private final String newPassword;

    public ResetPasswordDto(String userName, String oldPassword, String newPassword) {
        this.userName = userName;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
