/*
 * Builds Retrofit service proxies that run synchronously. A single OkHttpClient adds the cached
 * login token as a token header on every request. getService rebuilds the Retrofit instance
 * whenever BASE_URL has changed. SyncCallAdapterFactory turns each DataResponse-returning method
 * into a blocking call that reports failure as code -1 instead of throwing. Service methods must
 * therefore be called off the main thread, as NetManager and InterfaceManager do through
 * AppExecutors.runNetworkIO.
 */
package com.cynemex.ai5_version2.net;

import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUtils {
    /**
     * Read from the app.baseUrl system property when the class loads. Because the field is public
     * and mutable, a later assignment takes effect on the next getService call.
     */
    public static String BASE_URL = System.getProperty("app.baseUrl", "http://127.0.0.1:8080/");
    private static final HttpUtils INSTANCE = new HttpUtils();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(chain -> {
                // The token is read from preferences on each request, so a login or logout applies
                // to the next call without rebuilding the client. With no token, the header is
                // left out.
                Request.Builder builder = chain.request().newBuilder();
                String token = CacheUtils.getLoginData().getToken();
                if (!TextUtils.isEmpty(token)) {
                    builder.header("token", token);
                }
                return chain.proceed(builder.build());
            })
            .build();
    private Retrofit retrofit;

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    public synchronized <T> T getService(Class<T> service) {
        // synchronized lets concurrent callers share one rebuild; each call still creates a fresh
        // proxy through retrofit.create.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addCallAdapterFactory(new SyncCallAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }

    // Methods return DataResponse<T> directly: the call runs on the calling thread.
    static class SyncCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit try other adapters for methods that do not return
            // DataResponse.
            if (getRawType(returnType) != DataResponse.class) {
                return null;
            }
            return new CallAdapter<DataResponse<?>, DataResponse<?>>() {
                @Override
                public Type responseType() {
                    // The whole envelope type is handed to the Gson converter, so the body parses
                    // as DataResponse<T>.
                    return returnType;
                }

                @Override
                public DataResponse<?> adapt(Call<DataResponse<?>> call) {
                    try {
                        // execute() blocks the calling thread. A non-2xx status or an empty body
                        // becomes code -1 with the HTTP code, for example 请求失败：500. Any exception
                        // becomes code -1 with its message.
                        Response<DataResponse<?>> response = call.execute();
                        if (response.isSuccessful() && response.body() != null) {
                            return response.body();
                        }
                        return new DataResponse<>(-1, "请求失败：" + response.code());
                    } catch (Exception e) {
                        return new DataResponse<>(-1, "网络异常：" + e.getMessage());
                    }
                }
            };
        }
    }
}
