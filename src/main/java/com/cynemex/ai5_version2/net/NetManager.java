/*
 * Login and config loading on the network pool. Both login paths feed onLogin. On success it
 * stores the LoginVO and credentials before posting AutoLoginEvent and EventRefresh(LOGIN), so
 * subscribers already see isLogin true. A failure posts AutoLoginEvent(false) with the server's
 * message.
 */
package com.cynemex.ai5_version2.net;

import android.content.Context;

import com.cynemex.ai5_version2.entity.EventRefresh;
import com.cynemex.ai5_version2.net.common.CommonApiService;
import com.cynemex.ai5_version2.net.common.dto.LoginDto;
import com.cynemex.ai5_version2.net.common.dto.TokenDto;
import com.cynemex.ai5_version2.net.common.vo.LoginVO;
import com.cynemex.ai5_version2.net.event.AutoLoginEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import common.EventPaths;

public class NetManager {
    public static void logNet(String name, String pwd) {
        AppExecutors.runNetworkIO(() -> onLogin(service().login(new LoginDto(name, pwd)), name, pwd));
    }

    public static void logNetSingle(String token, Context context) {
        // The stored user name comes from the response, and the password is stored as an empty
        // string.
        AppExecutors.runNetworkIO(() -> onLogin(service().loginByToken(new TokenDto(token)), null, ""));
    }

    /** The server's config (SysConfigEnum keys), before any login. */
    public static void loadConfig() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Map<String, String>> response = service().config(new BaseDto());
            // Merged into the cached LoginVO through setConfig, so the token and features survive;
            // a failure leaves the old config in place.
            if (response.success()) {
                CacheUtils.setConfig(response.getData());
            }
        });
    }

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    private static void onLogin(DataResponse<LoginVO> response, String name, String pwd) {
        LoginVO loginVO = response.getData();
        if (response.success() && loginVO != null) {
            // Replaces the whole stored LoginVO, so config saved earlier by loadConfig remains
            // only if this response carries it.
            CacheUtils.setLoginData(loginVO);
            CacheUtils.setUserPassword(name != null ? name : loginVO.getUserName(), pwd);
            EventBus.getDefault().post(new AutoLoginEvent(true, "登录成功"));
            EventBus.getDefault().post(new EventRefresh(EventPaths.LOGIN));
        } else {
            EventBus.getDefault().post(new AutoLoginEvent(false, response.getMessage()));
        }
    }
}
