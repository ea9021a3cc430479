package com.tellerel.sdk2.ui.usercenter.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.beans.Service;
import com.tellerel.sdk2.listener.ServiceListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.weight.InfoView;
import com.tellerel.sdk2.weight.TitleView;

import com.tellerel.sdk2.api.ApiClient;

/**
 * About screen. It shows fixed row titles right away and fills the contact details once
 * ApiClient.getService answers.
 */
public class KyzhAboutActivity extends KyzhBaseActivity {
    public static void start(Context context){
        Intent intent = new Intent(context,KyzhAboutActivity.class);
        context.startActivity(intent);
    }
    /**
     * Opens url with an implicit VIEW intent. If no installed app handles the parsed Uri,
     * startActivity throws ActivityNotFoundException.
     */
    public void openUrl(String url){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_about"));
        TitleView titleView = (TitleView) findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText(getResources().getString(CPResourceUtil.getStringId("about")));
        // Rows 1 and 2 (WeChat, website) hold a link in their view tag and open it on click. Rows
        // 3 to 5 only display text.
        final InfoView infoView1 = (InfoView) findViewById(CPResourceUtil.getId("weixin"));
        final InfoView infoView2 = (InfoView) findViewById(CPResourceUtil.getId("website"));
        final InfoView infoView3 = (InfoView) findViewById(CPResourceUtil.getId("infoPhone"));
        final InfoView infoView4 = (InfoView) findViewById(CPResourceUtil.getId("infoEmail"));
        final InfoView infoView5 = (InfoView) findViewById(CPResourceUtil.getId("infoAddress"));
        final TextView tvBq = (TextView) findViewById(CPResourceUtil.getId("tvBq"));
        final ImageView ivIco = (ImageView) findViewById(CPResourceUtil.getId("iv1"));
//微信公众号
        infoView1.setTitle(getResources().getString(CPResourceUtil.getStringId("wechat")));
        infoView1.setEdit(">");
        // A blank or whitespace-only tag counts as not configured, because the tag is trimmed
        // before the emptiness check.
        infoView1.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the tag is only set once the service info has loaded
                Object tag = infoView1.getTag();
                if(tag == null || TextUtils.isEmpty(tag.toString().trim())){
                    ToastUtils.showL(KyzhAboutActivity.this,"未配置");
                }else {
                    openUrl(tag.toString().trim());
                }
            }
        });
//官方网站
        infoView2.setTitle(getResources().getString(CPResourceUtil.getStringId("officaial")));
        infoView2.setEdit(">");
        infoView2.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = infoView2.getTag();
                if(tag == null || TextUtils.isEmpty(tag.toString().trim())){
                    ToastUtils.showL(KyzhAboutActivity.this,"未配置");
                }else {
                    openUrl(tag.toString().trim());
                }
            }
        });
//网服电话
        infoView3.setTitle(getResources().getString(CPResourceUtil.getStringId("service_tel")));
//邮箱
        infoView4.setTitle(getResources().getString(CPResourceUtil.getStringId("email")));
//地址
        infoView5.setTitle(getResources().getString(CPResourceUtil.getStringId("address")));
        infoView5.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        infoView4.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        infoView3.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        infoView2.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        infoView1.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        // Until this callback runs, the info rows stay empty and tapping either link row shows the
        // "未配置" toast.
        ApiClient.getService(KyzhAboutActivity.this, new ServiceListener() {
            @Override
            public void getService(Service service) {
                infoView3.setInfo(service.phone);
                infoView4.setInfo(service.email);
                infoView5.setInfo(service.add);
                // These values go into tags rather than onto the screen. The click listeners above
                // read them back.
                infoView2.setTag(service.url);
                infoView1.setTag(service.weixin);
                // Java string concatenation turns a null part into the text "null". For example, a
                // missing banquan2 shows as "©…\nnull".
                tvBq.setText(service.banquan1+"\n"+service.banquan2);
                ImageUtils.loadImage(KyzhAboutActivity.this,service.logo_s,ivIco);
            }
        });
    }
}
