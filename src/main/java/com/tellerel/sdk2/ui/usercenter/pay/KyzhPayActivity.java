/*
 * Hosts a web top-up page in a WebView and reports the outcome to the SDK's registered pay
 * listener. onCreate binds the views and shows the app icon, then loadWallet builds a signed page
 * URL from intent extras, calls setupWebView to load it, and fetches wallet balances
 * asynchronously. The page talks back through JavaScript alerts, which set paySuccess and orderId,
 * and onDestroy reads those two fields to call success or error. Navigations to a few external
 * schemes are handed to other apps, and every other navigation is reloaded in place with a Referer
 * header.
 */
package com.tellerel.sdk2.ui.usercenter.pay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tellerel.sdk2.config.AppConfig;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.beans.Wallet;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.PayListener;
import com.tellerel.sdk2.ui.usercenter.coupon.KyzhCouponActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.language.MultiLanguages;
import com.tellerel.sdk2.weight.CircleImageView;
import com.tellerel.sdk2.weight.TitleView;

import com.tellerel.sdk2.api.ApiClient;
import com.tellerel.sdk2.net.HttpUrl;

import com.tellerel.sdk2.http.ApiCall;
import com.tellerel.sdk2.http.ApiCallback;
import com.tellerel.sdk2.http.ApiResponse;

import java.util.HashMap;
import java.util.Locale;

public class KyzhPayActivity extends KyzhBaseActivity {
    /**
     * Shared between the alert handler, which writes paySuccess and orderId, and onDestroy, which
     * reads them to report the result.
     */
    public WebView webView;
    /**
     * Starts as the URL built in loadWallet and is overwritten with each intercepted navigation
     * URL.
     */
    public String payUrl = "";
    /**
     * Stays false unless the success alert arrives, so any other way of leaving reports an error.
     */
    public boolean paySuccess = false;
    public String orderId = "";

    public TextView payHistoryButton;
    public CircleImageView headImage;
    public TextView bindText;
    public TextView coinText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_pay"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText(getResources().getString(CPResourceUtil.getStringId("top_up")));
        payHistoryButton = findViewById(CPResourceUtil.getId("tvPayHistory"));
        headImage = findViewById(CPResourceUtil.getId("ivHead"));
        bindText = findViewById(CPResourceUtil.getId("tvBb"));
        coinText = findViewById(CPResourceUtil.getId("tvPtb"));
        webView = findViewById(CPResourceUtil.getId("webView"));
        payHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhPayHistoryActivity.start(KyzhPayActivity.this);
            }
        });
        // If the package lookup fails, the avatar view is hidden instead of left blank.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            headImage.setImageDrawable(packageInfo.applicationInfo.loadIcon(getPackageManager()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            headImage.setVisibility(View.GONE);
        }
        loadWallet();
    }

    public final void loadWallet() {
        String orderId = getIntent().getStringExtra("orderid");
        String serverId = getIntent().getStringExtra("server");
        String money = getIntent().getStringExtra("money");
        String extInfo = getIntent().getStringExtra("extinfo");
        String charId = getIntent().getStringExtra("charid");
        // MD5 over uid, app id, server id and amount joined with no separators, in that order;
        // changing the order or the exact amount string changes the signature.
        String sign = RequestUtils.md5(AppConfig.uid + KyzhSpDatas.APPID + serverId + money);
        // 0 only when the app language equals Locale.CHINA (zh_CN); any other locale, e.g. zh_TW,
        // gives 1.
        int language = Locale.CHINA.equals(MultiLanguages.getAppLanguage()) ? 0 : 1;

        // Intent extras are URL-encoded, while uid, app id and sign are inserted as they are.
        payUrl = HttpUrl.Baseurl + "?ct=h5pay&uid=" + AppConfig.uid + "&appid=" + KyzhSpDatas.APPID + "&cporderid="
                + Uri.encode(orderId) + "&serverid=" + Uri.encode(serverId)
                + "&charid=" + Uri.encode(charId)
                + "&extinfo=" + Uri.encode(extInfo)
                + "&amount=" + Uri.encode(money)
                + "&sign=" + sign
                + "&language=" + language
                + "&paycanal=android&sdk=2.0";

        // Must run after payUrl is assigned, because setupWebView loads payUrl straight away.
        setupWebView();
        ApiClient.getApi().getWallet(HttpUrl.payUserInfo, AppConfig.token, KyzhSpDatas.APPID).enqueue(new ApiCallback<Code<Wallet>>() {
            @Override
            public void onResponse(ApiCall<Code<Wallet>> call, ApiResponse<Code<Wallet>> response) {
                // A null body is ignored silently; code 1 fills the balance fields, and any other
                // code shows the server's message.
                if (response.body() == null) {
                    return;
                }
                Code<Wallet> wallets = response.body();
                if (wallets.code == 1) {
                    bindText.setText(wallets.data.bind);
                    coinText.setText(wallets.data.coin);
                    ImageUtils.loadImage(KyzhPayActivity.this, wallets.data.face, headImage);
                } else {
                    ToastUtils.showL(KyzhPayActivity.this, wallets.message);
                }
            }

            @Override
            public void onFailure(ApiCall<Code<Wallet>> call, Throwable throwable) {
                // Network or parse failure only shows a toast; the page itself still loads.
                ToastUtils.showL(KyzhPayActivity.this, "获取钱包余额失败");
            }
        });
    }

    public final void setupWebView() {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//支持js
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存内容
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(payUrl);

        webView.setWebChromeClient(new WebChromeClient() {
            //处理javascript中的alert
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling dismisses the alert so no native dialog is shown, and returning true
                // marks every alert as handled.
                result.cancel();
                if (message == null) {
                    return true;
                }
                if (TextUtils.equals(message, "支付成功")) {
                    //支付成功
                    paySuccess = true;
                    // Finishing triggers onDestroy, which then reports success to the listener.
                    finish();
                } else if (TextUtils.equals(message, "领取代金券")) {
                    //领取代金券
                    KyzhCouponActivity.start(KyzhPayActivity.this);
                } else if (message.contains("order")) {
                    //获取订单号
                    orderId = message.substring(5);
                } else {
                    return true;
                }
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On an SSL error, mixed content is set to never allowed on API 21+, and cancel
                // aborts the failing load.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Keeps payUrl equal to the URL being navigated to, so the checks below and
                    // the reload use it.
                    payUrl = request.getUrl().toString();
                }
                try {
                    // These schemes are opened by another app through ACTION_VIEW; if starting the
                    // activity throws, false lets the WebView handle the URL itself.
                    if (payUrl.startsWith("weixin://")
                            || payUrl.startsWith("alipays://")
                            || payUrl.startsWith("alipay://")
                            || payUrl.startsWith("mailto:")
                            || payUrl.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(payUrl));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // Other URLs are loaded manually with a Referer of the base URL, and returning
                // true stops the WebView's own load of the same URL.
                HashMap<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", HttpUrl.Baseurl);
                view.loadUrl(payUrl, extraHeaders);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history first and leaves the screen only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With no listener registered nothing is reported; on success orderId is "" if no order
        // alert was received.
        PayListener payListener = KyzhLib.getPayListener();
        if (payListener == null) {
            return;
        }
        if (paySuccess) {
            payListener.success(orderId);
        } else {
            payListener.error("支付失败");
        }
    }

}
