/*
 * Immutable payment outcome holding a flag, the order number it concerns and a message. The flag
 * is named succeed rather than success, so its getter is isSucceed.
 */
package com.cynemex.ai5_version2.net.event;

public class PayEvent {
    private final boolean succeed;
    private final String orderNo;
    private final String msg;

    public PayEvent(boolean succeed, String orderNo, String msg) {
        this.succeed = succeed;
        this.orderNo = orderNo;
        this.msg = msg;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getMsg() {
        return msg;
    }
}
