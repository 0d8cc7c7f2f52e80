package com.cynemex.ai5_version2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cynemex.ai5_version2.entity.EventRefresh;
import com.cynemex.ai5_version2.net.HttpUtils;
import com.cynemex.ai5_version2.net.NetManager;
import com.cynemex.ai5_version2.net.ai.AiInterface;
import com.cynemex.ai5_version2.net.common.CommonApiService;
import com.cynemex.ai5_version2.net.common.dto.RegisterDto;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import common.EventPaths;

import stubserver.StubServer;

/** Starts the stand-in server once and points the app's two server settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = new StubServer(0);
            server.start();
        }
        HttpUtils.BASE_URL = server.url();
        // tools.ClickUtils keeps the last tap time in a static, while each test's clock starts again.
        java.lang.reflect.Field lastClick = tools.ClickUtils.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // A fresh EventBus per test: subscribers and main-thread deliveries of earlier tests stay behind.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        AiInterface.AI_HOST = server.url().substring(0, server.url().length() - 1);
    }

    /** Runs the main looper and waits for the app's background work until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static void click(View view) {
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The next activity the given one started, as an intent, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The shown dialog fragment with that class, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (T) f;
            }
        }
        return null;
    }

    /** Clicks the view with that text inside the dialog. */
    protected static void clickText(DialogFragment dialog, String text) {
        click(findText(dialog.getDialog().getWindow().getDecorView(), text));
    }

    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Registers the account on the server, logs in through the app's own login and waits until the screens heard of it. */
    protected static void login(String name, String password) {
        HttpUtils.getInstance().getService(CommonApiService.class).register(new RegisterDto(name, password, null, null));
        LoginWatch watch = new LoginWatch();
        EventBus.getDefault().register(watch);
        try {
            NetManager.logNet(name, password);
            waitFor("login of " + name, () -> watch.loggedIn);
        } finally {
            EventBus.getDefault().unregister(watch);
        }
    }

    public static class LoginWatch {
        volatile boolean loggedIn;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(EventRefresh event) {
            loggedIn |= EventPaths.LOGIN.equals(event.getPath());
        }
    }

    /** Delivers what the test's screens still posted, so no event is dropped with the looper. */
    @After
    public void deliverPending() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
