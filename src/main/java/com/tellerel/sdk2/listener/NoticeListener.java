/*
 * Success carries no payload; error passes a message describing the failure.
 */
package com.tellerel.sdk2.listener;

/**
 * 通知回调
 */
public interface NoticeListener {
    void success();

    void error(String msg);
}
