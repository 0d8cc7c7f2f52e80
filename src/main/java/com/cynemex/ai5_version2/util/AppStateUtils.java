/*
 * Static helpers for app state. The user's created roles are stored as one JSON array string under
 * the CHAT_LIST preference key: saveChatList writes it and getChatList reads it back with the same
 * six fields. The remaining helpers stand alone: a title lookup over ModelInfo, a clipboard copy,
 * a black-word check, a config flag, a connectivity check, and creating a file in app storage and
 * then sharing it through a FileProvider URI.
 */
package com.cynemex.ai5_version2.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.cynemex.ai5_version2.entity.AiChatBean;
import com.cynemex.ai5_version2.entity.ModelInfo;
import com.cynemex.ai5_version2.net.CacheUtils;
import com.cynemex.ai5_version2.net.util.SharePreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStateUtils {

    private static final String CHAT_LIST = "CHAT_LIST";

    /**
     * 用户创建的角色列表
     */
    public static LinkedList<AiChatBean> getChatList() throws JSONException {
        LinkedList<AiChatBean> list = new LinkedList<>();
        // When the key is unset, the empty default is returned and the method gives back an empty
        // list without parsing.
        String json = (String) SharePreferenceUtils.get(CHAT_LIST, "");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            AiChatBean bean = new AiChatBean();
            // The opt getters return 0 or an empty string for a missing key, so entries saved
            // without some fields still load.
            bean.id = item.optInt("id");
            bean.name = item.optString("name");
            bean.content = item.optString("content");
            bean.essentialinformation = item.optString("essentialinformation");
            bean.modelType = item.optString("modelType");
            bean.isMan = item.optInt("isMan");
            list.add(bean);
        }
        return list;
    }

    /**
     * The whole array is rewritten on each call, and the list's order becomes the stored order
     * that getChatList restores.
     */
    public static void saveChatList(LinkedList<AiChatBean> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (AiChatBean bean : list) {
            array.put(new JSONObject()
                    .put("id", bean.id)
                    .put("name", bean.name)
                    .put("content", bean.content)
                    .put("essentialinformation", bean.essentialinformation)
                    .put("modelType", bean.modelType)
                    .put("isMan", bean.isMan));
        }
        SharePreferenceUtils.put(CHAT_LIST, array.toString());
    }

    public static ModelInfo findModelInfo(List<ModelInfo> list, String title) {
        if (list == null) {
            return null;
        }
        for (ModelInfo info : list) {
            // Returns the first entry whose title equals the argument, or null when none matches.
            if (info.getTitle().equals(title)) {
                return info;
            }
        }
        return null;
    }

    public static void copyText(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * words 以 "," 或 "，" 分隔
     */
    public static boolean containsBlackWord(String text, String words) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(words)) {
            return false;
        }
        // Splits on ASCII or full-width commas and skips blank pieces. For example, words "a, ,b"
        // gives "a", " " and "b"; the blank piece is skipped and "b" is trimmed before the
        // contains check.
        for (String word : words.split("[,，]")) {
            if (!word.trim().isEmpty() && text.contains(word.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOneKeyLoginEnabled() {
        return CacheUtils.getConfigBoolean("oneKeyLogin", false);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static File createFile(Context context, String ext, String name) {
        // getExternalFilesDir returns null when external app storage is unavailable, and the
        // internal cache directory is used instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File file = new File(dir, name + ext);
        try {
            dir.mkdirs();
            // createNewFile leaves an existing file in place. On IOException the File is still
            // returned, so the caller may get a path with no file behind it.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void shareFile(Context context, File file, String mime) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        // The authority is the package name plus .fileprovider, which has to match the provider
        // the app declares, and the read grant lets the receiving app open the URI.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享");
        // NEW_TASK allows this to start from a context that is not an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
