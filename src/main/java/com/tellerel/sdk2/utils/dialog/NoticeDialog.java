package com.tellerel.sdk2.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.tellerel.sdk2.base.BaseDialog;
import com.tellerel.sdk2.listener.EmptyListener;

/**
 * Keeps a single static dialog, and dismissDialog clears it only while that dialog is
 * showing.
 */
public class NoticeDialog extends BaseDialog {

    public static AlertDialog dialog;

    private static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void showPactDialog(final Activity activity, String content, final EmptyListener listener) {
    }


}
