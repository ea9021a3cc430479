/*
 * Hosts the login flow. On open it either refreshes a saved token or jumps straight to the first
 * login screen, and it then moves between screens as Nav messages arrive. A screen is described by
 * a Nav object serialized to JSON. Messages from the EventBus reach onMessage, which parses them
 * and passes them to NavUtils.jumpTo; the activity registers with the bus in onCreate and
 * unregisters in onDestroy. Results from another app come in through onActivityResult and
 * KyzhLoginUtils. Like the token refresh, that path ends on screen SDK1006 when idcard_verify is 1
 * and on screen 3 otherwise.
 */
package com.tellerel.sdk2.pager.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.KyzhLoginUtils;
import com.tellerel.sdk2.utils.NavUtils;
import com.tellerel.sdk2.utils.SPUtils;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.eventbus.EventBus;
import com.tellerel.sdk2.utils.eventbus.KyzhSubscribe;

public class KyzhLoginActivity extends KyzhBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, KyzhLoginActivity.class);
        context.startActivity(intent);
    }

    @KyzhSubscribe
    public void onMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Failures in parsing or navigation are swallowed, so a message that is not Nav JSON is
        // ignored.
        try {
            Nav nav = new Gson().fromJson(message, Nav.class);
            NavUtils.jumpTo(KyzhLoginActivity.this, nav);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // accountListener must be set before this screen opens. Closing it is reported as an
        // error; a back press that only pops an inner screen is not.
        if (isFinishing()) {
            KyzhLib.accountListener.error("关闭登录");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_login"));
        EventBus.getInstance().register(this);

        // Auto-login needs both the saved flag and a non-empty stored token; otherwise the first
        // login screen opens at once.
        if (SPUtils.getSPAutoLogin() && !TextUtils.isEmpty(SPUtils.getSPAccountToken())) {
            UserRequest.refreshToken(SPUtils.getSPAccountToken(), new RequestListener<LoginBean.Data>() {
                @Override
                public void onSuccess(LoginBean.Data data) {
                    KyzhSpDatas.KYZHTOKEN = data.getSdk_token();
                    // Saving the refreshed token lets the next auto-login use it.
                    SPUtils.setSPAccountToken(KyzhSpDatas.KYZHTOKEN);
                    if (data.getIdcard_verify() == 1) {
                        // Posted as JSON, the same form onMessage parses, instead of calling
                        // NavUtils directly as the other branches do.
                        EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("小号选择", "SDK1006").setBack(false).build()));
                    } else {
                        EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("实名认证", "3").setO("0").setBack(false).build()));
                    }
                }

                @Override
                public void error(String msg) {
                    // Clearing the stored token makes the check in onCreate fail next time, so a
                    // rejected token is not tried again.
                    SPUtils.setSPAccountToken("");
                    NavUtils.jumpTo(KyzhLoginActivity.this, new Nav.NavBuilder("首选登录", "SDK0000").setBack(false).build());
                }
            });
        } else {
            NavUtils.jumpTo(KyzhLoginActivity.this, new Nav.NavBuilder("首选登录", "SDK0000").setBack(false).build());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs for every activity result; the request and result codes are passed to
        // KyzhLoginUtils unfiltered.
        KyzhLoginUtils.getLoginByAppUid(KyzhLoginActivity.this, requestCode, resultCode, intent, new RequestListener<LoginBean.Data>() {
            @Override
            public void onSuccess(LoginBean.Data data) {
                // Only the in-memory token is set here; unlike the refresh path, SPUtils is not
                // updated.
                KyzhSpDatas.KYZHTOKEN = data.getSdk_token();
                if (data.getIdcard_verify() == 1) {
                    NavUtils.jumpTo(KyzhLoginActivity.this, new Nav.NavBuilder("小号列表_login", "SDK1006").setBack(false).build());
                } else {
                    NavUtils.jumpTo(KyzhLoginActivity.this, new Nav.NavBuilder("实名认证_login", "3").setO("0").setBack(false).build());
                }
            }

            @Override
            public void error(String error) {
                ToastUtils.showL(KyzhLoginActivity.this, error);
            }
        });
    }
}
