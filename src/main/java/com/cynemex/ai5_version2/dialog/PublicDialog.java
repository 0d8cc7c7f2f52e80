/*
 * Shared two-button dialog whose wording is chosen by an int type kept in the fragment arguments.
 * Three callback shapes are accepted: IDialogCallBack and OnConfirmListener go through set, while
 * the IDialogCallBack2 setters assign the callBack field directly.
 */
package com.cynemex.ai5_version2.dialog;

import android.os.Bundle;

import com.cynemex.ai5_version2.entity.IDialogCallBack;
import com.cynemex.ai5_version2.entity.IDialogCallBack2;

/** A question by type; every setter sets the one callback: "1" on 确定, "@#" / cancel() on 取消. */
public class PublicDialog extends BaseDialog {

    /**
     * It has one abstract method, so Kotlin callers such as ensureLogin can pass a lambda.
     */
    public interface OnConfirmListener {
        void onConfirm(String value);
    }

    public static PublicDialog newInstance(int type) {
        PublicDialog dialog = new PublicDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        set(listener::onConfirm, null);
    }

    public void setCallBack(IDialogCallBack callBack) {
        set(callBack, null);
    }

    /**
     * setCallback and setDialogCallBack perform the identical assignment.
     */
    public void setCallback(IDialogCallBack2 callBack) {
        this.callBack = callBack;
    }

    public void setDialogCallBack(IDialogCallBack2 callBack) {
        this.callBack = callBack;
    }

    public void setListener(IDialogCallBack listener) {
        set(listener, "@#");
    }

    @Override
    String[] texts() {
        String title = "温馨提示", content = "";
        // Unlisted types such as 8 or 10 keep the 温馨提示 title with empty content. For example, type
        // 5 gives 删除角色 with 确定删除该角色吗？.
        switch (requireArguments().getInt("type")) {
            case 3: content = "请先阅读并同意用户协议和隐私政策"; break;
            case 4: title = "注销账号"; content = "确认注销账号？注销后账号数据将被删除"; break;
            case 5: title = "删除角色"; content = "确定删除该角色吗？"; break;
            case 6: content = "正在生成中，确定退出吗？"; break;
            case 7: content = "请先登录"; break;
            case 9: content = "内容尚未保存，确定退出吗？"; break;
            case 12: title = "退出登录"; content = "确定退出登录吗？"; break;
            case 13: title = "权限申请"; content = "需要存储权限才能保存文件，去设置开启？"; break;
        }
        // Both labels are always filled here, unlike the single-button notices that put null in
        // the third slot.
        return new String[]{title, content, "取消", "确定"};
    }
}
