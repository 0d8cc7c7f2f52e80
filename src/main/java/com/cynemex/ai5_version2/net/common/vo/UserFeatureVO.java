package com.cynemex.ai5_version2.net.common.vo;

public class UserFeatureVO {
    private String feature;
    private long expireTime;
    private boolean limitAmount;
    private int amount;

    public String getFeature() {
        return feature;
    }

    // Not expired (0 = no expiry) and, when the amount is limited, some left.
    public boolean isValid() {
        return (expireTime == 0 || expireTime > System.currentTimeMillis()) && (!limitAmount || amount > 0);
    }
}
