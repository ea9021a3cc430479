/*
 * Shows a web page in a WebView under a title bar and turns JavaScript alerts from the page into
 * an account logoff flow. start passes the title and url as intent extras. onCreate reads them,
 * configures the WebView settings and loads the url, and the title bar later switches to the
 * page's own title. Links with wallet, mail or phone schemes open in outside apps, while other
 * links reload in the same view with a Referer header set to the base url. An alert reading
 * exactly 注销成功 counts as a finished logoff and any other text as a failure, and
 * KyzhLib.logofflistener decides who is told.
 */
package com.tellerel.sdk2.pager.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.init.KyzhSdk;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.log.LogU;
import com.tellerel.sdk2.weight.TitleView;

import java.util.HashMap;

public class BrowserActivity extends KyzhBaseActivity {

    /**
     * The extra keys must match the getStringExtra calls in onCreate.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Holds the page to load; on Lollipop and newer each intercepted navigation overwrites it.
     */
    private String url;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_browser"));
        final TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        titleView.setTitle(title, CPResourceUtil.getColorId("kyzh_font_33"), true,false);
        webView = findViewById(CPResourceUtil.getId("webview"));
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (message == null) {
                    result.cancel();
                    return true;
                }
                if (TextUtils.equals(message, "注销成功")) {
                    logoff(null);
                } else {
                    logoff(message);
                }
                result.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogU.getInstance("Kyzh").d(title);
                titleView.setTitle(title, CPResourceUtil.getColorId("kyzh_font_33"), true,false);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load. On Lollipop and newer, mixed content is
                // also set to never allow for the rest of this view's life.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl().toString();
                }

                try {
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") ||
                            url.startsWith("alipay://") || url.startsWith("mailto:") ||
                            url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // Other links are loaded by hand so that the Referer header carries the base url.
                // Returning true stops the WebView's own navigation, which would otherwise load
                // the link a second time.
                HashMap<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", HttpUrl.Baseurl);
                view.loadUrl(url, extraHeaders);
                return true;
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Steps back through the page history before closing the screen.
        if (webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
        } else {
            finish();
        }
    }

    /**
     * A null or empty msg means the logoff succeeded. Without logofflistener, success clears data,
     * finishes this activity and those below it in the task, and exits the process, while a
     * failure message is only toasted. With the listener set, success clears data, notifies it and
     * finishes every activity in KyzhSdk.activitys, and a failure message goes to its error
     * method.
     */
    private void logoff(String msg) {
        if (KyzhLib.logofflistener == null) {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showL(BrowserActivity.this, msg);
            } else {
                KyzhLib.cleanData();
                finishAffinity();
                System.exit(0);
            }
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            KyzhLib.cleanData();
            KyzhLib.logofflistener.success();
            for (int i = 0; i < KyzhSdk.activitys.size(); i++) {
                KyzhSdk.activitys.get(i).finish();
            }
        } else {
            KyzhLib.logofflistener.error(msg);
        }
    }
}
