/*
 * Request body for api/orderStatus, keyed by the order number from createOrder.
 */
package com.cynemex.ai5_version2.net.common.dto;

public class OrderStatusDto {
    private final String orderNo;

    public OrderStatusDto(String orderNo) {
        this.orderNo = orderNo;
    }
}
