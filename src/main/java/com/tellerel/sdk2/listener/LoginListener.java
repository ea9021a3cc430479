/*
 * Reports a login outcome as a boxed Boolean, so null is possible.
 */
package com.tellerel.sdk2.listener;

public interface LoginListener {
    void login(Boolean isSuccess);
}
