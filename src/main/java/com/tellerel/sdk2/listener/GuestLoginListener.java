/*
 * Success carries no data; failure passes a message for the caller.
 */
package com.tellerel.sdk2.listener;

/**
 * 操作结果回调（角色上报、注销账号）
 */
public interface GuestLoginListener {
    void success();

    void error(String msg);
}
