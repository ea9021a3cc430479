/*
 * Signals that something happened, with no arguments passed at all.
 */
package com.tellerel.sdk2.listener;

/**
 * 无参通知回调
 */
public interface EmptyListener {
    void notice();
}
