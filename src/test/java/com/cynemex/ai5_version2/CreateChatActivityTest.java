/*
 * Drives CreateChatActivity in both its modes through the role list kept by AppStateUtils. The
 * create test seeds that list and fills the form field by field to see each refusal in turn. It
 * then checks the saved role and its entry in MainActivity's chat tab. The edit test starts from
 * ChatAiActivity, whose title-bar popup opens the editor with the role preloaded. It checks that
 * saving rewrites both the list and the open chat's info, and that the delete item removes the
 * role after a confirmation dialog.
 */
package com.cynemex.ai5_version2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cynemex.ai5_version2.dialog.PublicDialog;
import com.cynemex.ai5_version2.entity.AiChatBean;
import com.cynemex.ai5_version2.entity.ModelInfo;
import com.cynemex.ai5_version2.ui.*;
import com.cynemex.ai5_version2.util.AppStateUtils;
import com.xinkaizhida.qianbizhinecz.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;
import java.util.List;

public class CreateChatActivityTest extends AppTest {

    /**
     * Reads the title text that each screen here shows under R.id.mTitle.
     */
    static String title(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.mTitle)).getText().toString();
    }

    /**
     * Derives the opening line and the introduction from the name. For example, 乙 gets 乙的开场白 and
     * 乙的介绍, which the edit test expects back in the form.
     */
    static AiChatBean role(int id, String name, String type) {
        AiChatBean b = new AiChatBean();
        b.id = id;
        b.name = name;
        b.content = name + "的开场白";
        b.essentialinformation = name + "的介绍";
        b.modelType = type;
        return b;
    }

    @Test
    public void createChecksGenderBackAndSavesToList() throws Exception {
        AppStateUtils.saveChatList(new LinkedList<>(List.of(role(1, "乙", "t1")))); // role 0 was deleted
        // Extra type 0 opens the screen for creating, as the 创建角色 title confirms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateChatActivity.class).putExtra("type", 0);
        CreateChatActivity create = start(CreateChatActivity.class, intent);
        assertEquals("创建角色", title(create));
        // The three refusals arrive in a fixed order: name, then introduction, then opening line.
        // Each setText must therefore follow the toast it answers.
        click(create.viewBinding.j);
        assertEquals("请输入名称", toast());
        create.viewBinding.b.setText("老船长");
        create.onBackPressed();
        // The dialog is added asynchronously, so the main looper is drained before looking it up.
        shadowOf(Looper.getMainLooper()).idle();
        PublicDialog ask = dialog(create, PublicDialog.class);
        // Leaving with unsaved text asks through a PublicDialog of type 9, and cancelling must
        // keep the screen open.
        assertEquals(9, ask.requireArguments().getInt("type"));
        clickText(ask, "取消");
        assertFalse(create.isFinishing());
        click(create.viewBinding.j);
        assertEquals("请输入详细介绍", toast());
        create.viewBinding.c.setText("你是一位老船长");
        click(create.viewBinding.j);
        assertEquals("请输入开场白", toast());
        create.viewBinding.d.setText("水手你好");
        click(create.viewBinding.h);
        assertEquals("男生", create.viewBinding.k.getText().toString());
        click(create.viewBinding.i);
        assertEquals("女生", create.viewBinding.k.getText().toString());
        // The last gender tap before saving is the one shown as 男生, which is stored as isMan 0.
        click(create.viewBinding.h);
        click(create.viewBinding.j);
        assertTrue(create.isFinishing());

        AiChatBean saved = AppStateUtils.getChatList().get(1);
        // With only id 1 left in the list, the new role gets id 2 and is appended at index 1.
        assertEquals(2, saved.id);
        // Joining the fields lets a single assertion show every mismatch at once.
        assertEquals("老船长|水手你好|你是一位老船长|0", saved.name + "|" + saved.content + "|" + saved.essentialinformation + "|" + saved.isMan);
        assertNotNull(findText(ChatTest.chatTab(start(MainActivity.class)).viewBinding.c, "老船长"));
    }

    @Test
    public void editFromChatPostsToChatAndDeleteRemoves() throws Exception {
        AppStateUtils.saveChatList(new LinkedList<>(List.of(role(0, "甲", "t0"), role(1, "乙", "t1"))));
        ModelInfo info = new ModelInfo("乙", "t1", "乙的开场白", "乙的介绍", 1, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatAiActivity.class).putExtra("EXTRA_DATA", info);
        ChatAiActivity chat = start(ChatAiActivity.class, intent);
        click(chat.findViewById(R.id.imgClickRight));
        click(chat.popupWindow.getContentView().findViewById(R.id.linEdit));
        // The popup's edit item starts the editor, so its intent is taken from the chat screen and
        // started by hand.
        CreateChatActivity edit = start(CreateChatActivity.class, started(chat));
        assertEquals("编辑角色", title(edit));
        assertEquals("乙|乙的介绍|乙的开场白|男生", edit.viewBinding.b.getText() + "|" + edit.viewBinding.c.getText() + "|"
                + edit.viewBinding.d.getText() + "|" + edit.viewBinding.k.getText());
        edit.viewBinding.b.setText("乙二");
        edit.viewBinding.c.setText("新的介绍");
        click(edit.viewBinding.j);
        assertTrue(edit.isFinishing());
        LinkedList<AiChatBean> list = AppStateUtils.getChatList();
        assertEquals("甲", list.get(0).name);
        // The model type t1 is not on the form, yet it must survive the edit, and 甲 must stay at
        // index 0.
        assertEquals("乙二|新的介绍|t1|0", list.get(1).name + "|" + list.get(1).essentialinformation + "|" + list.get(1).modelType + "|" + list.get(1).isMan);
        // The still-open chat screen is expected to see the new title and system text without
        // being restarted.
        assertEquals("乙二|新的介绍|t1", chat.getInfo().getTitle() + "|" + chat.getInfo().getSystem() + "|" + chat.getInfo().getModelType());

        click(chat.findViewById(R.id.imgClickRight));
        click(chat.popupWindow.getContentView().findViewById(R.id.linEdi2));
        PublicDialog ask = dialog(chat, PublicDialog.class);
        // Deleting asks through a PublicDialog of type 5. Confirming finishes the chat and leaves
        // only 甲 in the list.
        assertEquals(5, ask.requireArguments().getInt("type"));
        clickText(ask, "确定");
        assertTrue(chat.isFinishing());
        list = AppStateUtils.getChatList();
        assertEquals(1, list.size());
        assertEquals("甲", list.get(0).name);
    }
}
