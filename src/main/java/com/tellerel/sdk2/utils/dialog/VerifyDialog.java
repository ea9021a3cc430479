package com.tellerel.sdk2.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.StyleUtil;

/**
 * A dialog that cannot be cancelled, with one button; tv3 is the only way to close it and
 * continue.
 */
public class VerifyDialog {


    public static AlertDialog dialog;

    public static void showPactDialog(Context context, final EmptyListener empty) {

        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_verify"), null);
        TextView tv3 = (TextView) view.findViewById(CPResourceUtil.getId("tv3"));
        final AlertDialog shown = dialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhPactDialog"))
                .setCancelable(false)
                .setView(view)
                .create();
        StyleUtil.setTextStyle(tv3);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this button's own dialog, even when a newer one is shown, and clears the
                // field before the listener runs, so if the listener calls showPactDialog again,
                // the new dialog is left untouched.
                dismissDialog(shown);
                empty.notice();
            }
        });
        dialog.show();
    }

    private static void dismissDialog(AlertDialog shown) {
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
            if (dialog == shown) {
                dialog = null;
            }
        }
    }
}
