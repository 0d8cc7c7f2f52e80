/*
 * Units for ProductFeatureVO.expireLength. Each unit carries a Chinese label that is shown after
 * the number.
 */
package com.cynemex.ai5_version2.net.constants;

public enum ExpireUnitEnum {
    DAY("天"),
    MONTH("个月"),
    YEAR("年");

    private final String desc;

    ExpireUnitEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
