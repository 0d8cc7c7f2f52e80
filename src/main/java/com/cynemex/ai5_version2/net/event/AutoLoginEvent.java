/*
 * Immutable event object that carries whether an automatic login succeeded, plus an accompanying
 * message for its receiver.
 */
package com.cynemex.ai5_version2.net.event;

public class AutoLoginEvent {
    private final boolean success;
    private final String msg;

    public AutoLoginEvent(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
