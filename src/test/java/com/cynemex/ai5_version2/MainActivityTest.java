/*
 * Exercises the main screen's five tabs and the pages behind them under Robolectric, reading state
 * from view bindings, fragments and the intents the screen starts. Pages are found by class with
 * page, started screens are checked with opened, and list rows are read with row after the main
 * looper has laid them out; all three fail with an assertion when nothing matches. Tests that need
 * the test server wait for its answers with waitFor. One test changes server config only around a
 * login and restores it in a finally block.
 */
package com.cynemex.ai5_version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cynemex.ai5_version2.database.entity.CreationListInfo;
import com.cynemex.ai5_version2.databinding.ActivityMainBinding;
import com.cynemex.ai5_version2.databinding.FragmentMainBinding;
import com.cynemex.ai5_version2.dialog.DialogExit;
import com.cynemex.ai5_version2.dialog.DialogTipAiFirst;
import com.cynemex.ai5_version2.dialog.PublicDialog;
import com.cynemex.ai5_version2.entity.ModelInfo;
import com.cynemex.ai5_version2.ui.ChatAiActivity;
import com.cynemex.ai5_version2.ui.CreationActivity;
import com.cynemex.ai5_version2.ui.CreationFragments;
import com.cynemex.ai5_version2.ui.InstructFragment;
import com.cynemex.ai5_version2.ui.MainActivity;
import com.cynemex.ai5_version2.ui.MainFragment;
import com.cynemex.ai5_version2.ui.NotifyFragment;
import com.cynemex.ai5_version2.ui.PayActivity;
import com.cynemex.ai5_version2.ui.WritingsFragment;
import com.xinkaizhida.qianbizhinecz.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;


public class MainActivityTest extends AppTest {
    /**
     * Label colours: the selected tab's text must use ON, every other tab OFF.
     */
    private static final int ON = Color.parseColor("#1082FF"), OFF = Color.parseColor("#7A7EA2");

    @Test
    public void startShowsFiveTabsNoticeOnceSwitchesPagesAndAsksBeforeExit() {
        MainActivity a = start(MainActivity.class);
        ActivityMainBinding b = a.viewBinding;
        // The notice dialog is expected on the first start, and no network toast while the default
        // network is up.
        assertNotNull(dialog(a, DialogTipAiFirst.class));
        assertNull("network is up: no warning", ShadowToast.getTextOfLatestToast());
        TextView[] texts = {b.tvTabMain, b.tvTabNotify, b.tvTabWritings, b.tvTabCreation, b.tvTabInstruct};
        View[] tabs = {b.llTabMain, b.llTabNotify, b.llTabWritings, b.llTabCreation, b.llTabInstruct};
        String[] names = {"首页", "对话", "写作", "作图", "指令"};
        Class<?>[] pages = {MainFragment.class, NotifyFragment.class, WritingsFragment.class, CreationFragments.class, InstructFragment.class};
        // Walks the tabs from last to first, so every click, the first included, moves away from
        // the current page, which starts at index 0.
        for (int i = 4; i >= 0; i--) {
            tab(tabs[i]);
            assertEquals(i, b.viewPager.getCurrentItem());
            // The test expects each page fragment to be stored under the tag f followed by its
            // index.
            assertTrue(pages[i].isInstance(a.getSupportFragmentManager().findFragmentByTag("f" + i)));
            for (int j = 0; j < 5; j++) {
                assertEquals(names[j], texts[j].getText().toString());
                // All five labels are checked after each switch; with i = 2, only texts[2] may be
                // ON.
                assertEquals(names[j], j == i ? ON : OFF, texts[j].getCurrentTextColor());
            }
        }
        // Back must show the exit dialog instead of finishing. Idling the looper lets the posted
        // dialog appear before the check.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog(a, DialogExit.class));
        assertFalse(a.isFinishing());

        // A second start must skip the notice, so whether it was shown outlives the first
        // activity.
        MainActivity second = start(MainActivity.class);
        assertNull("notice only on the first start", dialog(second, DialogTipAiFirst.class));
    }

    @Test
    public void noNetworkShowsToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing network and a disconnected Wi-Fi network must produce the no-network
        // toast. The toast record is reset for each case so the second case can't pass on the
        // first case's toast.
        for (NetworkInfo info : new NetworkInfo[]{null, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)}) {
            ShadowToast.reset();
            shadowOf(cm).setActiveNetworkInfo(info);
            start(MainActivity.class);
            assertEquals("无网络连接，请检查网络设置", toast());
        }
    }

    @Test
    public void homeButtonsOpenTheirTemplates() {
        MainActivity a = start(MainActivity.class);
        MainFragment home = page(a, MainFragment.class);
        // Templates load asynchronously, so the buttons are checked only after the home list is
        // filled.
        waitFor("templates loaded", () -> !home.getCreationList().isEmpty());
        FragmentMainBinding v = home.viewBinding;
        // buttons and titles are index-aligned: button k must show titles[k] and open a template
        // whose title starts with it.
        TextView[] buttons = {v.i, v.g, v.h, v.e, v.b, v.f, v.d, v.c};
        String[] titles = {"自媒体写作", "知乎文案", "小红书文案", "商品好评", "直播带货", "头条创作", "剧情编剧", "短视频脚本"};
        for (int k = 0; k < buttons.length; k++) {
            assertEquals(titles[k], buttons[k].getText().toString());
            click(buttons[k]);
            CreationListInfo info = opened(a, CreationActivity.class).getParcelableExtra("EXTRA_DATA");
            assertTrue(info.getTitle(), info.getTitle().startsWith(titles[k]));
            assertFalse(info.getContent().isEmpty());
        }
    }

    @Test
    public void writingTabListsAllTemplatesAndOpensOne() {
        MainActivity a = start(MainActivity.class);
        tab(a.viewBinding.llTabWritings);
        RecyclerView rv = page(a, WritingsFragment.class).viewBinding.recyclerView;
        MainFragment home = page(a, MainFragment.class);
        // Waits until the adapter holds exactly as many rows as the home page's list, so both
        // pages show the same templates.
        waitFor("templates listed", () -> !home.getCreationList().isEmpty()
                && rv.getAdapter().getItemCount() == home.getCreationList().size());
        List<CreationListInfo> all = home.getCreationList();
        assertEquals(all.get(0).getTitle(), row(rv, 0).getText().toString());
        click(row(rv, 3));
        CreationListInfo info = opened(a, CreationActivity.class).getParcelableExtra("EXTRA_DATA");
        // Row 3 must open the fourth template of that same list.
        assertEquals(all.get(3).getTitle(), info.getTitle());
    }

    @Test
    public void drawingTabRefusesEmptyPromptAndDrawsThroughServer() {
        MainActivity a = start(MainActivity.class);
        tab(a.viewBinding.llTabCreation);
        CreationFragments draw = page(a, CreationFragments.class);
        click(draw.viewBinding.tvGenerate);
        // An empty prompt is refused before any login is in place.
        assertEquals("请输入描述", toast());

        login("d" + System.nanoTime() % 100000000, "abc123");
        draw.viewBinding.etPrompt.setText("海边的灯塔");
        click(draw.viewBinding.tvGenerate);
        waitFor("image shown", () -> draw.viewBinding.ivResult.getDrawable() != null);
        assertEquals(View.GONE, draw.viewBinding.tvStatus.getVisibility());
        // The prompt must appear in the body the server received at the image path.
        assertTrue(server.lastBody("rpc/2.0/ernievilg/v1/txt2imgv2").contains("海边的灯塔"));
    }

    @Test
    public void drawingAsksForLoginAndForPaymentWhenTrialsAreUsedUp() {
        MainActivity a = start(MainActivity.class);
        tab(a.viewBinding.llTabCreation);
        CreationFragments draw = page(a, CreationFragments.class);
        draw.viewBinding.etPrompt.setText("雪山");
        click(draw.viewBinding.tvGenerate);
        // While logged out, generating asks for login through a dialog.
        assertNotNull("logged out: asks for login", dialog(a, PublicDialog.class));
        // Trials are 0 only while the login runs and are back to 3 before the click, so the test
        // relies on the value read during login.
        server.setConfig("FREE_TRIALS", "0");
        try {
            login("p" + System.nanoTime() % 100000000, "abc123");
        } finally {
            server.setConfig("FREE_TRIALS", "3");
        }
        click(draw.viewBinding.tvGenerate);
        // The pay screen is started only after a server round trip, so the test waits for a
        // started activity before checking it.
        waitFor("pay screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        opened(a, PayActivity.class);
        assertEquals("免费次数已用完，请开通VIP", toast());
        assertNull(draw.viewBinding.ivResult.getDrawable());
    }

    @Test
    public void instructTabListsModelsAndOpensChatOfTappedOne() {
        MainActivity a = start(MainActivity.class);
        tab(a.viewBinding.llTabInstruct);
        RecyclerView rv = page(a, InstructFragment.class).viewBinding.recyclerView;
        // The expected models come from ChatAiActivity.getModelList. The adapter must hold the
        // same count, and row 2 must show the third model's title.
        List<ModelInfo> models = ChatAiActivity.getModelList(a);
        assertEquals("Ai智能专家", models.get(0).getTitle());
        assertEquals(models.size(), rv.getAdapter().getItemCount());
        assertEquals(models.get(2).getTitle(), row(rv, 2).getText().toString());
        click(row(rv, 2));
        Intent in = opened(a, ChatAiActivity.class);
        // The tapped model reaches the chat screen as EXTRA_DATA. Starting ChatAiActivity with
        // that intent must show the model's title.
        ModelInfo info = in.getParcelableExtra("EXTRA_DATA");
        assertEquals(models.get(2).getSystem(), info.getSystem());
        ChatAiActivity chat = start(ChatAiActivity.class, in);
        assertEquals(models.get(2).getTitle(), ((TextView) chat.findViewById(R.id.mTitle)).getText().toString());
    }

    private static void tab(View tab) {
        // Advances the main looper by 200 ms of looper time so posted work runs before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        click(tab);
    }

    static <T extends Fragment> T page(MainActivity a, Class<T> cls) {
        // Returns the first attached fragment of that class. A page the pager hasn't created yet
        // is not found.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    static Intent opened(android.app.Activity a, Class<?> cls) {
        Intent in = started(a);
        assertNotNull("nothing opened", in);
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return in;
    }

    /** The laid-out row of a list (item_title rows are a TextView). */
    static TextView row(RecyclerView rv, int position) {
        // Gives the list 50 ms of looper time to lay out. A row that is off screen or not yet
        // bound has no holder and fails the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", holder);
        // A row that is itself a TextView is returned as it is; any other row must contain
        // R.id.tvTitle.
        return holder.itemView instanceof TextView ? (TextView) holder.itemView : holder.itemView.findViewById(R.id.tvTitle);
    }
}
