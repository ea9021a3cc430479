/*
 * Two-way callback with no arguments, so failure carries no message.
 */
package com.tellerel.sdk2.listener;

/**
 * 初始化回调
 */
public interface InitListener {
    void success();

    void error();
}
