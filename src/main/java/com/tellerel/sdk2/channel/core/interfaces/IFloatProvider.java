/*
 * Floating-window control for a channel, reached through ChannelManager.getFloatProvider:
 * permission checks, permission requests and showing take an Activity, while position, size, alpha
 * and visibility are adjusted without one.
 */
package com.tellerel.sdk2.channel.core.interfaces;

import android.app.Activity;

/**
 * 浮动窗统一接口
 */
public interface IFloatProvider {

    boolean isFloatSupported();

    void showFloat(Activity activity);

    void hideFloat();

    boolean isFloatShowing();

    void setFloatPosition(int x, int y);

    void setFloatSize(int width, int height);

    void setFloatAlpha(float alpha);

    boolean checkFloatPermission(Activity activity);

    void requestFloatPermission(Activity activity);

    void setFloatVisible(boolean visible);
}
