/*
 * Success passes the order id; error passes a message instead.
 */
package com.tellerel.sdk2.listener;

/**
 * 支付回调
 */
public interface PayListener {
    void success(String orderId);

    void error(String msg);
}
