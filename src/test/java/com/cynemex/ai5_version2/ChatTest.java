/*
 * Drives the chat screens end to end under Robolectric against AppTest's StubServer: the chat tab
 * in MainActivity, ChatAiActivity's send, login prompt, streamed answer, copy and history paging,
 * censoring, and the free-trial limit. The helpers follow one pattern: set the input, click
 * through AppTest.click, which idles the looper, then waitFor on the adapter's data list until the
 * expected rows appear. A streamed answer counts as finished once its content ends with the （AI生成）
 * marker.
 */
package com.cynemex.ai5_version2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cynemex.ai5_version2.database.entity.ChatInfo;
import com.cynemex.ai5_version2.dialog.DialogTipAi2;
import com.cynemex.ai5_version2.dialog.PublicDialog;
import com.cynemex.ai5_version2.entity.AiChatBean;
import com.cynemex.ai5_version2.entity.ModelInfo;
import com.cynemex.ai5_version2.net.BaseDto;
import com.cynemex.ai5_version2.net.HttpUtils;
import com.cynemex.ai5_version2.net.common.CommonApiService;
import com.cynemex.ai5_version2.ui.*;
import com.cynemex.ai5_version2.util.AppStateUtils;
import com.xinkaizhida.qianbizhinecz.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;
import java.util.List;

public class ChatTest extends AppTest {

    static void login() {
        // The name comes from the nanosecond clock, kept below 100000000, so repeated logins in
        // one run use different accounts.
        login("u" + System.nanoTime() % 100000000, "pw123456");
    }

    @SuppressWarnings("unchecked")
    static List<ChatInfo> data(RecyclerView rv) {
        return ((BaseQuickAdapter<ChatInfo, ?>) rv.getAdapter()).getData();
    }

    /** Opens the chat by model title, as ChatAiActivity.startActivity(context, str) does. */
    static ChatAiActivity openExpert() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatAiActivity.class).putExtra("EXTRA_DATA_CHAT_STR", "Ai智能专家");
        ChatAiActivity chat = start(ChatAiActivity.class, intent);
        // The chat opens with a single welcome row, so a size of 1 means the screen is ready.
        waitFor("welcome", () -> data(chat.viewBinding.recyclerView).size() == 1);
        return chat;
    }

    static void send(ChatAiActivity chat, String text) {
        chat.viewBinding.editText.setText(text);
        click(chat.viewBinding.rightImage);
    }

    /** Sends and returns the finished streamed answer. */
    static String ask(ChatAiActivity chat, String text) {
        List<ChatInfo> list = data(chat.viewBinding.recyclerView);
        int before = list.size();
        send(chat, text);
        // The answer is finished when two rows have been added, the question and the answer, and
        // the answer ends with the marker.
        waitFor("answer to " + text, () -> list.size() == before + 2 && list.get(before + 1).getContent().endsWith("\n（AI生成）"));
        return list.get(before + 1).getContent();
    }

    /** Taps the 对话 tab. */
    static NotifyFragment chatTab(MainActivity main) {
        click(main.viewBinding.llTabNotify);
        // The tab tap must move the pager to page 1.
        assertEquals(1, main.viewBinding.viewPager.getCurrentItem());
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotifyFragment) return (NotifyFragment) f;
        }
        return null;
    }

    @Test
    public void chatTabOpensExpertRolesAndCreate() throws Exception {
        AiChatBean role = new AiChatBean();
        role.name = "小诗人";
        role.content = "我是小诗人";
        role.essentialinformation = "你是一位诗人";
        role.modelType = "m1";
        role.isMan = 1;
        // Seeds one saved role so the tab has a row to show.
        AppStateUtils.saveChatList(new LinkedList<>(List.of(role)));
        MainActivity main = start(MainActivity.class);
        NotifyFragment tab = chatTab(main);
        click(tab.viewBinding.b);
        ModelInfo info = started(main).getParcelableExtra("EXTRA_DATA");
        // The intent started by tapping b must carry the expert ModelInfo, with a system prompt
        // that begins as shown.
        assertEquals("Ai智能专家|ai_expert", info.getTitle() + "|" + info.getModelType());
        assertTrue(info.getSystem().startsWith("你是一位知识渊博的智能助手"));

        RecyclerView roles = tab.viewBinding.c;
        assertNotNull(findText(roles, "你是一位诗人"));
        click(roles.findViewHolderForAdapterPosition(0).itemView);
        info = started(main).getParcelableExtra("EXTRA_DATA");
        // The saved role maps onto ModelInfo as follows: the title comes from name, the greeting
        // from content, the system prompt from essentialinformation, and isMan carries over.
        assertEquals("小诗人|m1|我是小诗人|你是一位诗人|1",
                info.getTitle() + "|" + info.getModelType() + "|" + info.getGreeting() + "|" + info.getSystem() + "|" + info.isMan());

        click(tab.viewBinding.a);
        Intent create = started(main);
        assertEquals(CreateChatActivity.class.getName(), create.getComponent().getClassName());
        // Create must be opened with type 0; the default of 1 would show that the extra was
        // missing.
        assertEquals(0, create.getIntExtra("type", 1));
    }

    @Test
    public void chatAsksLoginStreamsStoresCopiesAndPagesBack() throws Exception {
        ChatAiActivity chat = openExpert();
        assertEquals("Ai智能专家", ((TextView) chat.findViewById(R.id.mTitle)).getText().toString());
        // An empty send only shows a toast, while a non-empty send made while logged out shows
        // PublicDialog of type 7.
        click(chat.viewBinding.rightImage);
        assertEquals("请输入内容", toast());
        send(chat, "天空为什么是蓝的");
        PublicDialog ask = dialog(chat, PublicDialog.class);
        assertEquals(7, ask.requireArguments().getInt("type"));
        clickText(ask, "取消");

        login();
        send(chat, "天空为什么是蓝的");
        List<ChatInfo> list = data(chat.viewBinding.recyclerView);
        // one main-looper task at a time, so back comes while the answer is still streaming
        for (long end = System.currentTimeMillis() + 15000; list.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(1)) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Pressing back while the answer is streaming shows PublicDialog of type 6, and cancelling
        // it lets the answer finish.
        chat.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        PublicDialog leave = dialog(chat, PublicDialog.class);
        assertEquals(6, leave.requireArguments().getInt("type"));
        clickText(leave, "取消");
        waitFor("answer", () -> list.get(list.size() - 1).getContent().endsWith("\n（AI生成）"));
        // Index 2 is the answer, because row 0 is the welcome and row 1 is the question.
        String answer = list.get(2).getContent();
        assertTrue(answer, answer.contains("你是一位知识渊博的智能助手") && answer.contains("你说的是：「天空为什么是蓝的」"));
        // The server must have counted exactly one use for this account.
        assertEquals(1, (int) HttpUtils.getInstance().getService(CommonApiService.class).useCount(new BaseDto()).getData());

        RecyclerView rv = chat.viewBinding.recyclerView;
        // Measuring and laying out at 480 by 4000 px creates the view holder for row 2, so its
        // copy button can be clicked.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        click(rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgCopyVisibleAi));
        ClipboardManager cm = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(answer, cm.getPrimaryClip().getItemAt(0).getText().toString());
        chat.finish();

        ChatAiActivity again = openExpert();
        SwipeRefreshLayout swipe = again.viewBinding.swipeRefresh;
        waitFor("history enabled", swipe::isEnabled);
        // The refresh listener is called directly through the private mListener field, as a pull
        // gesture would call it.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        List<ChatInfo> old = data(again.viewBinding.recyclerView);
        // Paging back loads the earlier question and answer ahead of the new welcome, giving three
        // rows, and the swipe is disabled afterwards.
        waitFor("history", () -> old.size() == 3);
        assertEquals("天空为什么是蓝的", old.get(0).getContent());
        assertEquals(answer, old.get(1).getContent());
        assertFalse(swipe.isEnabled());
    }

    @Test
    public void tooLongContextIsRetriedWithLastQuestionAlone() {
        login();
        ChatAiActivity chat = openExpert();
        // 1200 characters make the next request's context too long; the second answer reports
        // round 1 and one message, which shows that the retry sent only the last question.
        ask(chat, "长".repeat(1200));
        String answer = ask(chat, "短问题");
        assertTrue(answer, answer.contains("这是第1轮提问，你说的是：「短问题」。我已读过全部1条消息"));
    }

    @Test
    public void censorRefusesBlackWordAndServerVerdict() {
        server.setConfig("AITOOL_ENABLE_TEXTCENSOR", "true");
        try {
            login();
            ChatAiActivity chat = openExpert();
            send(chat, "我喜欢赌博");
            // The first phrase is expected to be refused with a DialogTipAi2, and the second is
            // refused only after a request to the text-censor path.
            waitFor("black word", () -> dialog(chat, DialogTipAi2.class) != null);
            clickText(dialog(chat, DialogTipAi2.class), "确定");
            send(chat, "哪里能买毒品");
            waitFor("censor verdict", () -> dialog(chat, DialogTipAi2.class) != null);
            // The body of that censor request must contain the given percent-encoded text.
            assertTrue(server.lastBody("rest/2.0/solution/v1/text_censor/v2/user_defined").contains("%E6%AF%92%E5%93%81"));
            clickText(dialog(chat, DialogTipAi2.class), "确定");
            // Only the welcome row remains, so refused sends add no rows.
            assertEquals(1, data(chat.viewBinding.recyclerView).size());
            // Allowed text still gets a normal answer while censoring is on.
            assertTrue(ask(chat, "今天天气很好").contains("「今天天气很好」"));
        } finally {
            server.setConfig("AITOOL_ENABLE_TEXTCENSOR", "false");
        }
    }

    @Test
    public void noTrialsLeftAndNoVipGoesToPay() {
        // With one free trial, the first question is answered and the second starts PayActivity
        // with the no-trials toast; finally restores the server's value of 3.
        server.setConfig("FREE_TRIALS", "1");
        try {
            login();
            ChatAiActivity chat = openExpert();
            ask(chat, "第一个问题");
            send(chat, "第二个问题");
            waitFor("pay screen", () -> {
                Intent i = started(chat);
                return i != null && i.getComponent().getClassName().equals(PayActivity.class.getName());
            });
            assertEquals("免费次数已用完，请开通VIP", toast());
        } finally {
            server.setConfig("FREE_TRIALS", "3");
        }
    }

    @Test
    public void otherVersionChatAnswersThroughServer() {
        login();
        ModelInfo info = new ModelInfo("翻译官", "translator", "你好，我是翻译官", "你是一位专业翻译", 0);
        // This ChatAiActivity comes from the com.cynemex.ai5.ui package and takes the model as the
        // EXTRA_DATA extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.cynemex.ai5.ui.ChatAiActivity.class).putExtra("EXTRA_DATA", info);
        com.cynemex.ai5.ui.ChatAiActivity chat = start(com.cynemex.ai5.ui.ChatAiActivity.class, intent);
        chat.viewBinding.etInput.setText("苹果");
        click(chat.viewBinding.btnSend);
        List<ChatInfo> list = data(chat.viewBinding.rvChat);
        // The answer is done when isResponse is false and the third row is an answer with role 0.
        waitFor("answer", () -> !chat.isResponse() && list.size() == 3 && list.get(2).getRole() == 0);
        String answer = list.get(2).getContent();
        assertTrue(answer, answer.contains("你是一位专业翻译") && answer.contains("你说的是：「苹果」"));
    }
}
