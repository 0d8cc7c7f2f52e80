/*
 * Payment channels that CreateOrderDto sends, identified by constant name.
 */
package com.cynemex.ai5_version2.net.constants;

public enum PayTypeEnum {
    WXPAY_APP,
    ALIPAY_APP
}
