/*
 * Account operations for a channel, reached through ChannelManager.getLoginProvider: login,
 * account switching, token refresh and token checks report through LoginCallback, logout through
 * LogoutCallback, and session state is read synchronously.
 */
package com.tellerel.sdk2.channel.core.interfaces;

import android.app.Activity;

import com.tellerel.sdk2.channel.core.callback.LoginCallback;
import com.tellerel.sdk2.channel.core.callback.LogoutCallback;
import com.tellerel.sdk2.channel.core.model.UserInfo;

public interface ILoginProvider {
    boolean isLoginSupported();

    void login(Activity activity, LoginCallback callback);

    void logout(LogoutCallback callback);

    void switchAccount(Activity activity, LoginCallback callback);

    boolean isLoggedIn();

    UserInfo getCurrentUser();

    String getAccessToken();

    void refreshToken(LoginCallback callback);

    void checkTokenValidity(String accessToken, LoginCallback callback);
}
