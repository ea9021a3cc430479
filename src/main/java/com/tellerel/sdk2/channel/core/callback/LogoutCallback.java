package com.tellerel.sdk2.channel.core.callback;

/**
 * 登出回调接口
 */
public interface LogoutCallback {
    /**
     * 登出成功
     */
    void onLogoutSuccess();

    /**
     * 登出失败
     * 
     * @param errorCode 错误码
     * @param message 错误信息
     */
    void onLogoutFailure(int errorCode, String message);
}
