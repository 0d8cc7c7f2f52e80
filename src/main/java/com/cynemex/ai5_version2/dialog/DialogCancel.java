/*
 * Builds the account-deletion prompt on top of BaseDialog. newInstance records the type in the
 * fragment arguments, and texts() and onCreateView read it back to choose the wording and the
 * input style. result() hands back whatever was typed into etInput, and the listener is registered
 * through set with the string cancel value.
 */
package com.cynemex.ai5_version2.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cynemex.ai5_version2.entity.IDialogCallBack;
import com.xinkaizhida.qianbizhinecz.R;

/** Account deletion: type 0 asks for the password, type 1 for the word 注销; "-1!@" on 取消. */
public class DialogCancel extends BaseDialog {

    /**
     * Keeping the type in the arguments bundle preserves it across fragment re-creation. A dialog
     * built with the plain constructor has no arguments, so requireArguments would throw.
     */
    public static DialogCancel newInstance(int type) {
        DialogCancel dialog = new DialogCancel();
        Bundle args = new Bundle();
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnResultListener(IDialogCallBack listener) {
        set(listener, "-1!@");
    }

    /**
     * Only type 0 means password mode; any other int, such as 1 or 7, gets the 注销 prompt.
     */
    private boolean asksPassword() {
        return requireArguments().getInt("type") == 0;
    }

    @Override
    String[] texts() {
        // Slots are title, message, left label and right label, the same four-slot layout every
        // dialog here returns.
        return new String[]{"注销账号", asksPassword() ? "请输入登录密码确认注销" : "请输入“注销”确认注销账号", "取消", "确定"};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super runs first so the shared layout, with etInput in it, exists before the field is
        // looked up and shown.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        EditText input = root.findViewById(R.id.etInput);
        input.setVisibility(View.VISIBLE);
        input.setHint(asksPassword() ? "请输入密码" : "注销");
        // The password variation masks the characters; the word prompt stays plain text so the
        // user sees what is typed.
        if (asksPassword()) input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return root;
    }

    @Override
    String result(View root) {
        // The raw text is returned untrimmed, and nothing here compares it with the password or
        // the word.
        return ((EditText) root.findViewById(R.id.etInput)).getText().toString();
    }
}
