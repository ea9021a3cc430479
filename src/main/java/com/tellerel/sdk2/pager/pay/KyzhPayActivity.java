/*
 * Runs a payment in a WebView and reports the outcome to the host app's pay listener. start packs
 * the order fields into the intent; onCreate binds the views and calls initData, which builds a
 * signed h5pay URL from those extras plus the stored uid and APPID, loads it through
 * webviewConfig, and fetches the user's balances. The page reports back through JavaScript alerts:
 * the success message sets payState and finishes the activity, and a message containing "order"
 * stores the order id. onDestroy then calls the listener's success with that order, or error.
 */
package com.tellerel.sdk2.pager.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.beans.PayUserInfoBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.PayListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.net.request.pay.PayRequest;
import com.tellerel.sdk2.pager.weal.KyzhWealActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.log.LogU;
import com.tellerel.sdk2.weight.CircleImageView;
import com.tellerel.sdk2.weight.TitleView;

import java.util.HashMap;

public class KyzhPayActivity extends KyzhBaseActivity {
    private TextView tvPayHistory,tvBb,tvPtb,tvPayAmount;
    private CircleImageView ivHead;
    private WebView webView;
    /**
     * url first holds the payment page address and is then overwritten with each navigation target
     * in shouldOverrideUrlLoading; order stays empty unless the page sends an order alert.
     */
    private String url="",order="";
    /**
     * Set only by the success alert and read once in onDestroy; any other way of closing reports
     * failure.
     */
    private boolean payState=false;

    /**
     * Every value travels as a String extra; server and money are also part of the request
     * signature.
     */
    public static void start(Context context, String orderid, String server, String money,  String extinfo, String charid){
        Intent intent=new Intent(context,KyzhPayActivity.class);
        intent.putExtra("orderid",orderid);
        intent.putExtra("server",server);
        intent.putExtra("money",money);
        intent.putExtra("extinfo",extinfo);
        intent.putExtra("charid",charid);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_pay"));
        TitleView titleView=findViewById(CPResourceUtil.getId("titleView"));
        titleView.setTitle("充值中心",CPResourceUtil.getColorId("kyzh_white"),true,true);
        tvPayHistory=findViewById(CPResourceUtil.getId("tvPayHistory"));
        ivHead=findViewById(CPResourceUtil.getId("ivHead"));
        tvBb=findViewById(CPResourceUtil.getId("tvBb"));
        tvPtb=findViewById(CPResourceUtil.getId("tvPtb"));
        webView=findViewById(CPResourceUtil.getId("webView"));
        
        // 安全地获取tvPayAmount，如果不存在则设为null
        try {
            tvPayAmount = findViewById(CPResourceUtil.getId("tvPayAmount"));
        } catch (Exception e) {
            tvPayAmount = null;
            LogU.getInstance("KyzhPayActivity").d("tvPayAmount控件不存在，将使用标题显示支付金额");
        }
        tvPayHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KyzhWealActivity.startNav(KyzhPayActivity.this,new Nav.NavBuilder("充值记录","8").build());
            }
        });
        try {
            // The app icon is shown as a placeholder until the user's face image loads; if the
            // package lookup fails the head view is hidden.
            ivHead.setImageDrawable(getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.loadIcon(getPackageManager()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ivHead.setVisibility(View.GONE);
        }
        initData();
    }

    private void initData(){
        String orderid=getIntent().getStringExtra("orderid");
        String server=getIntent().getStringExtra("server");
        String money=getIntent().getStringExtra("money");
        String extinfo=getIntent().getStringExtra("extinfo");
        String charid=getIntent().getStringExtra("charid");

        // 处理金额显示
        String displayMoney = money != null ? money : "0";
        LogU.getInstance("KyzhPayActivity").d("支付金额: " + displayMoney);
        
        // 尝试显示支付金额
        if (tvPayAmount != null) {
            tvPayAmount.setText("支付金额: ¥" + displayMoney);
        } else {
            // 如果找不到支付金额TextView，尝试在标题中显示
            TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
            if (titleView != null) {
                titleView.setTitle("充值中心 (¥" + displayMoney + ")",CPResourceUtil.getColorId("kyzh_white"),true,true);
            }
        }

        // The sign is the md5 of uid, APPID, server and money joined with no separator, e.g. uid
        // "12", APPID "3", server "s1", money "6" hash "123s16"; this needs a selected account in
        // KyzhSpDatas.
        String sign= RequestUtils.md5(KyzhSpDatas.selectItem.getUid()+KyzhSpDatas.APPID+server+money);
        // Order id, server, character id, extinfo and amount are URL-encoded; uid, APPID and sign
        // go in as they are.
        url=HttpUrl.Baseurl+"?ct=h5pay&uid="+KyzhSpDatas.selectItem.getUid()+"&appid="+KyzhSpDatas.APPID+"&cporderid="+Uri.encode(orderid)+"&serverid="+Uri.encode(server)+"&charid="+Uri.encode(charid)+"&extinfo="+Uri.encode(extinfo)+"&amount="+Uri.encode(money)+"&sign="+sign+"&paycanal="+"android&sdk="+"2.0";
        // Must run after url is built, since webviewConfig loads url straight away.
        webviewConfig();
        PayRequest.payUserInfo(new RequestListener<PayUserInfoBean.Data>() {
            @Override
            public void onSuccess(PayUserInfoBean.Data data) {
                // Missing bind or coin values are shown as "0" rather than left blank.
                String bindMoney = data.getBind() != null ? data.getBind() : "0";
                String balance = data.getCoin() != null ? data.getCoin() : "0";
                tvBb.setText(bindMoney);
                tvPtb.setText(balance);
                ImageUtils.loadImage(KyzhPayActivity.this,data.getFace(),ivHead);
                LogU.getInstance("KyzhPayActivity").d("用户绑定金额: " + bindMoney + ", 金币: " + balance);
            }

            @Override
            public void error(String error) {
                LogU.getInstance("KyzhPayActivity").e("获取用户支付信息失败: " + error);
                ToastUtils.showL(KyzhPayActivity.this, error);
                // 设置默认值
                tvBb.setText("0");
                tvPtb.setText("0");
            }
        });
    }

    private void webviewConfig(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBuiltInZoomControls(true);//支持缩放
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
        // Each alert is cancelled at once so no dialog appears, and messages are acted on only
        // when the alerting page has the same host and scheme as Baseurl.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                if (message == null) return true;
                if (!isPayPage(url)) return true;

                // payState must be set before finish so onDestroy reports success.
                if (TextUtils.equals(message,"支付成功")) {
                    payState=true;
                    finish();
                }else if (message.contains("order")){
                    order=message.substring(5);
                    return true;
                }
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler webkitSslErrorHandler, SslError sslError) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    WebSettings webSettings = webView.getSettings();
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

                }
                webkitSslErrorHandler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below API 21 url is not refreshed here, so the checks below use its previous
                // value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl().toString();
                }
                try {
                    // Links with these schemes are handed to the system with ACTION_VIEW; if
                    // starting that activity throws, false lets the WebView handle the link
                    // itself.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")
                            || url.startsWith("alipay://")|| url.startsWith("mailto:") || url.startsWith("tel:")) {
                        Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // All other links are loaded in this view with Baseurl sent as the Referer header.
                HashMap<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", HttpUrl.Baseurl);
                view.loadUrl(url,extraHeaders);
                return true;
            }


        });
    }

    private static boolean isPayPage(String pageUrl) {
        if (pageUrl == null) return false;
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(HttpUrl.Baseurl);
        return page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme());
    }

    /**
     * Back steps through the page history first and closes the activity only when there is none.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()){
            webView.goBack();
        }else {
            finish();
        }
    }

    /**
     * Runs once per destruction: success with the stored order, which may be empty, if the success
     * alert arrived, otherwise error; nothing is sent when no listener is registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayListener payListener=KyzhLib.getPayListener();
        if (payListener!=null){
            if (payState){
                payListener.success(order);
            }else {
                payListener.error("支付失败");
            }
        }
    }
}
