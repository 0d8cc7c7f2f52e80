/*
 * Sends text to a text-censor endpoint and hands its conclusion string to an
 * AiInterface.ListenerStr; AiInterface.contextAudit turns that string into a pass, fail or error
 * code. A backend config flag gates the check. The request reuses the AI-category token from
 * AiInterface.getToken, so it shares that cache with chat.
 */
package com.cynemex.ai5_version2.net.ai;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.cynemex.ai5_version2.net.constants.SysConfigEnum;
import com.cynemex.ai5_version2.net.AppExecutors;
import com.cynemex.ai5_version2.net.CacheUtils;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 合规性审查，接口
 */
public class ContentReviewInterface {

    /**
     * Ten-second connect and read limits keep a review short compared with the 300-second chat
     * client.
     */
    private static final int timeOut = 10;
    public static final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
            .connectTimeout(timeOut, TimeUnit.SECONDS)
            .readTimeout(timeOut, TimeUnit.SECONDS);
    public static final OkHttpClient HTTP_CLIENT = clientBuilder.build();

    public static void requestResponse(Context context, String text, AiInterface.ListenerStr listener) {
        //判断后台是否启用
        if (!CacheUtils.getConfigBoolean(SysConfigEnum.AITOOL_ENABLE_TEXTCENSOR.getKeyName(), false)) {
            // With review disabled, the text passes at once on the caller's thread, and onComplete
            // is not called.
            listener.onSucceed("合规");
            return;
        }
        AppExecutors.runNetworkIO(() -> {
            try {
                String accessToken = AiInterface.getToken("AI", null, null, null);
                if (TextUtils.isEmpty(accessToken)) {
                    AppExecutors.runOnUi(() -> {
                        listener.onError("获取Token失败，请重试");
                        listener.onComplete();
                    });
                    return;
                }
                OkHttpClient client = HTTP_CLIENT;
                String url = AiInterface.AI_HOST + "/rest/2.0/solution/v1/text_censor/v2/user_defined?access_token=" + accessToken;
                // Text is sent form-encoded as UTF-8, so 'a b' becomes 'text=a+b'; a null text is
                // sent as the word null because of String.valueOf.
                RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                        "text=" + URLEncoder.encode(String.valueOf(text), "UTF-8"));
                Request request = new Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Accept", "application/json")
                        .build();
                LogUtils.d("lhp", "body：" + text);
                String strResult = client.newCall(request).execute().body().string();
                LogUtils.d("lhp", "response：" + strResult);
                JSONObject jsonObject = new JSONObject(strResult);
                AppExecutors.runOnUi(() -> {
                    // Any error_code fails the review, even alongside a conclusion field.
                    if (jsonObject.has("error_code")) {
                        listener.onError(jsonObject.optString("error_msg"));
                        listener.onComplete();
                    } else {
                        // A missing conclusion is passed on as an empty string, which contextAudit
                        // counts as non-compliant.
                        String conclusion = jsonObject.optString("conclusion");
                        listener.onSucceed(conclusion);
                        listener.onComplete();
                    }
                });

            } catch (Exception e) {
                // Token, encoding, network and parse failures all end here as onError plus
                // onComplete on the UI thread.
                e.printStackTrace();
                AppExecutors.runOnUi(() -> {
                    listener.onError(e.getMessage());
                    listener.onComplete();
                });
            }
        });
    }


}
