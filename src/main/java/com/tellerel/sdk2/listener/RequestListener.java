/*
 * Generic callback: onSuccess gets the typed data, error a message.
 */
package com.tellerel.sdk2.listener;

/**
 * 网络请求回调
 */
public interface RequestListener<T> {
    void onSuccess(T t);

    void error(String msg);
}
