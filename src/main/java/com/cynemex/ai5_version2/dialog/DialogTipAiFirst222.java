/*
 * Single-button dialog labelled 确定; setListener registers through set with a null second argument,
 * unlike DialogCancel's string value.
 */
package com.cynemex.ai5_version2.dialog;

import com.cynemex.ai5_version2.entity.IDialogCallBack;

/** The request was refused by the content check. */
public class DialogTipAiFirst222 extends BaseDialog {

    public static DialogTipAiFirst222 newInstance() {
        return new DialogTipAiFirst222();
    }

    public void setListener(IDialogCallBack listener) {
        set(listener, null);
    }

    @Override
    String[] texts() {
        return new String[]{"温馨提示", "内容不合规，无法生成，请修改后重试", null, "确定"};
    }
}
