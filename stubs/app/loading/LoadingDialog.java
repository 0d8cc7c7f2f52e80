// Stand-in for the maker's loading library: a progress dialog with a text, built by LoadingDialog.Builder.
package loading;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentManager;

import com.mylhyl.circledialog.BaseCircleDialog;

public class LoadingDialog extends BaseCircleDialog {
    private float width = 0.5f;
    private boolean canceledOnTouchOutside;
    private String text = "";
    private int progressStyle;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(requireContext());
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(progressStyle == 1 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(requireContext()));
        TextView tv = new TextView(requireContext());
        tv.setText(text);
        layout.addView(tv);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        int w = (int) (getResources().getDisplayMetrics().widthPixels * width);
        dialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    public static class Builder {
        private final LoadingDialog dialog = new LoadingDialog();

        public Builder setWidth(float width) {
            dialog.width = width;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceled) {
            dialog.canceledOnTouchOutside = canceled;
            return this;
        }

        public Builder setText(String text) {
            dialog.text = text;
            return this;
        }

        public Builder setProgressStyle(int style) {
            dialog.progressStyle = style;
            return this;
        }

        public BaseCircleDialog show(FragmentManager fm) {
            dialog.show(fm, "LoadingDialog");
            return dialog;
        }
    }
}
