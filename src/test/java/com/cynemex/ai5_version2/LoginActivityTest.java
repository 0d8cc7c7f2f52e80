/*
 * Drives the login screen and the screens it leads to, against the test server reached through
 * HttpUtils, reading results from toasts, dialogs, finishing state and the login stored in
 * CacheUtils. Each test uses fresh accounts from newName, registered either through
 * CommonApiService or through the register screens. open chains screens: it takes the intent
 * started by the previous click, checks its target and starts that activity, so it must follow the
 * click that launched it. The SMS test changes shared server config and restores it in a finally
 * block.
 */
package com.cynemex.ai5_version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cynemex.ai5_version2.dialog.PublicDialog;
import com.cynemex.ai5_version2.net.CacheUtils;
import com.cynemex.ai5_version2.net.HttpUtils;
import com.cynemex.ai5_version2.net.common.CommonApiService;
import com.cynemex.ai5_version2.net.common.dto.LoginDto;
import com.cynemex.ai5_version2.net.common.dto.RegisterDto;
import com.cynemex.ai5_version2.ui.HttpPrivacy3Activity;
import com.cynemex.ai5_version2.ui.LoginActivity;
import com.cynemex.ai5_version2.ui.MainActivity;
import com.cynemex.ai5_version2.ui.MineNewActivity;
import com.cynemex.ai5_version2.ui.RegisterActivity;
import com.cynemex.ai5_version2.ui.RegisterSMSActivity;
import com.cynemex.ai5_version2.ui.ResetPassWordActivity;
import com.xinkaizhida.qianbizhinecz.R;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

    /**
     * Derives a distinct user name from the clock: nanoTime 123456789012 leaves 56789012, giving
     * u56789012, at most nine characters and so inside the 3-11 range the login screen asks for.
     */
    private static String newName() {
        return "u" + System.nanoTime() % 100000000;
    }

    private static CommonApiService api() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    private static void fill(LoginActivity a, String name, String password) {
        a.viewBinding.etUserName.setText(name);
        a.viewBinding.etPassword.setText(password);
    }

    private static void fillRegister(RegisterActivity r, String name, String password) {
        r.viewBinding.etUserName.setText(name);
        r.viewBinding.etPassword.setText(password);
        // The same password goes into both fields so the confirmation always matches.
        r.viewBinding.etPasswordAgain.setText(password);
    }

    /**
     * Starts cls with the very intent the click produced, so its extras reach the new screen.
     */
    private static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> cls) {
        Intent intent = started(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    @Test
    public void refusesBadInputThenAsksForTheAgreement() {
        LoginActivity a = start(LoginActivity.class);
        // Each row is name, password and expected toast, one row per validation rule: empty name,
        // two-letter name, five-character password, password with a symbol. The other field stays
        // valid, so only that rule fires.
        String[][] cases = {{"", "abc123", "用户名不能为空"}, {"ab", "abc123", "请输入3-11位的用户名"},
                {"abc", "abc12", "请输入6-16位的密码"}, {"abc", "abc#12", "密码只能输入字母和数字"}};
        for (String[] c : cases) {
            fill(a, c[0], c[1]);
            click(a.getBtnText());
            assertEquals(c[0] + "/" + c[1], c[2], toast());
            // No dialog may appear for bad input, so validation has to run before the agreement
            // check.
            assertNull(dialog(a, PublicDialog.class));
        }
        // Valid input with the agreement box unticked must stop at the agreement dialog instead of
        // logging in.
        fill(a, "abc", "abc123");
        click(a.getBtnText());
        PublicDialog d = dialog(a, PublicDialog.class);
        assertNotNull(findText(d.getDialog().getWindow().getDecorView(), "请先阅读并同意用户协议和隐私政策"));
    }

    @Test
    public void wrongPasswordShowsServerMessageRightOneClosesAndStoresLogin() {
        String name = newName();
        // Registers over the API so the test starts from an existing account without using the UI.
        assertTrue(api().register(new RegisterDto(name, "abc123", null, null)).success());
        LoginActivity a = start(LoginActivity.class);
        click(a.viewBinding.ivCheck);
        fill(a, name, "abc456");
        click(a.getBtnText());
        // Login answers asynchronously, so the toast is polled. A wrong password must leave the
        // screen open and store nothing.
        waitFor("server message", () -> toast().equals("用户名或密码错误"));
        assertFalse(a.isFinishing());
        assertFalse(CacheUtils.isLogin());
        fill(a, name, "abc123");
        click(a.getBtnText());
        // With the right password the screen closes, and CacheUtils must then hold the name and
        // the password as typed.
        waitFor("screen closed", a::isFinishing);
        assertTrue(CacheUtils.isLogin());
        assertEquals(name, CacheUtils.getUserPassword().getUserName());
        assertEquals("abc123", CacheUtils.getUserPassword().getPassword());
    }

    @Test
    public void registerLogsInAutomaticallyAndClosesBothScreens() {
        LoginActivity login = start(LoginActivity.class);
        click(login.viewBinding.tvRegister);
        RegisterActivity reg = open(login, RegisterActivity.class);
        String name = newName();
        fillRegister(reg, name, "abc123");
        click(reg.viewBinding.tvRegister);
        // Registering logs in without further input, so the register screen and the login screen
        // beneath it must both finish.
        waitFor("auto login", () -> reg.isFinishing() && login.isFinishing());
        assertEquals(name, CacheUtils.getUserPassword().getUserName());
        assertTrue(CacheUtils.isLogin());
    }

    @Test
    public void newUserFromMeGetsSmsRegistrationFromTheStartConfigAlsoAfterLogout() {
        server.setConfig("NEED_SMS_VERIFICATION_CODE", "true");
        try {
            MainActivity main = start(MainActivity.class);
            // MainActivity fetches the config when it starts. The test waits until CacheUtils
            // reports true before it navigates.
            waitFor("config", () -> CacheUtils.getConfigBoolean("NEED_SMS_VERIFICATION_CODE", false));
            click(main.viewBinding.btnMine);
            MineNewActivity mine = open(main, MineNewActivity.class);
            click(mine.viewBinding.l);
            LoginActivity login = open(mine, LoginActivity.class);
            click(login.viewBinding.tvRegister);
            RegisterSMSActivity reg = open(login, RegisterSMSActivity.class);
            // The phone number is 139 plus the clock remainder padded to eight digits, so a
            // remainder of 4567 gives 13900004567; it is always eleven digits.
            String name = newName(), phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
            reg.viewBinding.etPhone.setText(phone);
            click(reg.viewBinding.tvSendSms);
            waitFor("sms sent", () -> toast().equals("验证码已发送"));
            fillRegister(reg, name, "abc123");
            click(reg.viewBinding.tvRegister);
            assertEquals("请输入验证码", toast());
            // The code is read from the test server's record for this phone, so it matches the one
            // that was sent.
            reg.viewBinding.etSmsCode.setText(server.smsCode(phone));
            click(reg.viewBinding.tvRegister);
            waitFor("auto login", () -> reg.isFinishing() && login.isFinishing());
            assertEquals(name, CacheUtils.getUserPassword().getUserName());

            click(mine.viewBinding.m);
            clickText(dialog(mine, PublicDialog.class), "确定");
            assertFalse(CacheUtils.isLogin());
            click(mine.viewBinding.l);
            LoginActivity again = open(mine, LoginActivity.class);
            click(again.viewBinding.tvRegister);
            // After logout, the register link still leads to the SMS screen, so the cached config
            // decides the route, not the login state.
            assertEquals(RegisterSMSActivity.class.getName(), started(again).getComponent().getClassName());

            // Turning the flag off and restarting MainActivity refreshes the cached config. The
            // same login screen must then route to the plain register screen, which shows the
            // route is chosen at click time.
            server.setConfig("NEED_SMS_VERIFICATION_CODE", "false");
            start(MainActivity.class);
            waitFor("config", () -> !CacheUtils.getConfigBoolean("NEED_SMS_VERIFICATION_CODE", true));
            click(again.viewBinding.tvRegister);
            assertEquals(RegisterActivity.class.getName(), started(again).getComponent().getClassName());
        } finally {
            server.setConfig("NEED_SMS_VERIFICATION_CODE", "false");
        }
    }

    @Test
    public void resetPasswordChangesItOnTheServer() {
        String name = newName();
        assertTrue(api().register(new RegisterDto(name, "abc123", null, null)).success());
        LoginActivity login = start(LoginActivity.class);
        click(login.viewBinding.tvForgetPassword);
        ResetPassWordActivity r = open(login, ResetPassWordActivity.class);
        r.viewBinding.etUserName.setText(name);
        r.viewBinding.etOldPassword.setText("abc123");
        r.viewBinding.etNewPassword.setText("abc456");
        click(r.viewBinding.tvConfirm);
        waitFor("reset", r::isFinishing);
        assertEquals("修改成功", toast());
        // Checks on the server itself: the old password is now refused and the new one accepted.
        assertFalse(api().login(new LoginDto(name, "abc123")).success());
        assertTrue(api().login(new LoginDto(name, "abc456")).success());
    }

    @Test
    public void agreementPrivacyAndVipPagesShowTheirTexts() {
        LoginActivity login = start(LoginActivity.class);
        click(login.viewBinding.tvUserAgreement);
        Intent agreement = started(login);
        click(login.viewBinding.tvPrivacyPolicy);
        // The first two intents come from the screen's links. The third is built by hand with
        // EXTRA_TYPE 123123, which the test expects to open the VIP agreement.
        Intent[] intents = {agreement, started(login),
                new Intent(login, HttpPrivacy3Activity.class).putExtra("EXTRA_TYPE", 123123)};
        String[] titles = {"用户协议", "隐私政策", "会员服务协议"};
        for (int i = 0; i < 3; i++) {
            HttpPrivacy3Activity p = start(HttpPrivacy3Activity.class, intents[i]);
            assertEquals(titles[i], ((TextView) p.findViewById(R.id.mTitle)).getText().toString());
            // Each body must begin with the app name, then the page title, then a newline.
            assertTrue(p.viewBinding.tvContent.getText().toString().startsWith("千笔智能创作" + titles[i] + "\n"));
        }
    }
}
