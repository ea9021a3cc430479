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

/**
 * Customer-service screen. It shows the logo, a WeChat image, work time, phone and QQ, all from
 * the same service request as the About screen.
 */
public class KyzhServiceActivity extends KyzhBaseActivity {
    public static void start(Context context){
        Intent intent = new Intent(context,KyzhServiceActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_service"));
        TitleView titleView = (TitleView) findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText(getResources().getString(CPResourceUtil.getStringId("call_service")));
        final ImageView ivIco = (ImageView) findViewById(CPResourceUtil.getId("iv1"));
        // View ids do not follow the variable numbers. infoView4 is bound to "iv5", and "iv4" is
        // an ImageView.
        final InfoView infoView2 = (InfoView) findViewById(CPResourceUtil.getId("iv2"));
        final InfoView infoView3 = (InfoView) findViewById(CPResourceUtil.getId("iv3"));
        final InfoView infoView4 = (InfoView) findViewById(CPResourceUtil.getId("iv5"));
        final ImageView ivWeixin= (ImageView) findViewById(CPResourceUtil.getId("iv4"));
//qq
        infoView4.setTitle(getResources().getString(CPResourceUtil.getStringId("qq")));
//网服电话
        infoView3.setTitle(getResources().getString(CPResourceUtil.getStringId("service_phone")));
//工作时间
        infoView2.setTitle(getResources().getString(CPResourceUtil.getStringId("work_time")));

        infoView2.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        infoView3.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        infoView4.setColor(getResources().getColor(CPResourceUtil.getColorId("white")));
        ApiClient.getService(this, new ServiceListener() {
            @Override
            public void getService(Service service) {
                ImageUtils.loadImage(KyzhServiceActivity.this,service.logo_s,ivIco);
                // Here service.weixin is loaded as an image. KyzhAboutActivity treats the same
                // field as a URL to open.
                ImageUtils.loadImage(KyzhServiceActivity.this,service.weixin,ivWeixin);
                infoView2.setInfo(service.time);
                infoView3.setInfo(service.phone);
                infoView4.setInfo(service.qq);
            }
        });

    }
}
