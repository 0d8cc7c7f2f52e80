/*
 * Obtains access tokens for the AI endpoints in two ways. One is a direct client-credentials GET
 * against AiInterface.AI_HOST with an id and secret from app resources; the other goes through the
 * app's backend via CommonApiService. AiInterface.getToken uses the backend path and caches what
 * it returns.
 */
package com.cynemex.ai5_version2.net.ai;

import android.content.Context;

import com.xinkaizhida.qianbizhinecz.R;
import com.cynemex.ai5_version2.net.DataResponse;
import com.cynemex.ai5_version2.net.HttpUtils;
import com.cynemex.ai5_version2.net.common.CommonApiService;
import com.cynemex.ai5_version2.net.common.dto.BaiduAccessTokenDto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 鉴权认证类
 */
public class AuthService {

    /**
     * 获取权限token
     *
     * @param context 上下文
     * @return access_token，失败时为 null
     */
    public static String getAuth(Context context) {
        String clientId = context.getResources().getString(R.string.clientId);
        String clientSecret = context.getResources().getString(R.string.clientSecret);
        return getAuth(clientId, clientSecret);
    }

    /**
     * 走服务端获取Token
     *
     * @param key   对应功能
     * @param scene 场景
     * @return Token
     */
    public static DataResponse<String> getServiceAuth(String key, String scene) {
        // Any exception from the backend call becomes null, which getToken reports with its
        // generic token-failure message.
        try {
            return HttpUtils.getInstance()
                    .getService(CommonApiService.class)
                    .baiduAccessToken(new BaiduAccessTokenDto(key, scene));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 获取 API 访问 Token 地址：访问 Token API 地址
     *
     * @param ak - 应用的API Key
     * @param sk - 应用的Secret Key
     * @return token 用于后续访问相应的API调用
     */
    public static String getAuth(String ak, String sk) {
        // 获取token地址
        String authHost = AiInterface.AI_HOST + "/oauth/2.0/token?";
        // Key and secret go into the query string unchanged, so they must already be URL-safe.
        String getAccessTokenUrl = authHost
                // 1. grant_type为固定参数
                + "grant_type=client_credentials"
                // 2. 官网获取的 API Key
                + "&client_id=" + ak
                // 3. 官网获取的 Secret Key
                + "&client_secret=" + sk;
        try {
            URL realUrl = new URL(getAccessTokenUrl);
            // 打开和URL之间的连接
            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
            connection.setRequestMethod("GET");
            // connect and the header read block the calling thread, so this must not run on the UI
            // thread.
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                System.err.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String result = "";
            String line;
            // Lines are joined without separators, which JSON parsing tolerates because line
            // breaks are only whitespace there.
            while ((line = in.readLine()) != null) {
                result += line;
            }
            in.close();
            JSONObject jsonObject = new JSONObject(result);
            // getString throws when access_token is absent, as in an error reply, and the catch
            // below turns that into null.
            return jsonObject.getString("access_token");
        } catch (Exception e) {
            System.err.printf("获取token失败！");
            e.printStackTrace(System.err);
        }
        return null;
    }

}
