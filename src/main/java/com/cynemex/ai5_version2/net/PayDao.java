/*
 * Process-wide holder for an Activity and the WeChat IWXAPI. The setters return the instance for
 * chaining, and InterfaceManager reads the API through getApi when starting WeChat Pay.
 */
package com.cynemex.ai5_version2.net;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class PayDao {
    private static final PayDao INSTANCE = new PayDao();
    private Activity activity;
    private IWXAPI api;

    public static PayDao getInstance() {
        return INSTANCE;
    }

    public PayDao setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public PayDao setApi(IWXAPI api) {
        this.api = api;
        return this;
    }

    public IWXAPI getApi() {
        return api;
    }
}
