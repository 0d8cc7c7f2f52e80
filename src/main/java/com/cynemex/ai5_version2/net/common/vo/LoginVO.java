/*
 * Holds the login reply: the session token, the user name, a config map and a feature list, with
 * setters for the map and the list.
 */
package com.cynemex.ai5_version2.net.common.vo;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class LoginVO {
    private String token;
    private String userName;
    private Map<String, String> config;
    private List<UserFeatureVO> userFeatures;

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public List<UserFeatureVO> getUserFeatures() {
        return userFeatures;
    }

    public void setUserFeatures(List<UserFeatureVO> userFeatures) {
        this.userFeatures = userFeatures;
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public void setConfig(Map<String, String> config) {
        this.config = config;
    }

    /**
     * Returns def when the map is null, the key is absent or the stored value is null. An empty
     * string comes back as it is.
     */
    public String getConfig(String key, String def) {
        String value = config == null ? null : config.get(key);
        return value == null ? def : value;
    }

    /**
     * Missing or empty values give def. Otherwise the trimmed text is true only for "true" in any
     * letter case, so " TRUE " gives true and "1" gives false.
     */
    public boolean getConfigBoolean(String key, boolean def) {
        String value = getConfig(key, null);
        return TextUtils.isEmpty(value) ? def : Boolean.parseBoolean(value.trim());
    }
}
