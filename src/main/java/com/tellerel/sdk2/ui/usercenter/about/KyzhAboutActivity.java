/*
 * Builds the about screen: it titles and colors five InfoView rows, then asks ApiClient.getService
 * for a Service and fills the rows, the footer text and the logo from it when the callback runs.
 * The phone, email and address rows show their values as info text. The website and WeChat rows
 * keep their values only as view tags, which their click listeners read and pass to openUrl. Until
 * the callback has run, those tags are unset, so a tap shows a toast instead of opening anything.
 */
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

public class KyzhAboutActivity extends KyzhBaseActivity {
    /**
     * Opens the screen with an explicit intent carrying no extras, so everything it shows comes
     * from the service request made in onCreate.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,KyzhAboutActivity.class);
        context.startActivity(intent);
    }
    /**
     * Hands the string to whichever app handles ACTION_VIEW for the parsed URI; both callers pass
     * only trimmed, non-empty tag text.
     */
    public void openUrl(String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, view, string and color ids are looked up by name through CPResourceUtil at
        // runtime, so each name string here must match a resource name exactly.
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_about"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText(getResources().getString(CPResourceUtil.getStringId("about")));
        final InfoView wechatView = findViewById(CPResourceUtil.getId("weixin"));
        final InfoView websiteView = findViewById(CPResourceUtil.getId("website"));
        final InfoView phoneView = findViewById(CPResourceUtil.getId("infoPhone"));
        final InfoView emailView = findViewById(CPResourceUtil.getId("infoEmail"));
        final InfoView addressView = findViewById(CPResourceUtil.getId("infoAddress"));
        final TextView tvBq = findViewById(CPResourceUtil.getId("tvBq"));
        final ImageView ivIco = findViewById(CPResourceUtil.getId("iv1"));
//微信公众号
        wechatView.setTitle(getResources().getString(CPResourceUtil.getStringId("wechat")));
        // The edit slot shows a fixed chevron as the tap target; the value it opens lives in the
        // view tag set by the service callback below.
        wechatView.setEdit(">");
        wechatView.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the tag is only set once the service info has loaded
                Object tag = wechatView.getTag();
                // A tag holding only spaces trims to empty and gets the toast, while a value with
                // surrounding spaces is trimmed before it is opened.
                if(tag == null || TextUtils.isEmpty(tag.toString().trim())){
                    ToastUtils.showL(KyzhAboutActivity.this,"未配置");
                }else {
                    openUrl(tag.toString().trim());
                }
            }
        });
//官方网站
        websiteView.setTitle(getResources().getString(CPResourceUtil.getStringId("officaial")));
        websiteView.setEdit(">");
        websiteView.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = websiteView.getTag();
                if(tag == null || TextUtils.isEmpty(tag.toString().trim())){
                    ToastUtils.showL(KyzhAboutActivity.this,"未配置");
                }else {
                    openUrl(tag.toString().trim());
                }
            }
        });
//网服电话
        phoneView.setTitle(getResources().getString(CPResourceUtil.getStringId("service_tel")));
//邮箱
        emailView.setTitle(getResources().getString(CPResourceUtil.getStringId("email")));
//地址
        addressView.setTitle(getResources().getString(CPResourceUtil.getStringId("address")));
        // All five rows get the same color, looked up by name once per row.
        addressView.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        emailView.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        phoneView.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        websiteView.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        wechatView.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        // The views were captured as final locals so this anonymous listener can fill them
        // whenever the response arrives.
        ApiClient.getService(KyzhAboutActivity.this, new ServiceListener() {
            @Override
            public void getService(Service service) {
                phoneView.setInfo(service.phone);
                emailView.setInfo(service.email);
                addressView.setInfo(service.add);
                // Website and WeChat values go into tags, not visible text, which is exactly what
                // the two click listeners above check.
                websiteView.setTag(service.url);
                wechatView.setTag(service.weixin);
                // Joins banquan1 and banquan2 with a newline, so the footer shows them on two
                // lines.
                tvBq.setText(service.banquan1+"\n"+service.banquan2);
                ImageUtils.loadImage(KyzhAboutActivity.this,service.logo_s,ivIco);
            }
        });
    }
}
