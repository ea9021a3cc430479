package com.tellerel.sdk2.channel.core.callback;

import com.tellerel.sdk2.channel.core.model.UserInfo;

/**
 * 登录回调接口
 */
public interface LoginCallback {
    /**
     * 登录成功
     * 
     * @param userInfo 用户信息
     * @param accessToken 访问令牌
     */
    void onLoginSuccess(UserInfo userInfo, String accessToken);

    /**
     * 登录失败
     * 
     * @param errorCode 错误码
     * @param message 错误信息
     */
    void onLoginFailure(int errorCode, String message);

    /**
     * 登录取消
     */
    void onLoginCancel();
}
