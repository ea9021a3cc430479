/*
 * Success carries nothing, while error passes a message string back.
 */
package com.tellerel.sdk2.listener;

/**
 * 注销/切换账号回调
 */
public interface LogoutListener {
    void success();

    void error(String msg);
}
