/*
 * Builds the JSON request bodies for chat calls and encodes files as Base64. Both transitionData
 * overloads turn entries into role/content objects through message and wrap them with body, which
 * adds the system prompt. Only the list overload asks for a streamed reply.
 */
package com.cynemex.ai5_version2.net.ai;

import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.FileIOUtils;
import com.cynemex.ai5_version2.database.entity.ChatInfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文心一言请求数据
 */
public class DataUtil {

    /**
     * 聊天上下文转为流式请求数据（role 1 用户，0 AI）
     */
    public static String transitionData(List<ChatInfo> list, String system) throws JSONException {
        // Entries keep list order, and any role other than 1 becomes assistant. For example, roles
        // 1 then 0 give user then assistant, and an empty list gives an empty messages array.
        JSONArray messages = new JSONArray();
        for (ChatInfo info : list) {
            messages.put(message(info.getRole() == 1 ? "user" : "assistant", info.getContent()));
        }
        return body(messages, system).put("stream", true).toString();
    }

    public static String transitionData(String question, String system) throws JSONException {
        return body(new JSONArray().put(message("user", question)), system).toString();
    }

    private static JSONObject message(String role, String content) throws JSONException {
        return new JSONObject().put("role", role).put("content", content);
    }

    /**
     * A null or empty system leaves the key out rather than sending an empty value.
     */
    private static JSONObject body(JSONArray messages, String system) throws JSONException {
        JSONObject json = new JSONObject().put("messages", messages);
        if (!TextUtils.isEmpty(system)) {
            json.put("system", system);
        }
        return json;
    }

    /**
     * 文件内容转为 Base64
     */
    public static String getFileContentAsBase64(String path, boolean urlEncode) throws IOException {
        byte[] bytes = FileIOUtils.readFile2BytesByStream(path);
        if (bytes == null) {
            throw new IOException("读取文件失败：" + path);
        }
        // NO_WRAP keeps the output on one line. urlEncode then escapes characters such as + / =
        // for a form or query value.
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return urlEncode ? URLEncoder.encode(base64, "utf-8") : base64;
    }
}
