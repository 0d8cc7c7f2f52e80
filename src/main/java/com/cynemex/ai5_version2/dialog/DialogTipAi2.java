/*
 * Single-button notice about sensitive content. Both setters register through set with a null
 * second argument. setOnConfirmListener adapts PublicDialog.OnConfirmListener by method reference,
 * so a listener of that type can be reused here.
 */
package com.cynemex.ai5_version2.dialog;

import com.cynemex.ai5_version2.entity.IDialogCallBack;

/** Content not allowed. */
public class DialogTipAi2 extends BaseDialog {

    public static DialogTipAi2 newInstance() {
        return new DialogTipAi2();
    }

    public void setCallBack(IDialogCallBack callBack) {
        set(callBack, null);
    }

    public void setOnConfirmListener(PublicDialog.OnConfirmListener listener) {
        set(listener::onConfirm, null);
    }

    @Override
    String[] texts() {
        return new String[]{"温馨提示", "内容包含敏感信息，请修改后重试", null, "确定"};
    }
}
