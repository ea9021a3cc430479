/*
 * Shows a single non-cancelable loading dialog with a message. The dialog is kept in a static
 * field so that dismissLoadingDialog can close it from any caller.
 */
package com.tellerel.sdk2.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tellerel.sdk2.utils.CPResourceUtil;

public class LoadDialog {

    public static AlertDialog dialog;

    public static void loadingStart(Context context, String msg) {
        View view = View.inflate(context.getApplicationContext(), CPResourceUtil.getLayoutId("kyzh_loading_view"), null);
        TextView tv = (TextView) view.findViewById(CPResourceUtil.getId("tv1"));
        tv.setText(msg);
        // A dialog that is still showing is closed first; either way, the field is then replaced
        // by the new dialog.
        if (dialog != null) {
            dismissLoadingDialog();
        }
        dialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhLoadingDialog"))
                .setView(view)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    public static void dismissLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
