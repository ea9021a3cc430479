/*
 * Shows one news entry: its title, time and HTML body. launch puts the entry id in the intent;
 * onCreate reads it back and passes it to ApiClient.fetchNewsDetail. The callback fills the two
 * text views, Base64-decodes the body and hands the resulting HTML to loadContent, which
 * configures the WebView and renders the string directly rather than loading a URL.
 */
package com.tellerel.sdk2.ui.usercenter.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.beans.NewsListItem.News;
import com.tellerel.sdk2.listener.NewListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.weight.TitleView;

import com.tellerel.sdk2.api.ApiClient;

/**
 * @explain 官网动态详情界面
 */

public class KyzhNewsDetailActivity extends KyzhBaseActivity {



    public static void launch(Context context, String id) {
        Intent intent = new Intent(context, KyzhNewsDetailActivity.class);
        // The key "id" must match the one onCreate reads back.
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    private WebView webView ;
    private TextView titleText;
    private TextView timeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_newsdetail"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText(getResources().getString(CPResourceUtil.getStringId("news")));
        titleText = findViewById(CPResourceUtil.getId("tv1"));
        timeText = findViewById(CPResourceUtil.getId("tv2"));
        webView = findViewById(CPResourceUtil.getId("webview"));
        String id = getIntent().getStringExtra("id");
        ApiClient.fetchNewsDetail(this, id, new NewListener() {
            @Override
            public void getNew(News news) {
                titleText.setText(news.title);
                timeText.setText(news.time);
                // The body arrives as Base64 text and is turned back into bytes here;
                // Base64.decode throws IllegalArgumentException on malformed input.
                byte[] decode = Base64.decode(news.content, Base64.NO_WRAP);
                // The String constructor with no charset uses the platform default, which is UTF-8
                // on Android, matching the utf-8 encoding passed to the WebView.
                loadContent(new String(decode));
            }
        });
    }

    private void loadContent(String data) {
        // The settings are applied before loadDataWithBaseURL so they take effect for this page.
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);// 开启js
        ws.setAllowFileAccess(true);// 设置可以访问文件
        ws.setBuiltInZoomControls(false);// 不使用内置缩放控件
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置不使用缓存
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        Log.e("TAG", "initBrowser: "+ data );
        // With a null base URL and the text/html type, the decoded string itself becomes the page
        // content.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }
}
