/*
 * Shows the URL of a Nav passed in the arguments inside a WebView with a title bar, and turns
 * certain page alerts into account-deletion results. onViewCreated sets up the WebView, starts
 * loading the URL and installs two clients: one maps alerts and titles, and the other routes
 * links. The url field holds the last requested address and is overwritten by each intercepted
 * navigation. logoff reports a deletion result either to KyzhLib.logofflistener or, when none is
 * set, by ending the app or showing a toast.
 */
package com.tellerel.sdk2.pager.weal.fragment.ball;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.init.KyzhSdk;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.weight.TitleView;

import java.util.HashMap;
import java.util.Map;

public class KyzhWebFragment extends BaseFragment {

    private WebView webView;
    private Nav nav;
    private String url;

    public static KyzhWebFragment newInstance(Nav nav) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("nav", nav);
        KyzhWebFragment fragment = new KyzhWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_activity_browser"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TitleView titleView = view.findViewById(CPResourceUtil.getId("titleView"));
        webView = view.findViewById(CPResourceUtil.getId("webview"));
        nav = (Nav) getArguments().getSerializable("nav");
        titleView.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When back is true, closing returns to the previous fragment on the back stack;
                // otherwise the hosting activity is finished.
                if (nav.getBack()){
                    getActivity().getSupportFragmentManager().popBackStack();
                }else{
                    getActivity().finish();
                }
            }
        });
        titleView.setTextColor(getResources().getColor(CPResourceUtil.getColorId("kyzh_font_33")));
        titleView.setText(nav.getName());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 是否允许执行js，默认为false
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        // Pages are always fetched from the network rather than from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        url = nav.getUrl();
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true after cancel marks the alert as handled, so the WebView shows no
                // dialog of its own.
                if (message == null) {
                    result.cancel();
                    return true;
                }
                // This exact text is the success signal and reaches logoff as null; any other text
                // with the same prefix is passed on as an error message.
                if (TextUtils.equals(message, "注销成功")) {
                    logoff(null);
                } else if (message.startsWith("注销")) {
                    logoff(message);
                } else {
                    ToastUtils.showL(getContext(), message);
                }
                result.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title replaces the Nav name set above once it arrives.
                titleView.setTitle(title,CPResourceUtil.getColorId("kyzh_font_33"),true,false);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On a certificate error, mixed content is disallowed for later loads and the
                // current load is cancelled rather than continued.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                handler.cancel();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Below API 21 the url field is not updated here, so the checks below use the
                    // last stored value.
                    url = request.getUrl().toString();
                }
                try {
                    // Payment, mail and phone schemes are handed to the system. If starting the
                    // intent throws, returning false lets the WebView handle the URL itself.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("alipay://")
                            || url.startsWith("mailto:") || url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;

                    }
                } catch (Exception e) {
                    return false;
                }
                // Any other URL is reloaded in this WebView with a Referer header set to the SDK
                // base URL, and returning true stops the default load.
                Map<String, String> map = new HashMap<>();
                map.put("Referer", HttpUrl.Baseurl);
                view.loadUrl(url, map);
                return true;
            }
        });
    }


    // A null/empty message means the account was deleted successfully.
    private void logoff(String msg) {
        // Without a host listener, success clears SDK data and ends the process, while a failure
        // only shows its message.
        if (KyzhLib.logofflistener == null) {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showL(getActivity(), msg);
            } else {
                KyzhLib.cleanData();
                getActivity().finishAffinity();
                System.exit(0);
            }
        } else {
            if (TextUtils.isEmpty(msg)) {
                KyzhLib.cleanData();
                KyzhLib.logofflistener.success();
                // With a listener, success also finishes each activity tracked in
                // KyzhSdk.activitys.
                for (int i = 0; i < KyzhSdk.activitys.size(); i++) {
                    KyzhSdk.activitys.get(i).finish();
                }
            } else {
                KyzhLib.logofflistener.error(msg);
            }
        }
    }
}
