// Stand-in for the LoadingDialog library (not served by any registry here): a platform Dialog
// holding a spinning ProgressBar and a TextView with the loading text.
package com.xiasuhuei321.loadingdialog.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog {

    private final Dialog dialog;
    private final TextView textView;

    public LoadingDialog(Context context) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView);

        dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /** Changes the text; works while the dialog is showing too. */
    public void setLoadingText(String text) {
        textView.setText(text);
    }

    /** true (the default): the back key does not close the dialog. */
    public void setInterceptBack(boolean interceptBack) {
        dialog.setCancelable(!interceptBack);
    }

    public void show() {
        dialog.show();
    }

    /** Dismisses the dialog; does nothing when it was never shown or is already closed. */
    public void close() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
