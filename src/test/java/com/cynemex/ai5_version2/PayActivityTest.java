/*
 * Tests the VIP pay screen with a fresh logged-in user per test: product display, the agreement
 * step, order polling until the server marks the order paid, polling ending on a failed status
 * call, and WeChat-only config. Order numbers are read back from the last status request the test
 * server received. Polling is detected by scanning thread stacks. Config changes are undone in
 * finally blocks so other tests see the defaults.
 */
package com.cynemex.ai5_version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.cynemex.ai5_version2.net.CacheUtils;
import com.cynemex.ai5_version2.net.HttpUtils;
import com.cynemex.ai5_version2.net.common.CommonApiService;
import com.cynemex.ai5_version2.net.common.dto.DeleteAccountDto;
import com.cynemex.ai5_version2.net.common.dto.OrderStatusDto;
import com.cynemex.ai5_version2.net.constants.FeatureEnum;
import com.cynemex.ai5_version2.net.constants.PayStatusEnum;
import com.cynemex.ai5_version2.ui.MineNewActivity;
import com.cynemex.ai5_version2.ui.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PayActivityTest extends AppTest {

    private static PayActivity startLoggedIn() {
        login("p" + System.nanoTime() % 100000000, "abc123");
        PayActivity a = start(PayActivity.class);
        // The third product row becomes visible once products have loaded, so it serves as the
        // ready signal.
        waitFor("products", () -> a.mLin3.getVisibility() == View.VISIBLE);
        return a;
    }

    private static String orderNo() {
        String body = server.lastBody("api/orderStatus");
        // Takes the text between the first :" and the last quote: a body {"no":"A17"} gives A17.
        // The result is null until a status request has been sent.
        return body == null ? null : body.substring(body.indexOf(":\"") + 2, body.lastIndexOf('"'));
    }

    @Test
    public void showsServerProductsWithFormattedPricesAndAsksForTheAgreement() {
        PayActivity a = startLoggedIn();
        assertEquals("1个月VIP", a.mTv1.getText().toString());
        assertEquals("12个月VIP", a.mTv2.getText().toString());
        assertEquals("终身VIP", a.mTv3.getText().toString());
        assertEquals("20", a.mTvPrice1.getText().toString());
        assertEquals("98", a.mTvPrice2.getText().toString());
        assertEquals("198", a.mTvPrice3.getText().toString());
        click(a.viewBinding.thirdTextView);
        assertEquals(View.VISIBLE, a.relRoots3.getVisibility());
        // Paying before agreeing opens the agreement panel and leaves mAgreed false.
        assertFalse(a.mAgreed);
    }

    @Test
    public void orderStaysPendingUntilPaidThenShowsSuccessAndGrantsVip() {
        PayActivity a = startLoggedIn();
        // The second product is chosen, so the order must carry productId 2.
        click(a.mLin2);
        click(a.viewBinding.thirdTextView);
        click(a.tvAgreeAndPay);
        assertTrue(a.mAgreed);
        CommonApiService api = HttpUtils.getInstance().getService(CommonApiService.class);
        String[] no = new String[1];
        // the server answers only this user's orders, so a stale poll of another test can't be taken
        waitFor("polling", () -> (no[0] = orderNo()) != null && api.orderStatus(new OrderStatusDto(no[0])).success());
        String orderNo = no[0];
        assertTrue(server.lastBody("api/createOrder").contains("\"productId\":2"));
        assertTrue(server.lastBody("api/createOrder").contains("ALIPAY_APP"));
        assertEquals(PayStatusEnum.PENDING, api.orderStatus(new OrderStatusDto(orderNo)).getData().getPayStatus());
        // While the order is PENDING the feature stays locked. markPaid flips it on the server,
        // and the polling client must then show the success dialog and unlock AI_TOOL.
        assertFalse(CacheUtils.canUse(FeatureEnum.AI_TOOL));
        assertTrue(server.markPaid(orderNo));
        waitFor("success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付成功", shadowOf(dialog).getMessage().toString());
        assertTrue(CacheUtils.canUse(FeatureEnum.AI_TOOL));
        MineNewActivity mine = start(MineNewActivity.class);
        // A freshly started mine screen must reflect VIP by swapping which of n and p is visible.
        assertEquals(View.GONE, mine.viewBinding.n.getVisibility());
        assertEquals(View.VISIBLE, mine.viewBinding.p.getVisibility());
    }

    /** Whether an order is still being polled. */
    private static boolean polling() {
        // Any thread with a run frame in a nested or anonymous class of PayActivity counts as
        // polling.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith(PayActivity.class.getName() + "$") && frame.getMethodName().equals("run")) return true;
        return false;
    }

    @Test
    public void pollingEndsWhenTheStatusCallFails() {
        PayActivity a = startLoggedIn();
        click(a.viewBinding.thirdTextView);
        click(a.tvAgreeAndPay);
        waitFor("polling", PayActivityTest::polling);
        // After this account call, the status poll is expected to fail with the login-required
        // toast and its thread to stop.
        HttpUtils.getInstance().getService(CommonApiService.class).deleteAccount(new DeleteAccountDto(null));
        waitFor("the failure shown", () -> toast().equals("请先登录"));
        waitFor("polling ended", () -> !polling());
    }

    @Test
    public void weChatOnlyConfigPaysByWeChatAndReportsWhenItCannotStart() {
        server.setConfig("wxappId", "wx1234567890");
        server.setConfig("disableAlipay", "true");
        try {
            PayActivity a = startLoggedIn();
            // With a WeChat app id set and Alipay disabled, only the WeChat option shows.
            assertEquals(View.VISIBLE, a.rlWechat.getVisibility());
            assertEquals(View.GONE, a.rlAliy.getVisibility());
            click(a.checkBox);
            click(a.viewBinding.thirdTextView);
            // The order must be created with WXPAY_APP. WeChat can't be launched in the test
            // environment, so the failure toast is what the test waits for.
            waitFor("WeChat refused", () -> toast().equals("微信支付调起失败"));
            assertTrue(server.lastBody("api/createOrder").contains("WXPAY_APP"));
        } finally {
            server.setConfig("wxappId", "");
            server.setConfig("disableAlipay", "false");
        }
    }
}
