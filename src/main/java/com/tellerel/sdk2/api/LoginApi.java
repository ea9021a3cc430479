/*
 * Runs the account, phone, register and guest logins for the login screen. Account, phone and
 * register logins all pass the returned LoginBean.Data through saveLogin before anything else.
 * Phone and register logins then run finishLogin, which may stop at real-name verification.
 * Account login only reports true or false to its LoginListener and leaves the next step to the
 * screen. Guest login stores nothing here; it hands the server-made account to a dialog.
 */
package com.tellerel.sdk2.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tellerel.sdk2.api.ApiClient.ToastOnError;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.AccountLogin;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.config.AppConfig;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.LoginListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.center.CenterRequest;
import com.tellerel.sdk2.net.request.login.LoginRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.DialogUtils;
import com.tellerel.sdk2.utils.SPUtils;
import com.tellerel.sdk2.utils.ToastUtils;

/**
 * Logins of the ui/* login screen. A login sets the session in AppConfig and
 * KyzhSpDatas.KYZHTOKEN (which net/request sends) and saves token and uid for the next start.
 */
public class LoginApi {

    public static void login(final Context context, String account, String password, final LoginListener listener) {
        LoginRequest.UserLogin(account, password, new RequestListener<LoginBean.Data>() {
            @Override
            public void onSuccess(LoginBean.Data data) {
                saveLogin(data);
                listener.login(true);
            }

            @Override
            public void error(String msg) {
                // The error message is dropped and nothing is toasted; the listener only learns
                // that login failed.
                listener.login(false);
            }
        });
    }

    /**
     * The server makes a guest account; the guest dialog shows it and logs in.
     */
    public static void guestLogin(final Activity activity, final GuestLoginListener listener) {
        CenterRequest.guest(new ToastOnError<AccountLogin>(activity) {
            @Override
            public void onSuccess(AccountLogin accountLogin) {
                DialogUtils.showGuestLoginView(activity, accountLogin, listener);
            }
        });
    }

    public static void loginByPhone(final Activity activity, String phone, String code, String token) {
        LoginRequest.PhoneLogin(phone, code, token, new ToastOnError<LoginBean.Data>(activity) {
            @Override
            public void onSuccess(LoginBean.Data data) {
                saveLogin(data);
                finishLogin(activity);
            }
        });
    }

    public static void register(final Activity activity, String user, String pwd, String pwd2) {
        // Checked locally before any request; TextUtils.equals counts two nulls as equal, so they
        // pass this check.
        if (!TextUtils.equals(pwd, pwd2)) {
            ToastUtils.showL(activity, "两次输入的密码不一致");
            return;
        }
        LoginRequest.UserRegister(user, pwd, new ToastOnError<LoginBean.Data>(activity) {
            @Override
            public void onSuccess(LoginBean.Data data) {
                saveLogin(data);
                finishLogin(activity);
            }
        });
    }

    private static void saveLogin(LoginBean.Data data) {
        AppConfig.token = data.getSdk_token();
        AppConfig.uid = data.getLogin_uid();
        // Only the value 1 counts as verified; 0 or any other number leaves verified false.
        AppConfig.verified = data.getIdcard_verify() == 1;
        // Must match AppConfig.token, because net/request sends KYZHTOKEN with later calls.
        KyzhSpDatas.KYZHTOKEN = AppConfig.token;
        SPUtils.putString(SPUtils.KYZH_PRE_TOKEN, AppConfig.token);
        SPUtils.putString(SPUtils.KYZH_UID, AppConfig.uid);
    }

    /**
     * As the login screen does after an account login: the real-name dialog first when needed,
     * else the game gets token and uid and the screen closes.
     */
    private static void finishLogin(Activity activity) {
        ToastUtils.showL(activity, activity.getResources().getString(CPResourceUtil.getStringId("login_success")));
        // When real-name verification is needed, the method returns without notifying
        // accountListener or closing the screen; the verify dialog takes over.
        if (KyzhLib.showRealName && !AppConfig.verified) {
            DialogUtils.showVerify(activity);
            return;
        }
        KyzhLib.accountListener.success(AppConfig.token, AppConfig.uid);
        activity.finish();
    }
}
