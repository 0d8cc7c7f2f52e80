/*
 * Network actions whose results come back as EventBus posts instead of return values. Each method
 * queues a blocking Retrofit call on AppExecutors.runNetworkIO and posts from that background
 * thread. The posts are AutoLoginEvent after a feature refresh, DeleteUserEvent after account
 * deletion, an ArrayList of products, and PayEvent after an order. The cached session changes
 * through CacheUtils, both for the feature list and for the logout after a deletion.
 */
package com.cynemex.ai5_version2.net;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.cynemex.ai5_version2.net.common.CommonApiService;
import com.cynemex.ai5_version2.net.common.dto.CreateOrderDto;
import com.cynemex.ai5_version2.net.common.dto.DeleteAccountDto;
import com.cynemex.ai5_version2.net.common.dto.ProductListDto;
import com.cynemex.ai5_version2.net.common.vo.LoginVO;
import com.cynemex.ai5_version2.net.common.vo.PayOrderVO;
import com.cynemex.ai5_version2.net.common.vo.ProductVO;
import com.cynemex.ai5_version2.net.common.vo.UserFeatureVO;
import com.cynemex.ai5_version2.net.constants.FeatureEnum;
import com.cynemex.ai5_version2.net.constants.PayTypeEnum;
import com.cynemex.ai5_version2.net.event.AutoLoginEvent;
import com.cynemex.ai5_version2.net.event.DeleteUserEvent;
import com.cynemex.ai5_version2.net.event.PayEvent;
import com.cynemex.ai5_version2.net.util.SharePreferenceUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InterfaceManager {
    /**
     * The service is fetched per call, so a changed BASE_URL applies to the next request.
     */
    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    public static class LoginNet {
        public static void resetLoginDate() {
            AppExecutors.runNetworkIO(() -> {
                DataResponse<List<UserFeatureVO>> response = service().userFeatures(new BaseDto());
                // On failure nothing is posted and the cached features stay as they were.
                if (response.success()) {
                    // Only the user features are replaced; the token and config survive the
                    // read-modify-write.
                    LoginVO loginData = CacheUtils.getLoginData();
                    loginData.setUserFeatures(response.getData());
                    CacheUtils.setLoginData(loginData);
                    SharePreferenceUtils.put("EXTRA_FEATURE2", "");
                    EventBus.getDefault().post(new AutoLoginEvent(true, response.getMessage()));
                }
            });
        }

        public static void logoutAccount(String pwd) {
            deleteAccount(new DeleteAccountDto(pwd));
        }

        public static void logoutAccount2() {
            deleteAccount(new DeleteAccountDto(null));
        }

        private static void deleteAccount(DeleteAccountDto dto) {
            AppExecutors.runNetworkIO(() -> {
                DataResponse<Object> response = service().deleteAccount(dto);
                if (response.success()) {
                    // The session is cleared before the event, so a subscriber checking isLogin
                    // already sees the logged-out state.
                    CacheUtils.exitLogin();
                }
                // Posted on success and on failure alike; on failure the cached session stays.
                EventBus.getDefault().post(new DeleteUserEvent(response.success(), response.getMessage()));
            });
        }
    }

    public static class PayInterface {
        public static void getProductList(FeatureEnum feature) {
            AppExecutors.runNetworkIO(() -> {
                DataResponse<List<ProductVO>> response = service().productList(new ProductListDto(feature));
                List<ProductVO> list = response.success() ? response.getData() : null;
                // Subscribers always receive a list. A failure or null data arrives as an empty
                // ArrayList, which looks the same as a product list with no entries. The copy
                // keeps the posted list separate from the response's list.
                EventBus.getDefault().post(list == null ? new ArrayList<ProductVO>() : new ArrayList<>(list));
            });
        }

        // The server makes the order; its payInfo goes to WeChat's SDK or the Alipay SDK, then
        // PayActivity polls the order status (unless the payment could not be started).
        public static void pay(Activity activity, ProductVO product, PayTypeEnum payType, String extra1, String extra2) {
            AppExecutors.runNetworkIO(() -> {
                DataResponse<PayOrderVO> response = service().createOrder(new CreateOrderDto(product.getId(), payType));
                PayOrderVO order = response.getData();
                // A failed call or a missing order posts PayEvent with started false and no order
                // number.
                if (!response.success() || order == null) {
                    EventBus.getDefault().post(new PayEvent(false, null, response.getMessage()));
                    return;
                }
                String msg;
                boolean started = false;
                try {
                    // Only WXPAY_APP goes to WeChat; every other PayTypeEnum value goes to Alipay.
                    if (payType == PayTypeEnum.WXPAY_APP) {
                        // payInfo must be a JSON object. optString turns any missing key into an
                        // empty string instead of throwing, so only malformed JSON throws here.
                        JSONObject info = new JSONObject(order.getPayInfo());
                        PayReq req = new PayReq();
                        req.appId = info.optString("appId");
                        req.partnerId = info.optString("partnerId");
                        req.prepayId = info.optString("prepayId");
                        req.packageValue = info.optString("packageValue");
                        req.nonceStr = info.optString("nonceStr");
                        req.timeStamp = info.optString("timeStamp");
                        req.sign = info.optString("sign");
                        // Uses the IWXAPI held by PayDao, which has to be set beforehand; started
                        // follows sendReq's return value. If no API was set, the
                        // NullPointerException reaches the catch below with started still false.
                        started = PayDao.getInstance().getApi().sendReq(req);
                        msg = started ? "已调起微信支付" : "微信支付调起失败";
                    } else {
                        // payV2 blocks this worker thread until the Alipay flow returns. started
                        // becomes true whatever the result, and msg takes the result's memo.
                        msg = new PayTask(activity).payV2(order.getPayInfo(), true).get("memo");
                        started = true;
                    }
                } catch (Exception e) {
                    // A JSON or SDK exception leaves started false and sends the exception message
                    // instead.
                    msg = e.getMessage();
                }
                // Posted from the worker thread with the order number, whether or not the payment
                // started.
                EventBus.getDefault().post(new PayEvent(started, order.getOrderNo(), msg));
            });
        }
    }
}
