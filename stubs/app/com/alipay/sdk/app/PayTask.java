// Stand-in for Alipay's app-payment SDK (PayTask): it never pays; it answers "6001" (user cancelled) unless a test set another status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextResult;

    public PayTask(Activity activity) {
    }

    public static synchronized void setNextResult(String resultStatus) {
        nextResult = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResult == null ? "6001" : nextResult;
            nextResult = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "6001".equals(status) ? "用户中途取消" : "");
        result.put("result", "");
        return result;
    }
}
