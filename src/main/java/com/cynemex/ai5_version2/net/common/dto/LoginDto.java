/*
 * Immutable request body for api/login, carrying the user name and password.
 */
package com.cynemex.ai5_version2.net.common.dto;

public class LoginDto {
    private final String userName;
    private final String password;

    public LoginDto(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
