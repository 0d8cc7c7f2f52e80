/*
 * Request body for api/addUseCount, carrying only a scene string.
 */
package com.cynemex.ai5_version2.net.common.dto;

public class AddFreeUseCountDto {
    private final String scene;

    public AddFreeUseCountDto(String scene) {
        this.scene = scene;
    }
}
