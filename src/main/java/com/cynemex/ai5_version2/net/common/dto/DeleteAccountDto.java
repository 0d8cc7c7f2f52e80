/*
 * Request body for api/deleteAccount, carrying only the account password.
 */
package com.cynemex.ai5_version2.net.common.dto;

public class DeleteAccountDto {
    private final String password;

    public DeleteAccountDto(String password) {
        this.password = password;
    }
}
