/*
 * Immutable request body for api/baiduAccessToken that holds a key and a scene.
 */
package com.cynemex.ai5_version2.net.common.dto;

public class BaiduAccessTokenDto {
    private final String key;
    private final String scene;

    public BaiduAccessTokenDto(String key, String scene) {
        this.key = key;
        this.scene = scene;
    }
}
