/*
 * Describes one feature entry of a product. limitAmount says whether amountDesc applies, and
 * limitExpireTime says whether expireLength and expireUnit apply. For example, length 3 with MONTH
 * reads as 3 followed by that unit's desc.
 */
package com.cynemex.ai5_version2.net.common.vo;

import com.cynemex.ai5_version2.net.constants.ExpireUnitEnum;

public class ProductFeatureVO {
    private boolean limitAmount;
    private String amountDesc;
    private boolean limitExpireTime;
    private int expireLength;
    private ExpireUnitEnum expireUnit;

    public boolean isLimitAmount() {
        return limitAmount;
    }

    public String getAmountDesc() {
        return amountDesc;
    }

    public boolean isLimitExpireTime() {
        return limitExpireTime;
    }

    public int getExpireLength() {
        return expireLength;
    }

    public ExpireUnitEnum getExpireUnit() {
        return expireUnit;
    }
}
