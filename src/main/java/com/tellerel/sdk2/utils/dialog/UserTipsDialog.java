/*
 * Shows a non-cancelable dialog that displays a web page from a URL and offers two buttons. tv3
 * records the flag through SPUtils.setSPFirstShow, notifies the listener and closes the dialog,
 * while tv2 ends the whole process. An empty URL skips the dialog and notifies the listener
 * straight away. A previous dialog still held in the static field is closed before the new one
 * replaces it.
 */
package com.tellerel.sdk2.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tellerel.sdk2.base.BaseDialog;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.SPUtils;
import com.tellerel.sdk2.utils.StyleUtil;

public class UserTipsDialog extends BaseDialog {

    public static AlertDialog dialog;


    public static void showPactDialog(final Activity activity, String url, final EmptyListener empty) {

        if (TextUtils.isEmpty(url)) {
            empty.notice();
            return;
        }


        View view = View.inflate(activity, CPResourceUtil.getLayoutId("kyzh_dialog_usertips"), null);
        WebView web = (WebView) view.findViewById(CPResourceUtil.getId("web"));
        TextView tv3 = (TextView) view.findViewById(CPResourceUtil.getId("tv3"));
        TextView tv2 = (TextView) view.findViewById(CPResourceUtil.getId("tv2"));

        StyleUtil.setTextStyle(tv3);

        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System.exit terminates the app process outright, so the listener is never
                // notified on this path.
                System.exit(0);
            }
        });
        // Closes an earlier dialog that is still showing before the field is overwritten.
        dismissDialog();
        dialog = new AlertDialog.Builder(activity, CPResourceUtil.getStyleId("kyzhPactDialog"))
                .setCancelable(false)
                .setView(view)
                .create();

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //什么时候记录有待商榷
                SPUtils.setSPFirstShow();
                // The listener runs before the dismiss, so the dialog is still showing while
                // notice executes.
                empty.notice();
                dismissDialog();
            }
        });
        dialog.show();
    }


    private static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


}
