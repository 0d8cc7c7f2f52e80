/*
 * Tests CreationResultActivity, which receives a prompt and its template, asks for an answer and
 * shows it in tvResult. The answer is expected to stream in and end with the （AI生成） marker. It is
 * also expected to be stored as a CreationRecordInfo while the template is marked as having
 * history. answered is the common starting point for the action tests: it logs in, opens the
 * screen and waits until both the marker and a stored record exist. The other tests cover copying,
 * saving behind all-files access, sharing through a content Uri, and two ways a prompt fails
 * without leaving a record.
 */
package com.cynemex.ai5_version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cynemex.ai5_version2.database.DatabaseSingle;
import com.cynemex.ai5_version2.database.entity.CreationListInfo;
import com.cynemex.ai5_version2.database.entity.CreationRecordInfo;
import com.cynemex.ai5_version2.dialog.DialogTipAiFirst222;
import com.cynemex.ai5_version2.dialog.PublicDialog;
import com.cynemex.ai5_version2.ui.CreationResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

public class CreationResultActivityTest extends AppTest {
    /**
     * Has the same shape CreationActivity builds: the template title followed by row为value pairs.
     */
    static final String PROMPT = "请帮我生成一个知乎文案，问题为如何早起，回答角度为个人经历，字数为300";

    static Intent intent(String prompt) throws InterruptedException {
        // The template travels under EXTRA_DATA_CHAT_STR beside the prompt, and the first test
        // later finds that template flagged with history.
        return new Intent(RuntimeEnvironment.getApplication(), CreationResultActivity.class)
                .putExtra("EXTRA_DATA", prompt).putExtra("EXTRA_DATA_CHAT_STR", CreationActivityTest.template("知乎文案"));
    }

    static CreationResultActivity open(String prompt) throws InterruptedException {
        CreationResultActivity r = start(CreationResultActivity.class, intent(prompt));
        shadowOf(r).setIsTaskRoot(false); // as in the app, above the template screen
        return r;
    }

    static String result(CreationResultActivity r) {
        return r.viewBinding.tvResult.getText().toString();
    }

    static List<CreationRecordInfo> records() {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, c) -> DatabaseSingle.getInstance().getDb().creationRecordInfoDao().getAll(c));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in, opens the result screen and waits for the stored answer. */
    static CreationResultActivity answered() throws InterruptedException {
        login("u" + System.nanoTime() % 100000000, "pass1234");
        CreationResultActivity r = open(PROMPT);
        // Both conditions are needed: the marker shows the text is complete, and the record is
        // checked separately from it.
        waitFor("stored answer", () -> result(r).endsWith("（AI生成）") && !records().isEmpty());
        return r;
    }

    @Test
    public void answerStreamsInEndsMarkedAndIsStoredWithTheTemplateHistory() throws InterruptedException {
        login("u" + System.nanoTime() % 100000000, "pass1234");
        // created only: nothing has come back yet, so back asks, and each main-looper task is run alone
        ActivityController<CreationResultActivity> c = Robolectric.buildActivity(CreationResultActivity.class, intent(PROMPT)).create();
        CreationResultActivity r = c.get();
        shadowOf(r).setIsTaskRoot(false);
        r.onBackPressed();
        String waiting = result(r), partial = null;
        long end = System.currentTimeMillis() + 15000;
        // Main-looper tasks run one at a time, so the first change seen is a partial answer. When
        // the looper is idle, a 5 ms sleep lets more arrive, all within a 15-second deadline.
        while (!result(r).endsWith("（AI生成）")) {
            assertTrue("timed out streaming", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
            if (partial == null && !result(r).equals(waiting)) partial = result(r);
        }
        // Completing the lifecycle lets the dialog raised by the early back press be found and
        // cancelled.
        c.start().postCreate(null).resume().visible();
        assertEquals(PROMPT, r.viewBinding.tvSendContent.getText().toString());
        clickText(dialog(r, PublicDialog.class), "取消");
        assertFalse(r.isFinishing());
        String answer = result(r);
        // The first captured change must lack the marker and be a prefix of the final text, which
        // proves the answer arrived in pieces.
        assertFalse("streamed in pieces: " + partial, partial.endsWith("（AI生成）"));
        assertTrue(answer.startsWith(partial));
        // The answer echoes the prompt inside 「」 and closes with a full stop, a newline and the
        // marker.
        assertTrue(answer, answer.contains("你说的是：「" + PROMPT + "」") && answer.endsWith("。\n（AI生成）"));
        assertEquals(View.VISIBLE, r.viewBinding.bottomBar.getVisibility());

        waitFor("record", () -> !records().isEmpty());
        CreationRecordInfo record = records().get(0);
        assertEquals(PROMPT, record.getSendData());
        assertEquals(answer, record.getResult());
        CreationListInfo info = CreationActivityTest.template("知乎文案");
        // Answering flags the template as having history and stores the prompt as its message
        // content.
        assertTrue(info.getHistory());
        assertEquals(PROMPT, info.getMessageContent());
        click(r.viewBinding.ivBack);
        // Once the answer is complete, back leaves without asking.
        assertNull(dialog(r, PublicDialog.class));
        assertTrue(r.isFinishing());
    }

    static void allFilesAccess(Activity a, int mode) {
        // Sets the all-files access app op for this app's uid and package; the test switches it
        // between errored and allowed.
        shadowOf(a.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, a.getApplicationInfo().uid, a.getPackageName(), mode);
    }

    @Test
    public void copySaveAndShareTheAnswer() throws Exception {
        CreationResultActivity r = answered();
        String answer = result(r);
        click(r.viewBinding.btnCopy);
        assertEquals("复制成功", toast());
        ClipboardManager clip = (ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(answer, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // as on a device, no all-files access at first: save asks, opens its settings, and saves once it is granted
        ShadowEnvironment.addExternalDir("sdcard"); // Robolectric has no storage volume by default
        // With MODE_ERRORED, save first asks through a dialog, and its 确定 must open the settings
        // screen for this permission.
        allFilesAccess(r, AppOpsManager.MODE_ERRORED);
        click(r.viewBinding.btnSave);
        clickText(dialog(r, PublicDialog.class), "确定");
        Intent settings = started(r);
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.getAction());
        allFilesAccess(r, AppOpsManager.MODE_ALLOWED);
        // Granting the op and delivering the settings result resumes the save. Its toast carries
        // the written path after the fixed prefix.
        shadowOf(r).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        String path = toast().replace("保存成功，路径为：", "");
        assertEquals(answer, new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        android.os.StrictMode.enableDeathOnFileUriExposure();
        click(r.viewBinding.btnExport);
        Intent chooser = started(r);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is read back through the content resolver and must hold exactly the
        // answer.
        try (InputStream in = r.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(answer, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void promptTheServerCensorRefusesShowsTheTipAndLeavesWithoutAnAnswer() throws InterruptedException {
        // The censor flag is enabled only during the login and restored in finally.
        server.setConfig("AITOOL_ENABLE_TEXTCENSOR", "true");
        try {
            login("u" + System.nanoTime() % 100000000, "pass1234");
        } finally {
            server.setConfig("AITOOL_ENABLE_TEXTCENSOR", "false");
        }
        CreationResultActivity r = open("请帮我生成一个知乎文案，问题为毒品的危害");
        // The refusal shows DialogTipAiFirst222. Confirming it closes the screen, and no record
        // may be stored.
        waitFor("DialogTipAiFirst222", () -> dialog(r, DialogTipAiFirst222.class) != null);
        clickText(dialog(r, DialogTipAiFirst222.class), "确定");
        assertTrue(r.isFinishing());
        assertTrue(records().isEmpty());
    }

    @Test
    public void tooLongPromptFailsWithTheServerReasonAndLeaves() throws InterruptedException {
        login("u" + System.nanoTime() % 100000000, "pass1234");
        // 2000 repeated characters make the prompt too long. The failure toast carries the reason
        // after 生成失败, and the screen finishes.
        CreationResultActivity r = open("请帮我生成一个知乎文案，问题为" + "早".repeat(2000));
        waitFor("failure", r::isFinishing);
        assertEquals("生成失败,输入的文字过长，请删减后再发送", toast());
        assertTrue(records().isEmpty());
    }
}
