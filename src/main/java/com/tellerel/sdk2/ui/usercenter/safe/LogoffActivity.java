/*
 * Shows the account name passed through the intent and links to a web page for deleting the
 * account. Tapping the edit action on the second InfoView builds a URL from HttpUrl.Baseurl, the
 * current AppConfig.token and a language flag. It then opens that URL in BrowserActivity, titled
 * with the same deletion label.
 */
package com.tellerel.sdk2.ui.usercenter.safe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellerel.sdk2.config.AppConfig;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.pager.browser.BrowserActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.language.MultiLanguages;
import com.tellerel.sdk2.weight.InfoView;
import com.tellerel.sdk2.weight.TitleView;

import java.util.Locale;

/**
 * Account security screen that shows the account name passed to start and links to the account
 * deletion page.
 */
public class LogoffActivity extends KyzhBaseActivity {

    /**
     * The first row shows the account name; the second row carries the deletion action.
     */
    private InfoView accountInfo, offInfo;

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, LogoffActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_logoff"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        accountInfo = findViewById(CPResourceUtil.getId("ifv1"));
        offInfo = findViewById(CPResourceUtil.getId("ifv2"));

        accountInfo.setTitle(getResources().getString(CPResourceUtil.getStringId("amount")));
        // This is null when the activity was started without the "account" extra.
        String account = getIntent().getStringExtra("account");
        accountInfo.setInfo(account);

        offInfo.setTitle(getResources().getString(CPResourceUtil.getStringId("amount_off")));
        offInfo.setEdit(getResources().getString(CPResourceUtil.getStringId("go_off")));
        offInfo.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //注销账户

                int language = Locale.CHINA.equals(MultiLanguages.getAppLanguage()) ? 0 : 1;
                // The language flag is 0 only when the app language equals Locale.CHINA; any other
                // locale, including other Chinese variants, gives 1. The token is read at tap
                // time, so it is whatever AppConfig.token holds at that moment.
                String url = HttpUrl.Baseurl + "?ct=zhanwu&ac=userdelete&token=" + AppConfig.token + "&language=" + language;
                BrowserActivity.start(LogoffActivity.this,   getResources().getString(CPResourceUtil.getStringId("amount_off")), url);

            }
        });
        titleView.setText(getResources().getString(CPResourceUtil.getStringId("amount_safe")));

    }

}
