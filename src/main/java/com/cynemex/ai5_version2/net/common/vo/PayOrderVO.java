/*
 * Holds the reply of api/createOrder: the new order number and a payInfo string for the payment
 * step.
 */
package com.cynemex.ai5_version2.net.common.vo;

public class PayOrderVO {
    private String orderNo;
    private String payInfo;

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayInfo() {
        return payInfo;
    }
}
