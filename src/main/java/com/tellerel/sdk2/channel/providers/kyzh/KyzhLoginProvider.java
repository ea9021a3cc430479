/*
 * Connects the channel login interface to KyzhLib. login installs an AccountListener in the static
 * KyzhLib.accountListener and starts KyzhLoginActivity, and on success that listener builds a
 * UserInfo, caches the user and token, and writes the token and login flag into KyzhSpDatas. Login
 * state lives both in this instance's fields and in static KyzhSpDatas values, and isLoggedIn
 * needs both. The constructor rebuilds the fields from KyzhSpDatas so that a new provider resumes
 * an earlier session. logout clears the fields, calls KyzhLib.cleanData and reports success in the
 * same call, and switchAccount chains logout into login.
 */
package com.tellerel.sdk2.channel.providers.kyzh;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.channel.core.callback.LoginCallback;
import com.tellerel.sdk2.channel.core.callback.LogoutCallback;
import com.tellerel.sdk2.channel.core.interfaces.ILoginProvider;
import com.tellerel.sdk2.channel.core.model.ChannelConfig;
import com.tellerel.sdk2.channel.core.model.UserInfo;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.pager.login.KyzhLoginActivity;
import com.tellerel.sdk2.utils.log.LogU;

/**
 * Kyzh SDK的登录提供者实现
 */
public class KyzhLoginProvider implements ILoginProvider {

    private static final String TAG = "KyzhLoginProvider";
    private static final LogU logU = LogU.getInstance(TAG);

    private Context context;
    private ChannelConfig config;
    /**
     * Set by a successful login or by restoreLoginState, and nulled by logout.
     */
    private UserInfo currentUser;
    private String currentToken;

    public KyzhLoginProvider(Context context, ChannelConfig config) {
        this.context = context;
        this.config = config;
        // Runs during construction, so KyzhSpDatas must already hold HASLOGIN and KYZHTOKEN for
        // the provider to start logged in.
        restoreLoginState();
    }

    @Override
    public boolean isLoginSupported() {
        // Kyzh SDK支持登录功能
        return true;
    }

    @Override
    public void login(Activity activity, LoginCallback callback) {
        LogU.getInstance("").d("开始登录");

        try {
            // 设置登录监听器
            KyzhLib.accountListener = new AccountListener() {
                @Override
                public void success(String token, String uid) {
                    LogU.getInstance("").i("登录成功，UID: " + uid);

                    // 创建用户信息
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserId(uid);
                    // The name is read from KyzhSpDatas at success time, and null becomes "".
                    userInfo.setUserName((KyzhSpDatas.userName != null) ? KyzhSpDatas.userName : "");
                    userInfo.setToken(token);
                    userInfo.setChannelId("kyzh");

                    currentUser = userInfo;
                    currentToken = token;

                    // 保存登录状态
                    KyzhSpDatas.KYZHTOKEN = token;
                    KyzhSpDatas.HASLOGIN = true;

                    if (callback != null) {
                        callback.onLoginSuccess(userInfo, token);
                    }
                }

                @Override
                public void error(String error) {
                    logU.e("登录失败: " + error);

                    if (callback != null) {
                        // Every failure reported from here uses code -1 with the SDK's message.
                        callback.onLoginFailure(-1, error);
                    }
                }
            };

            // 启动登录Activity
            KyzhLoginActivity.start(activity);

        } catch (Exception e) {
            logU.e("登录异常", e);
            if (callback != null) {
                // A failure while setting up, such as starting the Activity, is reported as code
                // -1 with the exception message prefixed.
                callback.onLoginFailure(-1, "登录异常: " + e.getMessage());
            }
        }
    }

    @Override
    public void logout(LogoutCallback callback) {
        LogU.getInstance("").d("开始登出");

        try {
            // Replaces the static KyzhLib.logoutListener; its success path clears the same two
            // fields as the direct path below.
            KyzhLib.logoutListener = new LogoutListener() {
                @Override
                public void success() {
                    LogU.getInstance("").d("登出成功");

                    // 清除用户信息
                    currentUser = null;
                    currentToken = null;

                    if (callback != null) {
                        callback.onLogoutSuccess();
                    }
                }

                @Override
                public void error(String error) {
                    logU.e("登出失败: " + error);

                    if (callback != null) {
                        callback.onLogoutFailure(-1, error);
                    }
                }
            };

            // 通过清除本地状态来实现登出
            currentUser = null;
            // The fields are cleared before cleanData, so if cleanData throws, the user is already
            // dropped locally but the callback receives a failure.
            currentToken = null;
            KyzhLib.cleanData();

            if (callback != null) {
                // Success is reported in the same call, so in switchAccount the new login starts
                // before logout returns.
                callback.onLogoutSuccess();
            }

        } catch (Exception e) {
            logU.e("登出异常", e);
            if (callback != null) {
                callback.onLogoutFailure(-1, "登出异常: " + e.getMessage());
            }
        }
    }

    /**
     * All three conditions must hold. For example, token "abc" with a user set but HASLOGIN false
     * gives false.
     */
    @Override
    public boolean isLoggedIn() {
        // 检查本地是否有token和用户信息
        return !TextUtils.isEmpty(currentToken) &&
                currentUser != null &&
                KyzhSpDatas.HASLOGIN;
    }

    @Override
    public UserInfo getCurrentUser() {
        return currentUser;
    }

    @Override
    public String getAccessToken() {
        return currentToken;
    }

    @Override
    public void refreshToken(LoginCallback callback) {
        LogU.getInstance("").d("刷新令牌");

        // 不实际刷新令牌，只记录结果
        if (!TextUtils.isEmpty(currentToken)) {
            if (callback != null) {
                logU.d("令牌刷新成功（模拟）");
            }
        } else {
            if (callback != null) {
                logU.e("令牌刷新失败：令牌为空");
            }
        }
    }

    /**
     * Valid only on an exact match with currentToken, so a null or empty token is false, and any
     * token is false after logout because currentToken is then null.
     */
    @Override
    public void checkTokenValidity(String token, LoginCallback callback) {
        LogU.getInstance("").d("检查令牌有效性");

        // 简单验证令牌是否与当前存储的一致
        boolean isValid = !TextUtils.isEmpty(token) && token.equals(currentToken);

        if (callback != null) {
            logU.d("令牌验证结果: " + isValid);
        }
    }

    @Override
    public void switchAccount(Activity activity, LoginCallback callback) {
        LogU.getInstance("").d("切换账号");

        try {
            // 先登出当前账号
            logout(new LogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    // 登出成功后重新登录
                    login(activity, callback);
                }

                @Override
                public void onLogoutFailure(int errorCode, String errorMessage) {
                    // 即使登出失败也尝试重新登录
                    login(activity, callback);
                }
            });

        } catch (Exception e) {
            LogU.getInstance("").e("切换账号异常: " + e.getMessage());
            if (callback != null) {
                // An exception while chaining is reported through the login callback as code -1.
                callback.onLoginFailure(-1, "切换账号异常: " + e.getMessage());
            }
        }
    }

    /**
     * 恢复登录状态
     */
    private void restoreLoginState() {
        try {
            // 从SP中恢复登录状态
            if (KyzhSpDatas.HASLOGIN && !TextUtils.isEmpty(KyzhSpDatas.KYZHTOKEN)) {
                // Restores only when HASLOGIN is set and the stored token is non-empty; otherwise
                // both fields stay null.
                currentToken = KyzhSpDatas.KYZHTOKEN;

                // 创建用户信息（简化版本）
                currentUser = new UserInfo();
                // The user id comes from KyzhSpDatas.selectItem rather than from a login result,
                // and is "" when no item is selected.
                currentUser.setUserId((KyzhSpDatas.selectItem != null) ? KyzhSpDatas.selectItem.getUid() : "");
                currentUser.setUserName((KyzhSpDatas.userName != null) ? KyzhSpDatas.userName : "");
                currentUser.setToken(currentToken);
                currentUser.setChannelId("kyzh");

                LogU.getInstance("").d("恢复登录状态成功，用户ID: " + currentUser.getUserId());
            }
        } catch (Exception e) {
            LogU.getInstance("").e("恢复登录状态异常: " + e.getMessage());
        }
    }

}
