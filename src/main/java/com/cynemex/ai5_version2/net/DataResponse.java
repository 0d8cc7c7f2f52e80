/*
 * Response envelope holding code, message and data. success() means code 0, so a body without a
 * code field, which leaves the int at 0, also counts as success. The two-argument constructor
 * builds locally made failures.
 */
package com.cynemex.ai5_version2.net;

public class DataResponse<T> {
    private int code;
    private String message;
    private T data;

    public DataResponse() {
    }

    public DataResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean success() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
