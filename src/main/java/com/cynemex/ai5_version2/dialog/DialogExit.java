/*
 * Exit confirmation with 取消 and 退出 labels; setCallBack registers through set with null as the
 * second argument, where DialogCancel passes a string.
 */
package com.cynemex.ai5_version2.dialog;

import com.cynemex.ai5_version2.entity.IDialogCallBack;

public class DialogExit extends BaseDialog {

    public static DialogExit newInstance() {
        return new DialogExit();
    }

    public void setCallBack(IDialogCallBack callBack) {
        set(callBack, null);
    }

    @Override
    String[] texts() {
        return new String[]{"退出", "确定退出应用吗？", "取消", "退出"};
    }
}
