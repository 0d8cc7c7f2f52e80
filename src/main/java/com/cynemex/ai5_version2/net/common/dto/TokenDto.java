/*
 * Request body for api/loginByToken. It is the only DTO here that exposes its field through a
 * getter.
 */
package com.cynemex.ai5_version2.net.common.dto;

public class TokenDto {
    private final String token;

    public TokenDto(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
