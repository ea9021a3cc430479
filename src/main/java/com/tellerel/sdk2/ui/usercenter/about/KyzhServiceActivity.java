/*
 * Builds the customer-service screen: it titles and colors three InfoView rows, then requests a
 * Service from ApiClient.getService and, in the callback, loads two images and fills the rows.
 * Unlike the about screen, it treats the weixin value as an image source loaded into ivWeixin, not
 * as something to open.
 */
package com.tellerel.sdk2.ui.usercenter.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.beans.Service;
import com.tellerel.sdk2.listener.ServiceListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.weight.InfoView;
import com.tellerel.sdk2.weight.TitleView;

import com.tellerel.sdk2.api.ApiClient;

public class KyzhServiceActivity extends KyzhBaseActivity {
    public static void start(Context context){
        Intent intent = new Intent(context,KyzhServiceActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_service"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText(getResources().getString(CPResourceUtil.getStringId("call_service")));
        final ImageView ivIco = findViewById(CPResourceUtil.getId("iv1"));
        // Ids iv2, iv3 and iv5 must name InfoView rows while iv1 and iv4 must be ImageViews;
        // findViewById infers its type from the assignment, so a different view type here throws a
        // ClassCastException.
        final InfoView timeView = findViewById(CPResourceUtil.getId("iv2"));
        final InfoView phoneView = findViewById(CPResourceUtil.getId("iv3"));
        final InfoView qqView = findViewById(CPResourceUtil.getId("iv5"));
        final ImageView ivWeixin= findViewById(CPResourceUtil.getId("iv4"));
//qq
        qqView.setTitle(getResources().getString(CPResourceUtil.getStringId("qq")));
//网服电话
        phoneView.setTitle(getResources().getString(CPResourceUtil.getStringId("service_phone")));
//工作时间
        timeView.setTitle(getResources().getString(CPResourceUtil.getStringId("work_time")));

        timeView.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        phoneView.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        qqView.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        // Before this callback runs only the row titles set above are filled in; the images, time,
        // phone and QQ values all arrive together.
        ApiClient.getService(this, new ServiceListener() {
            @Override
            public void getService(Service service) {
                ImageUtils.loadImage(KyzhServiceActivity.this,service.logo_s,ivIco);
                // The weixin field is passed to the same image loader as the logo, so it must hold
                // something ImageUtils.loadImage can load.
                ImageUtils.loadImage(KyzhServiceActivity.this,service.weixin,ivWeixin);
                timeView.setInfo(service.time);
                phoneView.setInfo(service.phone);
                qqView.setInfo(service.qq);
            }
        });

    }
}
