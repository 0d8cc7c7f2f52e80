/*
 * Blocking OkHttp POST helper with its own client and 60-second connect and read timeouts,
 * separate from HttpUtils' Retrofit client and its token header.
 */
package com.cynemex.ai5_version2.net;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Appends the token as the access_token query parameter and sends body with the given content
     * type. The body text is returned whatever the HTTP status, and try-with-resources closes the
     * response.
     */
    public static String post(String url, String accessToken, String contentType, String body) throws Exception {
        Request request = new Request.Builder()
                .url(url + "?access_token=" + accessToken)
                .header("Content-Type", contentType)
                .post(RequestBody.create(body, MediaType.get(contentType)))
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
