/*
 * Tests the mine screen for logged-out and logged-in users, account deletion, the screens its
 * entries open, and the feedback form, against the test server. shown checks entry visibility and
 * assertOpens checks where an entry leads. Dialogs are confirmed through confirm, which checks a
 * dialog's text before tapping its confirm button. deleteWith runs the full two-dialog deletion
 * and waits for its result toast.
 */
package com.cynemex.ai5_version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynemex.ai5_version2.dialog.DialogCancel;
import com.cynemex.ai5_version2.dialog.PublicDialog;
import com.cynemex.ai5_version2.net.CacheUtils;
import com.cynemex.ai5_version2.net.HttpUtils;
import com.cynemex.ai5_version2.net.common.CommonApiService;
import com.cynemex.ai5_version2.net.common.dto.LoginDto;
import com.cynemex.ai5_version2.ui.AboutMeActivity;
import com.cynemex.ai5_version2.ui.FeekCommitActivity;
import com.cynemex.ai5_version2.ui.HttpPrivacy3Activity;
import com.cynemex.ai5_version2.ui.LoginActivity;
import com.cynemex.ai5_version2.ui.MineNewActivity;
import com.cynemex.ai5_version2.ui.ReportActivity;
import com.cynemex.ai5_version2.ui.SettingActivity;
import com.cynemex.ai5_version2.ui.ShareAppActivity;
import com.xinkaizhida.qianbizhinecz.R;

import org.junit.Test;

public class MineNewActivityTest extends AppTest {

    private static String newName() {
        // A clock-based name such as m56789012 keeps accounts distinct across tests.
        return "m" + System.nanoTime() % 100000000;
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks the entry, checks the target of the started intent, then starts that screen with the
     * intent and compares its title view.
     */
    private static void assertOpens(Activity from, View entry, Class<? extends Activity> cls, String title) {
        click(entry);
        Intent intent = started(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(title, ((TextView) start(cls, intent).findViewById(R.id.mTitle)).getText().toString());
    }

    /**
     * The password goes into the first dialog's input. Confirming leads to a second dialog whose
     * text is checked before the result toast is awaited.
     */
    private static void deleteWith(MineNewActivity a, String password, String result) {
        click(a.viewBinding.a);
        ((EditText) dialog(a, DialogCancel.class).getDialog().findViewById(R.id.etInput)).setText(password);
        clickText(dialog(a, DialogCancel.class), "确定");
        confirm(a, PublicDialog.class, "确认注销账号？注销后账号数据将被删除");
        waitFor(result, () -> toast().equals(result));
    }

    /** Taps 确定 of the shown dialog of that class after checking its text. */
    private static void confirm(MineNewActivity a, Class<? extends androidx.fragment.app.DialogFragment> cls, String text) {
        androidx.fragment.app.DialogFragment d = dialog(a, cls);
        assertNotNull(findText(d.getDialog().getWindow().getDecorView(), text));
        clickText(d, "确定");
    }

    @Test
    public void loggedOutShowsLoginEntriesAndOpenVipAsksForLogin() {
        MineNewActivity a = start(MineNewActivity.class);
        // While logged out, three entries must show and three others stay hidden; the logged-in
        // test checks a different set.
        assertTrue(shown(a.viewBinding.l) && shown(a.viewBinding.o) && shown(a.viewBinding.n));
        assertFalse(shown(a.viewBinding.k) || shown(a.viewBinding.a) || shown(a.viewBinding.m));
        click(a.viewBinding.n);
        confirm(a, PublicDialog.class, "请先登录");
        // Confirming the login dialog must start LoginActivity.
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void loggedInShowsNameAndLogsOutAfterConfirm() {
        String name = newName();
        login(name, "abc123");
        MineNewActivity a = start(MineNewActivity.class);
        assertEquals(name, a.viewBinding.q.getText().toString());
        assertTrue(shown(a.viewBinding.k) && shown(a.viewBinding.n) && shown(a.viewBinding.m));
        assertFalse(shown(a.viewBinding.l) || shown(a.viewBinding.p));
        click(a.viewBinding.m);
        confirm(a, PublicDialog.class, "确定退出登录吗？");
        // Logout takes effect at once, and the screen refreshes its entries without a restart.
        assertFalse(CacheUtils.isLogin());
        assertTrue(shown(a.viewBinding.l) && shown(a.viewBinding.o));
        assertFalse(shown(a.viewBinding.m));
    }

    @Test
    public void deletesTheAccountWithItsPasswordAfterBothDialogs() {
        String name = newName();
        login(name, "abc123");
        MineNewActivity a = start(MineNewActivity.class);
        click(a.viewBinding.a);
        // Confirming with empty input is refused with a toast, and deleteWith then starts the flow
        // over.
        confirm(a, DialogCancel.class, "请输入登录密码确认注销");
        assertEquals("请输入内容", toast());
        // A wrong password keeps the user logged in. The right one logs out and brings back the
        // logged-out entries.
        deleteWith(a, "abc999", "密码错误");
        assertTrue(CacheUtils.isLogin());
        deleteWith(a, "abc123", "注销成功");
        assertFalse(CacheUtils.isLogin());
        assertTrue(shown(a.viewBinding.l));
        CommonApiService api = HttpUtils.getInstance().getService(CommonApiService.class);
        // The server must refuse the deleted account with the same message as a wrong password.
        assertEquals("用户名或密码错误", api.login(new LoginDto(name, "abc123")).getMessage());
    }

    @Test
    public void entriesOpenTheirScreens() {
        MineNewActivity a = start(MineNewActivity.class);
        assertOpens(a, a.viewBinding.i, SettingActivity.class, "设置");
        assertOpens(a, a.viewBinding.g, FeekCommitActivity.class, "意见反馈");
        assertOpens(a, a.viewBinding.d, ShareAppActivity.class, "分享应用");
        assertOpens(a, a.viewBinding.f, ReportActivity.class, "举报");
        assertOpens(a, a.viewBinding.e, AboutMeActivity.class, "关于我们");
        assertOpens(a, a.viewBinding.b, HttpPrivacy3Activity.class, "隐私政策");
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsTheText() {
        FeekCommitActivity f = start(FeekCommitActivity.class);
        click(f.viewBinding.tvCommit);
        assertEquals("请输入反馈内容", toast());
        String text = "反馈" + System.nanoTime();
        f.viewBinding.etContent.setText(text);
        click(f.viewBinding.tvCommit);
        waitFor("sent", f::isFinishing);
        assertEquals("提交成功", toast());
        // The clock suffix makes the text unique, so finding it as the JSON content field proves
        // this submission was sent.
        assertTrue(server.lastBody("api/feedback").contains("\"content\":\"" + text + "\""));
    }
}
