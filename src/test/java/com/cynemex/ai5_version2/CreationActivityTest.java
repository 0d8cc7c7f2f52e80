/*
 * Tests the template form CreationActivity. It covers the form's rows, the refusals shown when
 * 立即生成 is tapped with bad input, and the login and free-trial gates. It also covers the prompt
 * handed to the next screen, the collect toggle and the text censor. Forms are opened from
 * templates read back from the database by title. Rows are located by their title text among the
 * RecyclerView's attached children. A tap is observed in one of two ways: refusal reads the toast
 * it raised, and generated polls for the activity it started. Server config is changed only around
 * a login and restored in a finally block.
 */
package com.cynemex.ai5_version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cynemex.ai5_version2.database.DatabaseSingle;
import com.cynemex.ai5_version2.database.entity.CreationListInfo;
import com.cynemex.ai5_version2.dialog.DialogTipAi2;
import com.cynemex.ai5_version2.dialog.PublicDialog;
import com.cynemex.ai5_version2.ui.CreationActivity;
import com.cynemex.ai5_version2.ui.CreationResultActivity;
import com.cynemex.ai5_version2.ui.LoginActivity;
import com.cynemex.ai5_version2.ui.PayActivity;
import com.xinkaizhida.qianbizhinecz.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * Rows are searched only among the RecyclerView's attached children, so a row laid out off screen
 * would not be found.
 */
@Config(qualifiers = "h2000dp") // every form row laid out without scrolling
public class CreationActivityTest extends AppTest {

    /**
     * runBlocking waits for the suspend DAO query, and the lambda hands the coroutine's
     * continuation to getAll.
     */
    static List<CreationListInfo> templates() throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> DatabaseSingle.getInstance().getDb().creationListInfoDao().getAll(c));
    }

    static CreationListInfo template(String title) throws InterruptedException {
        // Scans linearly by title; a missing template fails the test at once.
        for (CreationListInfo info : templates()) if (info.getTitle().equals(title)) return info;
        throw new AssertionError("no template " + title);
    }

    static CreationActivity open(String title) throws InterruptedException {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CreationActivity.class);
        return start(CreationActivity.class, intent.putExtra("EXTRA_DATA", template(title)));
    }

    /** The form row whose title is that text. */
    static View item(CreationActivity a, String title) {
        RecyclerView rv = a.viewBinding.recyclerView;
        // Only rows currently attached are visited, which the scrolling test relies on.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (title.equals(((TextView) v.findViewById(R.id.tvTitle)).getText().toString())) return v;
        }
        throw new AssertionError("no item " + title);
    }

    static EditText edit(CreationActivity a, String title) {
        return item(a, title).findViewById(R.id.edittext);
    }

    static void choose(CreationActivity a, String title, String option) {
        // The click is sent to the parent of the option's text view rather than to the text view
        // itself.
        click((View) findText(item(a, title), option).getParent());
    }

    /** Taps 立即生成 and reads the toast, which utilcode's ToastUtils shows as a view. */
    static String refusal(CreationActivity a) {
        // Clearing first makes a null result mean this tap raised no toast, rather than returning
        // an older one.
        ShadowToast.reset();
        click(a.viewBinding.confirmText);
        Toast t = ShadowToast.getLatestToast();
        // The message is read from android.R.id.message inside the toast's view.
        return t == null ? null : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Fills 自媒体写作's required items with valid values. */
    static CreationActivity filled() throws InterruptedException {
        CreationActivity a = open("自媒体写作");
        edit(a, "主题").setText("春天");
        // 500 lies within the 字数 limit, so a form from filled passes validation without further
        // edits.
        edit(a, "字数").setText("500");
        return a;
    }

    @Test
    public void formShowsItsItemsAndRefusesEachBadEntry() throws InterruptedException {
        CreationActivity a = open("自媒体写作");
        assertEquals("自媒体写作", a.viewBinding.titleText.getText().toString());
        assertEquals("轻松幽默", ((TextView) item(a, "文章风格").findViewById(R.id.tvResults)).getText().toString());
        // The counter shows typed length over maximum length, so typing 春 turns 0/100 into 1/100.
        assertEquals("0/100", ((TextView) item(a, "主题").findViewById(R.id.tvNum)).getText().toString());
        assertEquals("主题不能为空！", refusal(a));
        edit(a, "主题").setText("春");
        assertEquals("1/100", ((TextView) item(a, "主题").findViewById(R.id.tvNum)).getText().toString());
        assertEquals("字数不能为空！", refusal(a));
        edit(a, "字数").setText("1200");
        // 1200 is cut to 1000 as it is typed, so the only problem left to refuse is the
        // one-character topic.
        assertEquals("1000", edit(a, "字数").getText().toString());
        assertEquals("主题字数应该在2~100之间", refusal(a));
        edit(a, "主题").setText("春天");
        choose(a, "文章风格", "自定义");
        assertEquals(View.VISIBLE, item(a, "文章风格").findViewById(R.id.linEditCustom).getVisibility());
        // Choosing 自定义 reveals a custom input, which is refused while it is empty.
        assertEquals("请输入自定义的内容", refusal(a));

        CreationActivity b = open("工作周报");
        edit(b, "本周工作").setText("上线新版本");
        edit(b, "字数").setText("1500");
        // Here the counter reads 4/4, so 1500 fits the four-character field and is not clamped.
        // The 1000 limit is enforced on submit instead.
        assertEquals("4/4", ((TextView) item(b, "字数").findViewById(R.id.tvNum)).getText().toString());
        assertEquals("要求字数不能大于1000！", refusal(b));
    }

    @Test
    public void generateAsksForLoginFirstThenForPayWhenTheFreeTrialsAreUsed() throws InterruptedException {
        CreationActivity a = filled();
        click(a.viewBinding.confirmText);
        // While logged out, the tap only shows a PublicDialog asking for login, and its 确定 must
        // start LoginActivity.
        PublicDialog d = dialog(a, PublicDialog.class);
        assertNotNull(findText(d.getDialog().getWindow().getDecorView(), "请先登录"));
        clickText(d, "确定");
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());

        // The trial count is zeroed only while logging in and restored in finally, so later tests
        // see 3 even if login throws.
        server.setConfig("FREE_TRIALS", "0");
        try {
            login("u" + System.nanoTime() % 100000000, "pass1234");
        } finally {
            server.setConfig("FREE_TRIALS", "3");
        }
        assertTrue("a login closes the template", a.isFinishing());
        // A new form is needed because the login finished the first one.
        CreationActivity b = filled();
        // The config is back to 3 at this point, yet b is sent to PayActivity, so the zero count
        // taken at login is the one in force.
        assertEquals(PayActivity.class.getName(), generated(b).getComponent().getClassName());
        assertEquals("免费次数已用完，请开通VIP", toast());
    }

    /** Taps 立即生成 and returns the screen it opened. */
    static Intent generated(CreationActivity a) {
        click(a.viewBinding.confirmText);
        // A one-slot array lets the lambda store the intent it polled for.
        Intent[] next = new Intent[1];
        waitFor("next screen", () -> (next[0] = started(a)) != null);
        return next[0];
    }

    @Test
    public void loggedInFilledFormOpensResultWithThePrompt() throws InterruptedException {
        login("u" + System.nanoTime() % 100000000, "pass1234");
        CreationActivity a = filled();
        choose(a, "文章风格", "自定义");
        // With 自定义 chosen, the row's edit text holds the custom style, which replaces the option
        // in the prompt.
        edit(a, "文章风格").setText("诗意");
        Intent next = generated(a);
        assertEquals(CreationResultActivity.class.getName(), next.getComponent().getClassName());
        CreationResultActivity r = start(CreationResultActivity.class, next);
        // The prompt joins the template title with each row written as title为value, separated by
        // full-width commas, in form order.
        assertEquals("请帮我生成一个自媒体写作，主题为春天，文章风格为诗意，字数为500", r.viewBinding.tvSendContent.getText().toString());

        CreationActivity ppt = open("PPT大纲");
        edit(ppt, "PPT主题").setText("年度总结");
        // PPT页数 starts at 10 and 用途 defaults to 工作汇报, so both enter the prompt without being
        // typed.
        assertEquals("10", edit(ppt, "PPT页数").getText().toString());
        assertEquals("请帮我生成一个PPT大纲，PPT主题为年度总结，PPT页数为10，用途为工作汇报", generated(ppt).getStringExtra("EXTRA_DATA"));
    }

    @Test
    @Config(qualifiers = "h200dp") // the form scrolls, so its rows are recycled
    public void scrolledFormKeepsEachValueUnderItsOwnItem() throws InterruptedException {
        login("u" + System.nanoTime() % 100000000, "pass1234");
        CreationActivity a = open("剧情编剧");
        RecyclerView rv = a.viewBinding.recyclerView;
        // With no view cache, any row scrolled out is rebound to another item. Values are
        // therefore checked under their titles after recycling.
        rv.setItemViewCacheSize(0);
        edit(a, "故事梗概").setText("小镇少年追逐梦想");
        for (String title : new String[]{"主要人物", "字数"}) {
            // Scrolls 10 px at a time, idling the looper so layout runs, until the row's title is
            // on screen.
            while (findText(rv, title) == null) {
                rv.scrollBy(0, 10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            edit(a, title).setText(title.equals("字数") ? "500" : "阿明");
        }
        // 题材 was never touched, so its default 都市 sits in form order between 故事梗概 and 主要人物.
        assertEquals("请帮我生成一个剧情编剧，故事梗概为小镇少年追逐梦想，题材为都市，主要人物为阿明，字数为500", generated(a).getStringExtra("EXTRA_DATA"));
    }

    @Test
    public void collectOnShowsTheTemplateInTheCollectListAndOffRemovesIt() throws InterruptedException {
        CreationActivity a = open("知乎文案");
        click(a.viewBinding.rightBarImage);
        // The collect flag is written asynchronously, so the collect list is polled.
        waitFor("collected", () -> collected().contains("知乎文案"));
        click(a.viewBinding.rightBarImage);
        waitFor("uncollected", () -> collected().isEmpty());
    }

    /**
     * Concatenates the collected titles; an empty string means nothing is collected.
     */
    static String collected() {
        try {
            List<CreationListInfo> list = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, c) -> DatabaseSingle.getInstance().getDb().creationListInfoDao().getCollectList(c));
            StringBuilder s = new StringBuilder();
            for (CreationListInfo i : list) s.append(i.getTitle());
            return s.toString();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void censorRefusesABlackWordAndATextTheServerRefuses() throws InterruptedException {
        // As with FREE_TRIALS, the censor flag is set only for the duration of the login.
        server.setConfig("AITOOL_ENABLE_TEXTCENSOR", "true");
        try {
            login("u" + System.nanoTime() % 100000000, "pass1234");
        } finally {
            server.setConfig("AITOOL_ENABLE_TEXTCENSOR", "false");
        }
        for (String bad : new String[]{"赌博技巧", "毒品危害"}) {
            CreationActivity a = filled();
            edit(a, "主题").setText(bad);
            click(a.viewBinding.confirmText);
            // Each refused topic shows DialogTipAi2 and must start no next screen.
            waitFor("DialogTipAi2 for " + bad, () -> dialog(a, DialogTipAi2.class) != null);
            assertNull(started(a));
            clickText(dialog(a, DialogTipAi2.class), "确定");
            // Once the tip is dismissed, the button text is back to 立即生成, ready for another
            // attempt.
            assertEquals("立即生成", a.viewBinding.confirmText.getText().toString());
        }
    }
}
