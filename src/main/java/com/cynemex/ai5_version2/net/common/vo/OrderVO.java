/*
 * Holds the reply of api/orderStatus: the order number and its PayStatusEnum, which is pending,
 * paid, refunded or closed.
 */
package com.cynemex.ai5_version2.net.common.vo;

import com.cynemex.ai5_version2.net.constants.PayStatusEnum;

public class OrderVO {
    private String orderNo;
    private PayStatusEnum payStatus;

    public String getOrderNo() {
        return orderNo;
    }

    public PayStatusEnum getPayStatus() {
        return payStatus;
    }
}
