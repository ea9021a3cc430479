/*
 * Delivers either the session token and user id, or an error message.
 */
package com.tellerel.sdk2.listener;

/**
 * 登录/注册/切换小号回调
 */
public interface AccountListener {
    void success(String token, String uid);

    void error(String msg);
}
