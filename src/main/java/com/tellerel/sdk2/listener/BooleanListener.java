/*
 * Single-method callback that passes a boxed Boolean, so null is possible.
 */
package com.tellerel.sdk2.listener;

/**
 * 布尔结果回调
 */
public interface BooleanListener {
    void result(Boolean value);
}
