/*
 * Keeps the session in shared preferences. The user name and password have their own keys, and the
 * whole LoginVO, with token, user features and server config, is stored as one Gson JSON string
 * under LOGIN_DATA. Every read parses that JSON afresh and every write re-serializes the whole
 * object, so changing one part is a read-modify-write. isLogin, canUse and the config getters all
 * derive from it. Baidu tokens and their times are stored per category beside it.
 */
package com.cynemex.ai5_version2.net;

import android.text.TextUtils;

import com.cynemex.ai5_version2.net.common.vo.LoginVO;
import com.cynemex.ai5_version2.net.common.vo.UserFeatureVO;
import com.cynemex.ai5_version2.net.constants.FeatureEnum;
import com.cynemex.ai5_version2.net.constants.SysConfigEnum;
import com.cynemex.ai5_version2.net.util.GsonUtil;
import com.cynemex.ai5_version2.net.util.SharePreferenceUtils;

import java.util.List;
import java.util.Map;

public class CacheUtils {
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_PASSWORD = "USER_PASSWORD";
    private static final String LOGIN_DATA = "LOGIN_DATA";

    public static class UserPassword {
        private final String userName;
        private final String password;

        public UserPassword(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * Missing keys fall back to the empty-string defaults passed here.
     */
    public static UserPassword getUserPassword() {
        return new UserPassword((String) SharePreferenceUtils.get(USER_NAME, ""),
                (String) SharePreferenceUtils.get(USER_PASSWORD, ""));
    }

    public static void setUserPassword(String userName, String password) {
        SharePreferenceUtils.put(USER_NAME, userName);
        SharePreferenceUtils.put(USER_PASSWORD, password);
    }

    /**
     * Never returns null: an empty stored string or a null parse result gives a fresh LoginVO, so
     * callers can chain getters. Changes to the returned object are not saved until setLoginData
     * is called.
     */
    public static LoginVO getLoginData() {
        String json = (String) SharePreferenceUtils.get(LOGIN_DATA, "");
        LoginVO loginVO = TextUtils.isEmpty(json) ? null : GsonUtil.fromJson(json, LoginVO.class);
        return loginVO == null ? new LoginVO() : loginVO;
    }

    public static void setLoginData(LoginVO loginVO) {
        SharePreferenceUtils.put(LOGIN_DATA, loginVO == null ? "" : GsonUtil.toJson(loginVO));
    }

    /**
     * Both parts must be present; a stored name without a token, or a token with an empty name,
     * counts as logged out.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(getUserPassword().getUserName()) && !TextUtils.isEmpty(getLoginData().getToken());
    }

    // The server's config stays after a logout: LoginActivity reads it before anyone logs in.
    public static void exitLogin() {
        // Config is read before the clear, because afterwards getLoginData yields an empty
        // LoginVO; setConfig then saves the config into that empty object.
        Map<String, String> config = getLoginData().getConfig();
        setUserPassword("", "");
        setLoginData(null);
        setConfig(config);
    }

    public static void setConfig(Map<String, String> config) {
        LoginVO loginVO = getLoginData();
        loginVO.setConfig(config);
        setLoginData(loginVO);
    }

    public static String getConfig(String key, String def) {
        return getLoginData().getConfig(key, def);
    }

    public static boolean getConfigBoolean(String key, boolean def) {
        return getLoginData().getConfigBoolean(key, def);
    }

    /**
     * Example: a stored value of " 3" trims to 3. The default "0" is passed for a missing value,
     * and an unparsable value such as "abc" gives 0.
     */
    public static int getConfigInt(SysConfigEnum config) {
        try {
            return Integer.parseInt(getConfig(config.getKeyName(), "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A null feature list means nothing is granted. A single entry whose feature string equals the
     * enum name and whose isValid() is true is enough.
     */
    public static boolean canUse(FeatureEnum feature) {
        List<UserFeatureVO> userFeatures = getLoginData().getUserFeatures();
        if (userFeatures == null) return false;
        for (UserFeatureVO userFeature : userFeatures) {
            if (feature.name().equals(userFeature.getFeature()) && userFeature.isValid()) return true;
        }
        return false;
    }

    public static boolean isNeedPay() {
        return !canUse(FeatureEnum.AI_TOOL);
    }

    /**
     * The key is the category appended to a fixed prefix, so each category keeps its own token and
     * time.
     */
    public static String getBaiduToken(String category) {
        return (String) SharePreferenceUtils.get("BAIDU_TOKEN_" + category, "");
    }

    public static void setBaiduToken(String category, String token) {
        SharePreferenceUtils.put("BAIDU_TOKEN_" + category, token);
    }

    /**
     * Defaults to 0 when nothing has been saved for the category.
     */
    public static long getBaiduTokenTime(String category) {
        return (Long) SharePreferenceUtils.get("BAIDU_TOKEN_TIME_" + category, 0L);
    }

    public static void setBaiduTokenTime(String category, long time) {
        SharePreferenceUtils.put("BAIDU_TOKEN_TIME_" + category, time);
    }
}
