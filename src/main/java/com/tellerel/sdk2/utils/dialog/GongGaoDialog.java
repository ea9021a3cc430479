/*
 * Shows a non-cancelable dialog that loads a web page from a URL and uses the page's title as its
 * heading, then calls the listener once the tv3 button is pressed. With an empty URL no dialog is
 * built and the listener runs at once. A checkbox, which can also be toggled by tapping its label,
 * makes that button store today's date through isTodayFirstStartApp; with action false, the same
 * method reports whether the stored date differs from today. The open dialog is kept in one static
 * field.
 */
package com.tellerel.sdk2.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.StyleUtil;
import com.tellerel.sdk2.utils.log.LogU;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GongGaoDialog {
    private static final String TAG = "GongGaoDialog";
    private static final LogU logU = LogU.getInstance(TAG);
    /**
     * Holds the dialog currently open; dismissDialog clears it only when that dialog is still
     * showing.
     */
    public static AlertDialog dialog = null;

    public static void loadingStart(final Context context, String url, final EmptyListener empty) {

        if (TextUtils.isEmpty(url)) {
            empty.notice();
            return;
        }

        // Inflated with the application context, while the dialog below is built with the caller's
        // context and style.
        View view = View.inflate(context.getApplicationContext(), CPResourceUtil.getLayoutId("kyzh_dialog_gonggao"), null);
        WebView web = (WebView) view.findViewById(CPResourceUtil.getId("web"));
        TextView tv3 = (TextView) view.findViewById(CPResourceUtil.getId("tv3"));
        // 设置标题
        TextView title = (TextView) view.findViewById(CPResourceUtil.getId("title"));
        final CheckBox cbTips = (CheckBox) view.findViewById(CPResourceUtil.getId("cbTips"));
        TextView tvTips = (TextView) view.findViewById(CPResourceUtil.getId("tvTips"));
        StyleUtil.setTextStyle(tv3);
        cbTips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the label text work as part of the checkbox by flipping its state.
                cbTips.setChecked(!cbTips.isChecked());
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is stored before dismissing and notifying, so it is already saved when
                // the listener runs.
                if (cbTips.isChecked()) {
                    isTodayFirstStartApp(context, true);
                }
                dismissDialog();
                empty.notice();
            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // A page with no title leaves the layout's own title text in place.
                if (!TextUtils.isEmpty(pageTitle)) {
                    title.setText(pageTitle);
                }
                logU.e("onReceivedTitle: " + pageTitle);
            }
        });
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);
        // Not cancelable, so back presses and outside touches don't close it; within this class
        // only tv3 dismisses it.
        dialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhPactDialog"))
                .setView(view)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    private static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * 返回是否是今天第一次启动app
     */
    public static boolean isTodayFirstStartApp(Context context, Boolean action) {
        // Formats today as yyyy-MM-dd in the default time zone and compares it by string equality
        // with the value stored under startAppTime, or with a fixed default when nothing is
        // stored. With action true, it stores today's date and returns true only when the two
        // differ, so a second call on the same day returns false. With action false, it only
        // reports whether they differ.
        try {
            SharedPreferences preferences = context.getSharedPreferences("KYZH_TODAY_FIRST_START_APP", Context.MODE_PRIVATE);
            String lastDate = preferences.getString("startAppTime", "2023-02-01");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = format.format(new Date());
            if (action) {//记录本次启动日期
                if (!TextUtils.isEmpty(currentDate) && !TextUtils.isEmpty(lastDate)) {
                    if (lastDate.equals(currentDate)) {
                        return false;
                    } else {
                        // commit writes synchronously, so the date is persisted before the method
                        // returns true.
                        preferences.edit().putString("startAppTime", currentDate).commit();
                        return true;
                    }
                }
                return false;
            } else {//查询本次日期是否在上次启动日期之内
                if (!TextUtils.isEmpty(currentDate) && !TextUtils.isEmpty(lastDate)) {
                    if (lastDate.equals(currentDate)) {
                        return false;
                    } else {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            // Any failure while reading preferences or formatting the date is treated as a new
            // day.
            return true;
        }
    }
}
