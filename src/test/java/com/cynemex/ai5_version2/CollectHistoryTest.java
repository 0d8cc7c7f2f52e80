/*
 * Exercises the collect and history screens against the app's local database. The tests seed rows
 * through suspend DAO calls and reach each screen by tapping a MainActivity button. They then
 * check what the screen's RecyclerView lists. open logs a fresh account in first, because a
 * logged-out tap only leads to LoginActivity, as the first test asserts. db runs each Kotlin
 * suspend DAO method from Java inside runBlocking, so every seed or check has finished before the
 * next step starts.
 */
package com.cynemex.ai5_version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynemex.ai5_version2.database.AppDatabase;
import com.cynemex.ai5_version2.database.DatabaseSingle;
import com.cynemex.ai5_version2.database.entity.CreationListInfo;
import com.cynemex.ai5_version2.database.entity.CreationRecordInfo;
import com.cynemex.ai5_version2.ui.CollectActivity;
import com.cynemex.ai5_version2.ui.HistoryRecordActivity;
import com.cynemex.ai5_version2.ui.LoginActivity;
import com.cynemex.ai5_version2.ui.MainActivity;
import com.xinkaizhida.qianbizhinecz.R;

import org.junit.Test;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

public class CollectHistoryTest extends AppTest {

    @Test
    public void loggedOutCollectAndHistoryAskForLogin() {
        // No login happens here, so both buttons are expected to route to LoginActivity rather
        // than to their own screens.
        MainActivity a = start(MainActivity.class);
        click(a.viewBinding.btnCollect);
        MainActivityTest.opened(a, LoginActivity.class);
        click(a.viewBinding.btnHistory);
        MainActivityTest.opened(a, LoginActivity.class);
    }

    @Test
    public void collectListsTheCollectedTemplates() throws Exception {
        List<CreationListInfo> all = db(c -> DatabaseSingle.getInstance().getDb().creationListInfoDao().getAll(c));
        // Indexes 1 and 4 require at least five seeded templates. The collect time doubles as the
        // sort key, giving template 4 the later time.
        for (int k : new int[]{1, 4}) {
            CreationListInfo info = all.get(k);
            info.setCollect(true);
            info.setCollectTime(k);
            db(c -> DatabaseSingle.getInstance().getDb().creationListInfoDao().update(info, c));
        }
        CollectActivity collect = open(CollectActivity.class, a -> a.viewBinding.btnCollect);
        RecyclerView rv = collect.viewBinding.recyclerView;
        // The adapter fills asynchronously, so its count is polled rather than read at once.
        waitFor("collected listed", () -> rv.getAdapter().getItemCount() == 2);
        // Template 4, collected with time 4, is expected above template 1, collected with time 1,
        // so the list runs newest-collected first.
        assertEquals(all.get(4).getTitle(), MainActivityTest.row(rv, 0).getText().toString());
        assertEquals(all.get(1).getTitle(), MainActivityTest.row(rv, 1).getText().toString());
        assertEquals(View.GONE, collect.viewBinding.tvEmpty.getVisibility());
    }

    @Test
    public void historyListsRecordsAndTitleBarDeleteEmptiesThem() throws Exception {
        AppDatabase d = DatabaseSingle.getInstance().getDb();
        // The two records differ in the value 1000 versus 2000. The test expects the one built
        // with 2000 at row 0.
        db(c -> d.creationRecordInfoDao().insert(new CreationRecordInfo(1, "自媒体写作", "题目", "第一篇（AI生成）", 1000, "", 0), c));
        db(c -> d.creationRecordInfoDao().insert(new CreationRecordInfo(2, "知乎文案", "问题", "第二篇（AI生成）", 2000, "", 0), c));
        HistoryRecordActivity history = open(HistoryRecordActivity.class, a -> a.viewBinding.btnHistory);
        RecyclerView rv = history.viewBinding.recyclerView;
        waitFor("records listed", () -> rv.getAdapter().getItemCount() == 2);
        assertEquals("知乎文案", MainActivityTest.row(rv, 0).getText().toString());
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("第二篇（AI生成）", ((TextView) first.findViewById(R.id.tvResult)).getText().toString());

        // The title bar's right icon clears every record. Both the adapter and the database must
        // end up empty.
        click(history.findViewById(R.id.imgClickRight));
        waitFor("records deleted", () -> rv.getAdapter().getItemCount() == 0);
        // The explicit type argument is needed because a call used as a receiver gives Java no
        // target type from which to infer R.
        assertTrue(CollectHistoryTest.<List<CreationRecordInfo>>db(c -> d.creationRecordInfoDao().getAll(c)).isEmpty());
        assertEquals(View.VISIBLE, history.viewBinding.tvEmpty.getVisibility());
        assertEquals("暂无记录", history.viewBinding.tvEmpty.getText().toString());
    }

    /** Logs in, taps the title-bar button of MainActivity and starts the screen it opened. */
    private static <T extends android.app.Activity> T open(Class<T> cls, java.util.function.Function<MainActivity, View> button) {
        // The remainder keeps at most eight digits. For example, nanoTime 123456789012 gives the
        // name c56789012, so each call uses a different account.
        login("c" + System.nanoTime() % 100000000, "abc123");
        MainActivity a = start(MainActivity.class);
        click(button.apply(a));
        Intent in = MainActivityTest.opened(a, cls);
        return start(cls, in);
    }

    /** Runs one suspend DAO call of the app to its end. */
    @SuppressWarnings("unchecked")
    private static <R> R db(Function1<Continuation<? super R>, Object> call) throws InterruptedException {
        // A Kotlin suspend function compiles to a method whose last argument is a Continuation.
        // The coroutine's own continuation is passed in, and runBlocking blocks this thread until
        // the call resumes with its value, which is then cast back to R.
        return (R) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> call.invoke((Continuation<? super R>) c));
    }
}
