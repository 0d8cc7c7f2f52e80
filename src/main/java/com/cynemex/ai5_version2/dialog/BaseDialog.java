package com.cynemex.ai5_version2.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cynemex.ai5_version2.entity.IDialogCallBack;
import com.cynemex.ai5_version2.entity.IDialogCallBack2;
import com.xinkaizhida.qianbizhinecz.R;

/**
 * The dialogs of this package: a title, a text and 取消 / 确定 (one button when the cancel text is
 * null). Each closes itself after a tap and then hands on ok(result()) or cancel().
 */
abstract class BaseDialog extends DialogFragment {
    IDialogCallBack2 callBack;

    /** title, content, cancel button (null: none), confirm button */
    abstract String[] texts();

    String result(View root) {
        return "1";
    }

    /** ok gets the confirm result, and cancelValue on cancel when that is not null. */
    void set(IDialogCallBack ok, String cancelValue) {
        callBack = new IDialogCallBack2() {
            @Override
            public void ok(String value) {
                ok.ok(value);
            }

            @Override
            public void cancel() {
                if (cancelValue != null) ok.ok(cancelValue);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_public, container, false);
        String[] t = texts();
        ((TextView) root.findViewById(R.id.tvTitle)).setText(t[0]);
        ((TextView) root.findViewById(R.id.tvContent)).setText(t[1]);
        TextView cancel = root.findViewById(R.id.tvCancel);
        TextView confirm = root.findViewById(R.id.tvConfirm);
        if (t[2] == null) cancel.setVisibility(View.GONE);
        else cancel.setText(t[2]);
        confirm.setText(t[3]);
        confirm.setOnClickListener(v -> {
            String value = result(root);
            dismiss();
            if (callBack != null) callBack.ok(value);
        });
        cancel.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) callBack.cancel();
        });
        return root;
    }
}
