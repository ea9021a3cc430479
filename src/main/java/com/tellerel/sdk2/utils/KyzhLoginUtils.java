/*
 * Logs in through a separately installed companion app. loginByApp launches that app's auth
 * activity for a result, and the caller's onActivityResult must forward the result to
 * getLoginByAppUid. That method exchanges the returned uid for a login through
 * LoginRequest.FastLogin, with request code 941 tying the two steps together. When the companion
 * app is missing, the user is sent to the configured download URL instead.
 */
package com.tellerel.sdk2.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.login.LoginRequest;
import com.tellerel.sdk2.utils.log.LogU;

public class KyzhLoginUtils {
    /**
     * 通过App授权登录
     */
    public static void loginByApp(Activity activity) {
        Intent intent = new Intent();
        // Targets an explicit component in the package named by KyzhSpDatas.PACKGAE_NAME, so
        // resolution fails when that package is not installed.
        intent.setClassName(KyzhSpDatas.PACKGAE_NAME, "com.tellerel.core.activities.AuthActivity");
        //根据intent的Component（ComponentName）属性查寻
        if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            LogU.getInstance("").e("跳转失败，可能是包名不正确或者没有安装APP：" + KyzhSpDatas.PACKGAE_NAME);
            // No fallback intent is built while the SDK config is still null, which leads to the
            // toast below.
            Intent it = KyzhSpDatas.KYZHCONFIG == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(KyzhSpDatas.KYZHCONFIG.getAppdown()));
            if (it != null && it.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(it);
            } else {
                Toast.makeText(activity, "暂不支持的跳转", Toast.LENGTH_SHORT).show();
            }
        } else {
            // 941 is the request code that getLoginByAppUid checks for.
            activity.startActivityForResult(intent, 941);
        }
    }

    public static void getLoginByAppUid(final Activity context, int requestCode, int resultCode, Intent data, final RequestListener<LoginBean.Data> loginBeanRequestListener) {
        // Only request code 941 with result code 100 counts as a successful authorization; any
        // other result is ignored and the listener is never called.
        if (requestCode == 941 && resultCode == 100) {
            LoginRequest.FastLogin(data.getStringExtra("uid"), loginBeanRequestListener);
        }
    }

    /**
     * Adapts the AccountListener callback to a RequestListener, passing on the SDK token and login
     * uid from the returned data.
     */
    public static void getLoginByAppUid(final Activity context, int requestCode, int resultCode, Intent data, final AccountListener listener) {
        getLoginByAppUid(context, requestCode, resultCode, data, new RequestListener<LoginBean.Data>() {
            @Override
            public void onSuccess(LoginBean.Data loginData) {
                listener.success(loginData.getSdk_token(), loginData.getLogin_uid());
            }

            @Override
            public void error(String error) {
                listener.error(error);
            }
        });
    }
}
