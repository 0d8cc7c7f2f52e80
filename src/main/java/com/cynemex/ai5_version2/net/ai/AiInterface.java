/*
 * Sends chat prompts, images and task polls to the hosted AI endpoints over OkHttp and reports
 * each outcome through small callback interfaces. Every request first gets an access token from
 * getToken, which reuses a per-category cached token or asks the app's backend through
 * AuthService, then fires sendCounts and makes a blocking call. These methods therefore run on a
 * worker thread and hand results to the UI thread through AppExecutors.runOnUi or runOnUiThread.
 * Chat goes through requestErnieBot in two forms: one reads a single JSON reply, and the other
 * reads a line-by-line stream and reports partial text. The static mCall keeps the latest
 * streaming Call for the wrapper overloads.
 */
package com.cynemex.ai5_version2.net.ai;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.cynemex.ai5_version2.database.entity.ChatInfo;
import com.cynemex.ai5_version2.entity.ImageGeneratePicBean;
import com.cynemex.ai5_version2.entity.ImgResultBean;
import com.cynemex.ai5_version2.net.AppExecutors;
import com.cynemex.ai5_version2.net.CacheUtils;
import com.cynemex.ai5_version2.net.DataResponse;
import com.cynemex.ai5_version2.net.HttpUtil;
import com.cynemex.ai5_version2.net.HttpUtils;
import com.cynemex.ai5_version2.net.common.CommonApiService;
import com.cynemex.ai5_version2.net.common.dto.AddFreeUseCountDto;
import com.cynemex.ai5_version2.net.constants.FeatureEnum;
import com.cynemex.ai5_version2.net.constants.SysConfigEnum;
import com.cynemex.ai5_version2.net.util.GsonUtil;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.cynemex.ai5_version2.net.util.SharePreferenceUtils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AiInterface {

    /**
     * Timeout in seconds for both connecting and reading on the shared client, so a reply may
     * pause up to five minutes between reads before the call fails.
     */
    private static final int timeOut = 300;
    /**
     * HTTP_CLIENT is built from this builder; the streaming chat overload builds its own client
     * with 5-second timeouts and does not use this one.
     */
    public static final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
            .connectTimeout(timeOut, TimeUnit.SECONDS)
            .readTimeout(timeOut, TimeUnit.SECONDS);
    public static final OkHttpClient HTTP_CLIENT = clientBuilder.build();
    /**
     * Base address for every endpoint here and for AuthService.getAuth. A JVM system property
     * named ai.host, read once when the class loads, replaces the default.
     */
    public static String AI_HOST = System.getProperty("ai.host", "https://aip.baidubce.com");
    /**
     * Call of the most recent stream started through the ListenerNew overload or requestResponse2;
     * each new request overwrites it, so only the latest stream is reachable here.
     */
    public static Call mCall;

    /**
     * 将聊天上下文与发问转换为文心一言请求数据
     *
     * @param context  上下文
     * @param chatList 聊天上下文列表
     * @param system   系统设定
     * @param listener 回调
     * @return 请求数据
     * @throws Exception 未处理的异常
     */
    public static String buildChatRequest(Context context, List<ChatInfo> chatList, String system, Listener3 listener) throws Exception {
        // Context and listener are not used; the body comes from DataUtil alone, and any exception
        // it throws reaches the caller.
        return DataUtil.transitionData(chatList, system);
    }

    /**
     * 请求文心一言接口
     *
     * @param context  上下文
     * @param chatList 聊天上下文列表
     * @param system   系统设定
     * @param listener 回调
     */
    public static void requestResponse(FragmentActivity context, List<ChatInfo> chatList, String system, Listener3 listener) {
        // Token lookup and the streaming request run on the calling thread, so this overload must
        // be called off the UI thread, where Android rejects network access.
        try {
            String chatRequestData = buildChatRequest(context, chatList, system, listener);
            requestErnieBot(context, chatRequestData, chatList, listener);

        } catch (Exception e) {
            // Failures while building, sending or reading the stream, including a timeout partway
            // through, end here; chunks already delivered stay delivered, and the listener then
            // gets onError and onComplete.
            e.printStackTrace();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e.getMessage());
                    listener.onComplete();
                }
            });
        }

    }

    /**
     * Single-question form: this overload moves the work onto the network executor itself and
     * passes an empty chat list, which decides the too-long branch in requestErnieBot.
     */
    public static void requestResponse(Context context, String question, String systemPrompt, Listener listener) {
        AppExecutors.runNetworkIO(() -> {
            try {
                String chatRequestData = DataUtil.transitionData(question, systemPrompt);
                requestErnieBot(context, chatRequestData, new ArrayList<>(), listener);
            } catch (Exception e) {
                e.printStackTrace();
                AppExecutors.runOnUi(() -> {
                    listener.onError(e.getMessage());
                    listener.onComplete();
                });
            }
        });
    }

    /**
     * Non-streaming chat that blocks until the whole reply arrives through the shared 300-second
     * client. When the token is empty, getToken has already posted onError and onComplete to this
     * listener, so returning is enough.
     */
    public static void requestErnieBot(Context context, String chatRequest, List<ChatInfo> chatList, Listener listener) throws Exception {
        String accessToken = getToken("AI", listener, null, null);
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        // Usage is counted only after a token is in hand, so a failed token lookup is never
        // counted.
        sendCounts("CHAT_CONSTANTUIL");

        OkHttpClient client = HTTP_CLIENT;

        String url = AiInterface.AI_HOST + "/rpc/2.0/ai_custom/v1/wenxinworkshop/chat/completions?access_token=" + accessToken;

        LogUtils.d("lhp", "body：" + chatRequest);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), chatRequest);

        Request request = new Request.Builder()
                .url(url)
                .method("POST", body)
                .addHeader("Content-Type", "application/json")
                .build();

        Call call = client.newCall(request);
        // The listener gets the Call before it runs, so it can be cancelled from another thread;
        // cancelling makes execute throw, and the exception reaches the caller's catch.
        listener.onCancel(call);

        // The whole body is read into memory at once; a non-JSON body makes the JSONObject
        // constructor throw, which also propagates to the caller.
        String strResult = call.execute().body().string();

        LogUtils.d("lhp", "response：" + strResult);

        JSONObject finalJsonObject = new JSONObject(strResult);
        AppExecutors.runOnUi(() -> {
            // A reply counts as failed only when it has error_code and lacks result, so a reply
            // carrying both fields is treated as success.
            if (finalJsonObject.has("error_code") && !finalJsonObject.has("result")) {
                // Codes 336103 and 336122 take the too-long path; any other code forwards
                // error_msg unchanged.
                if (finalJsonObject.optInt("error_code") != 336103 && finalJsonObject.optInt("error_code") != 336122) {
                    listener.onError(finalJsonObject.optString("error_msg"));
                    listener.onComplete();
                } else if (chatList.size() == 1) {
                    listener.onError("输入的文字过长，请删减后再发送");
                    listener.onComplete();
                } else {
                    listener.onToLongError();
                }
            } else {
                // optString gives an empty string when result is missing, so a reply of {} ends in
                // onSucceed with empty text.
                String result = finalJsonObject.optString("result");
                listener.onSucceed(result);
                listener.onComplete();
            }
        });
    }

    /**
     * Streaming chat: posts the request, reads the reply line by line, reports each chunk as it
     * arrives and reports the combined text at the end.
     */
    public static void requestErnieBot(Context context, String chatRequest, List<ChatInfo> chatList, Listener3 listener) throws Exception {
            // getToken takes no Listener3, so an empty token is reported here as onError plus
            // onComplete.
            String accessToken = getToken("AI", null, null, null);
            if (TextUtils.isEmpty(accessToken)) {
                AppExecutors.runOnUi(() -> {
                    listener.onError("获取Token失败，请重试");
                    listener.onComplete();
                });
                return;
            }

            sendCounts("CHAT_CONSTANTUIL");

            // A fresh client per call, with 5-second connect, read and write limits: the stream
            // fails if no bytes arrive for 5 seconds, and the exception leaves this method through
            // the try-with-resources block.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .connectTimeout(5, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(AiInterface.AI_HOST + "/rpc/2.0/ai_custom/v1/wenxinworkshop/chat/completions?access_token=" + accessToken);

            requestBuilder.addHeader("Content-Type", "application/json");
            LogUtils.d("lhp", "body：" + chatRequest);

            requestBuilder.post(RequestBody.create(MediaType.parse("application/json"), chatRequest));

            Call call = client.newCall(requestBuilder.build());
            // As in the non-streaming form, the Call is handed out before execute, so a cancel can
            // interrupt the stream.
            listener.onCancel(call);
            // The body is closed when the stream ends, also when reading it throws.
            try (ResponseBody body = call.execute().body()) {
                if (body == null) {
                    AppExecutors.runOnUi(() -> {
                        listener.onError("获取结果失败，请重试");
                        listener.onComplete();
                    });
                    return;
                }
                BufferedReader in = new BufferedReader(body.charStream());
                String line;
                // Collects each chunk's text for the final status-2 callback; it is appended
                // inside the UI runnables, not on this reading thread.
                StringBuffer stringBuffer = new StringBuffer();
                // Flips to true after the first chunk is reported, so that only the first chunk
                // goes out with status 0.
                AtomicBoolean isSend = new AtomicBoolean(false);
                JSONObject lastChunk = null;
                // Each line holds at most one event, however the bytes were split into reads. The
                // body's charset (UTF-8 unless it names another) decodes it.
                while ((line = in.readLine()) != null) {//每次读取一行，如果读完，则退出循环
                    line.replaceAll(" ","");

                    // Empty lines and lines without a '{' carry no event and are skipped.
                    if(TextUtils.isEmpty(line)||!line.contains("{")){
                        continue;
                    }
                         LogUtils.d("lhp", "response：" + line);

                    // An error line is parsed whole, without trimming a prefix, and triggers no
                    // chunk callback; it only becomes the last chunk.
                    if(line.contains("error_code")&&!line.contains("result")){
                        lastChunk = new JSONObject(line);

                    }else{
                        // Only the span from the first '{' to the last '}' is kept, so a prefix
                        // is dropped: 'x: {"result":"hi"}' parses as {"result":"hi"}.
                        int first = line.indexOf("{");
                        int lastIndexOf = line.lastIndexOf("}");
                        JSONObject jsonObject = new JSONObject(line.substring(first,lastIndexOf+1));
                        lastChunk = jsonObject;

                        // Each chunk gets its own runnable. For chunks He and llo, the trace is
                        // onSucceed(0, He), onSucceed(1, llo), then after the loop onSucceed(2,
                        // Hello) and onComplete.
                        AppExecutors.runOnUi(() -> {
                            String result = jsonObject.optString("result");
                            stringBuffer.append(result);
                            listener.onSucceed(isSend.get() ? 1 : 0, result);
                            isSend.set(true);
                        });

                    }

                }
                // The last parsed chunk decides the outcome, so a final error chunk ends in
                // onError even after text chunks were delivered. A stream without any chunk ends in
                // onError too.
                JSONObject jsonObject = lastChunk;
                AppExecutors.runOnUi(() -> {
                    if (jsonObject == null) {
                        listener.onError("获取结果失败，请重试");
                        listener.onComplete();
                    } else if (jsonObject.has("error_code")&&!jsonObject.has("result")) {
                        // The same two codes as in the non-streaming form take the too-long path.
                        // Here the split is on more than one item, so an empty or one-item list
                        // gets onError, and only longer histories get onToLongError without
                        // onComplete.
                        int erroCode = jsonObject.optInt("error_code");
                        if (erroCode == 336103 || erroCode == 336122) {
                            //内容过长（文心一言返回的错误码）
                            if (chatList.size() > 1) {
                                listener.onToLongError();
                            } else {
                                listener.onError("输入的文字过长，请删减后再发送");
                                listener.onComplete();

                            }
                        } else {
                            listener.onError(jsonObject.optString("error_msg"));
                            listener.onComplete();
                        }
                    } else {
                        listener.onSucceed(2,stringBuffer.toString());
                        listener.onComplete();
                    }

                });
            }

    }

    /**
     * Text-to-image request over the shared client; on success the listener receives the raw JSON
     * reply, not a parsed field.
     */
    public static void requestErnieBotImage(FragmentActivity context, String chatRequest, Listener listener) throws Exception {
        String accessToken = getToken("AI", listener, null, null);
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        sendCounts("CHAT_CONSTANTUIL");

        OkHttpClient client = HTTP_CLIENT;

        String url = AiInterface.AI_HOST + "/rpc/2.0/ai_custom/v1/wenxinworkshop/text2image/sd_xl?access_token=" + accessToken;

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), chatRequest);

        Request request = new Request.Builder()
                .url(url)
                .method("POST", body)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .build();

        Call call = client.newCall(request);
        listener.onCancel(call);

        String strResult = call.execute().body().string();

        LogUtils.d("lhp", "response：" + strResult);

        JSONObject finalJsonObject = new JSONObject(strResult);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As in chat, only error_code without result counts as failure.
                if (finalJsonObject.has("error_code")&&!finalJsonObject.has("result")) {
                    {
                        listener.onError(finalJsonObject.optString("error_msg"));
                        listener.onComplete();
                    }
                } else {
                    listener.onSucceed(strResult);
                    listener.onComplete();
                }
            }
        });

    }

    /**
     * Starts an image-understanding task with the IMAGE_RECOG token, which is cached apart from
     * the chat token; success reports only the task_id from the result object.
     */
    public static void requestImgComprehend(FragmentActivity context, String chatRequest, Listener listener) throws Exception {

        String accessToken = getToken("IMAGE_RECOG", listener, null, null);
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        sendCounts("CHAT_CONSTANTUIL");

        OkHttpClient client = HTTP_CLIENT;

        String url = AiInterface.AI_HOST + "/rest/2.0/image-classify/v1/image-understanding/request?access_token=" + accessToken;

        LogUtils.d("lhp", "body：" + chatRequest);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), chatRequest);

        Request request = new Request.Builder()
                .url(url)
                .method("POST", body)
                .addHeader("Content-Type", "application/json")
                .build();

        Call call = client.newCall(request);
        listener.onCancel(call);

        String strResult = call.execute().body().string();

        LogUtils.d("lhp", "response：" + strResult);

        JSONObject finalJsonObject = new JSONObject(strResult);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exceptions thrown by the listener's own callbacks are caught and printed here;
                // if one throws, onComplete for that reply is skipped.
                try {
                    if (finalJsonObject.has("error_code")&&!finalJsonObject.has("result")) {
                        listener.onError(finalJsonObject.optString("error_msg"));

                    } else {
                        JSONObject result = finalJsonObject.optJSONObject("result");
                        if (result != null) {
                            listener.onSucceed(result.optString("task_id"));
                        } else {
                            // A reply without a result object still counts as success, with an
                            // empty task id.
                            listener.onSucceed("");
                        }
                    }
                    listener.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Fetches the outcome of an image-understanding task. Unlike the other requests, it never
     * hands its Call to the listener, so it cannot be cancelled that way.
     */
    public static void requestImgComprehendResult(FragmentActivity context, String chatRequest, Listener2 listener) throws Exception {

        String accessToken = getToken("IMAGE_RECOG", null, listener, null);
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        sendCounts("CHAT_CONSTANTUIL");

        OkHttpClient client = HTTP_CLIENT;

        String url = AiInterface.AI_HOST + "/rest/2.0/image-classify/v1/image-understanding/get-result?access_token=" + accessToken;

        LogUtils.d("lhp", "body：" + chatRequest);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), chatRequest);

        Request request = new Request.Builder()
                .url(url)
                .method("POST", body)
                .addHeader("Content-Type", "application/json")
                .build();

        String strResult = client.newCall(request).execute().body().string();

        LogUtils.d("lhp", "response：" + strResult);

        final JSONObject finalJsonObject = new JSONObject(strResult);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalJsonObject.has("error_code")&&!finalJsonObject.has("result")) {
                    listener.onError(finalJsonObject.optString("error_msg"));
                } else {
                    ImgResultBean imgResultBean = new ImgResultBean();
                    JSONObject result = finalJsonObject.optJSONObject("result");
                    if (result != null) {
                        imgResultBean.description_to_llm = result.optString("description_to_llm");
                        imgResultBean.description = result.optString("description");
                        imgResultBean.ret_code = result.optInt("ret_code");
                        imgResultBean.ret_msg = result.optString("ret_msg");
                        imgResultBean.task_id = result.optString("task_id");
                        // onSucceed fires only for ret_code 0; any other code, or a missing result
                        // object, ends with onComplete alone. optInt defaults to 0, so a result
                        // lacking ret_code still counts as success.
                        if (imgResultBean.ret_code == 0) {
                            listener.onSucceed(imgResultBean);
                        }
                    }

                }
                listener.onComplete();

            }
        });

    }

    /**
     * Submits a text-to-image task through HttpUtil with a CREATOR token and reports the returned
     * task id. Token lookup and the post run on the calling thread.
     */
    public static void aiPicture(FragmentActivity context, String prompt, int width, int height, int image_num, int change_degree, String imagePath, ListenerStr listener) {
        String accessToken = getToken("CREATOR", null, null, listener);
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        sendCounts("CHAT_CONSTANTUIL");

        try {
            Map<String, Object> mapPars = new HashMap<>();
            mapPars.put("prompt", prompt);
            mapPars.put("width", width);
            mapPars.put("height", height);
            mapPars.put("image_num", image_num);
            // The reference image and change_degree are sent only when a path is given; without
            // one, change_degree is dropped even if set.
            if (imagePath != null) {
                mapPars.put("image", DataUtil.getFileContentAsBase64(imagePath, false));
                mapPars.put("change_degree", change_degree);
            }
            String json = GsonUtils.toJson(mapPars);
            String url = AiInterface.AI_HOST + "/rpc/2.0/ernievilg/v1/txt2imgv2";
            // The token is handed to HttpUtil as its own argument rather than appended to the URL
            // as the chat calls do.
            String result = HttpUtil.post(url, accessToken, "application/json", json);

            final JSONObject finalJsonObject = new JSONObject(result);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Here any error_code counts as failure, whatever other fields are present.
                    if (finalJsonObject.has("error_code")) {
                        listener.onError(finalJsonObject.optString("error_msg"));
                        listener.onComplete();
                    } else {
                        JSONObject data = finalJsonObject.optJSONObject("data");
                        // Without a data object, no callback fires at all, not even onComplete.
                        if (data != null) {
                            String task_id = data.optString("task_id");
                            if (!TextUtils.isEmpty(task_id)) {
                                listener.onSucceed(task_id);
                            } else {
                                listener.onError("task_id获取失败");
                            }
                            listener.onComplete();
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Failures while encoding, posting or parsing are reported as onError plus onComplete.
            e.printStackTrace();
            context.runOnUiThread(() -> {
                listener.onError(e.getMessage());
                listener.onComplete();
            });
        }
    }


    /**
     * Polls a text-to-image task by id. The reply must parse as ImageGeneratePicBean, yet the
     * listener receives the raw JSON string, not the bean.
     */
    public static void aiPictureTaskResult(FragmentActivity context, String taskId, ListenerStr listener) {
        String accessToken = getToken("CREATOR", null, null, listener);
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        sendCounts("CHAT_CONSTANTUIL");


        try {
            Map<String, String> mapPars = new HashMap<>();
            mapPars.put("task_id", taskId);
            String json = GsonUtils.toJson(mapPars);
            String url = AiInterface.AI_HOST + "/rpc/2.0/ernievilg/v1/getImgv2";
            String result = HttpUtil.post(url, accessToken, "application/json", json);

            final JSONObject finalJsonObject = new JSONObject(result);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalJsonObject.has("error_code")) {
                        listener.onError(finalJsonObject.optString("error_msg"));
                        listener.onComplete();
                    } else {

                        try {
                            // The bean serves only as a check: a null bean is reported as one
                            // failure message and a parse exception as another.
                            ImageGeneratePicBean imageGeneratePicBean = GsonUtil.fromJson(result, ImageGeneratePicBean.class);
                            if (imageGeneratePicBean != null) {
                                listener.onSucceed(result);
                            } else {
                                listener.onError("获取图片结果失败");
                            }
                            listener.onComplete();
                        } catch (Exception ex) {
                            listener.onError("exception:获取图片结果失败");
                            listener.onComplete();
                        }


                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            context.runOnUiThread(() -> {
                listener.onError(e.getMessage());
                listener.onComplete();
            });
        }

    }

    /**
     * 百度AI接口，获取 token（缓存两小时）
     *
     * @param categroy  场景
     * @param listener  回调
     * @param listener2 回调
     * @param listener3 回调
     * @return token，获取失败时为空字符串
     */
    public static String getToken(String categroy, Listener listener, Listener2 listener2, ListenerStr listener3) {
        // The token is reused while it is at most 7,200,000 ms (two hours) old: stored at time T,
        // it is still used at T plus 7,200,000 ms and refetched one millisecond later. Entries are
        // keyed by category, so AI, IMAGE_RECOG and CREATOR tokens expire independently.
        long baiduTokenTime = CacheUtils.getBaiduTokenTime(categroy);

        if (System.currentTimeMillis() - baiduTokenTime <= 7200000L
                && !TextUtils.isEmpty(CacheUtils.getBaiduToken(categroy))) {
            return CacheUtils.getBaiduToken(categroy);
        }

        // Blocking request to the app's backend for this feature and category; a null response
        // means that request threw.
        DataResponse<String> dataResponse = AuthService.getServiceAuth(FeatureEnum.AI_TOOL.name(), categroy);
        if (dataResponse != null && dataResponse.success()) {
            // Token and fetch time are saved together, so the two-hour window starts at this call.
            CacheUtils.setBaiduToken(categroy, dataResponse.getData());
            CacheUtils.setBaiduTokenTime(categroy, System.currentTimeMillis());
            return dataResponse.getData();
        }

        // On failure, the error goes to the first non-null listener in the order listener,
        // listener2, listener3, each time followed by onComplete. With all three null, nothing is
        // reported, and callers must act on the empty return themselves.
        AppExecutors.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(dataResponse != null ? dataResponse.getMessage() : "获取Token失败，请重试");
                    listener.onComplete();
                } else if (listener2 != null) {
                    listener2.onError(dataResponse != null ? dataResponse.getMessage() : "获取Token失败，请重试");
                    listener2.onComplete();
                } else if (listener3 != null) {
                    listener3.onError(dataResponse != null ? dataResponse.getMessage() : "获取Token失败，请重试");
                    listener3.onComplete();
                }
            }
        });
        return "";
    }

    /**
     * Callbacks for single-reply requests: onCancel receives the Call before it executes, and
     * onToLongError is not followed by onComplete.
     */
    public interface Listener {
        void onSucceed(String result);

        void onError(String errMsg);

        void onComplete();

        void onCancel(Call call);

        void onToLongError();
    }

    public interface Listener2 {
        void onSucceed(ImgResultBean info);

        void onError(String errMsg);

        void onComplete();
    }

    public interface ListenerStr {
        void onSucceed(String info);

        void onError(String errMsg);

        void onComplete();
    }


    /**
     * Streaming callbacks: eventStatus is 0 for the first chunk, 1 for each later chunk, and 2 for
     * the final combined text.
     */
    public interface Listener3 {
        void onSucceed(int eventStatus, String info);

        void onError(String errMsg);

        void onComplete();

        void onCancel(Call call);

        void onToLongError();
    }

    public interface AuditListener {
        void onComplete(int type);
    }

    /**
     * 内容审核：1 合规，-1 不合规，-2 审核失败
     */
    public static void contextAudit(String text, AuditListener listener) {
        // A null context is passed because ContentReviewInterface does not use it. When review is
        // disabled, it answers synchronously on this thread, so the audit listener may run before
        // this method returns.
        ContentReviewInterface.requestResponse(null, text, new ListenerStr() {
            @Override
            public void onSucceed(String info) {
                // Any conclusion other than the exact compliant string, including an empty one,
                // maps to -1.
                listener.onComplete("合规".equals(info) ? 1 : -1);
            }

            @Override
            public void onError(String errMsg) {
                listener.onComplete(-2);
            }

            // Left empty because onSucceed or onError has already delivered the single audit
            // result.
            @Override
            public void onComplete() {
            }
        });
    }

    public static void contextAuditThread(String text, AuditListener listener) {
        // Re-posts the result through runOnUi, so the listener runs on the UI side even when the
        // review answered synchronously on the caller's thread.
        contextAudit(text, type -> AppExecutors.runOnUi(() -> listener.onComplete(type)));
    }

    public interface ListenerNew {
        void onSucceed(int code, String data);

        void onError(int code, String message);

        void onToLongError();

        void onCancel(Call call);

        void onComplete();
    }

    /**
     * Single-question streaming form that builds a one-item history. A too-long reply therefore
     * arrives as onError(-1, ...) with onComplete, and the stream never calls onToLongError here.
     */
    public static void requestResponse(Context context, String question, String system, ListenerNew listener) {
        AppExecutors.runNetworkIO(() -> {
            try {
                List<ChatInfo> list = new ArrayList<>();
                list.add(new ChatInfo("", 1, System.currentTimeMillis(), "", question, false, 0));
                requestErnieBot(context, DataUtil.transitionData(list, system), list, new Listener3() {
                    @Override
                    public void onSucceed(int eventStatus, String info) {
                        listener.onSucceed(eventStatus, info);
                    }

                    @Override
                    public void onError(String errMsg) {
                        listener.onError(-1, errMsg);
                    }

                    @Override
                    public void onComplete() {
                        listener.onComplete();
                    }

                    @Override
                    public void onCancel(Call call) {
                        // The Call is stored in the static field before forwarding, so the latest
                        // stream stays reachable through mCall.
                        mCall = call;
                        listener.onCancel(call);
                    }

                    @Override
                    public void onToLongError() {
                        listener.onToLongError();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                AppExecutors.runOnUi(() -> {
                    // String.valueOf turns a null message into the text null, so onError never
                    // receives a null message here.
                    listener.onError(-1, String.valueOf(e.getMessage()));
                    listener.onComplete();
                });
            }
        });
    }

    public interface Listener4 {
        void onSucceed(int code, String data);

        void onError(int code, String message);

        void onComplete();

        void onToLongError();
    }

    /**
     * 流式对话，调用方已在网络线程
     */
    public static void requestResponse2(Context context, List<ChatInfo> list, String system, Listener4 listener) {
        // Unlike the ListenerNew overload, the Call is kept only in mCall, because Listener4 has
        // no onCancel; list size decides the too-long path as in requestErnieBot.
        try {
            requestErnieBot(context, DataUtil.transitionData(list, system), list, new Listener3() {
                @Override
                public void onSucceed(int eventStatus, String info) {
                    listener.onSucceed(eventStatus, info);
                }

                @Override
                public void onError(String errMsg) {
                    listener.onError(-1, errMsg);
                }

                @Override
                public void onComplete() {
                    listener.onComplete();
                }

                @Override
                public void onCancel(Call call) {
                    mCall = call;
                }

                @Override
                public void onToLongError() {
                    listener.onToLongError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppExecutors.runOnUi(() -> {
                listener.onError(-1, String.valueOf(e.getMessage()));
                listener.onComplete();
            });
        }
    }

    /**
     * 发送AI统计
     *
     * @param scene 功能场景
     */
    private static void sendCounts(String scene) {
        // Counts usage only while the free-trial quota is open. With a configured limit of 5, a
        // stored USE_NUMBER of 3 sends a count, and 5 or more sends nothing; a limit of 0 or less
        // disables counting.
        int freeTrialConfig = CacheUtils.getConfigInt(SysConfigEnum.FREE_TRIALS);
        if (freeTrialConfig <= 0 || freeTrialConfig <= (Integer) SharePreferenceUtils.get("USE_NUMBER", 0)) {
            return;
        }
        // The count is sent without waiting on the network executor, so a failure is only printed
        // and never delays or fails the AI request.
        AppExecutors.runNetworkIO(() -> {
            try {
                HttpUtils.getInstance().getService(CommonApiService.class)
                        .addUseCount(new AddFreeUseCountDto(scene));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

}
