/*
 * Carries no event data; the implementer only learns that a change occurred.
 */
package com.tellerel.sdk2.utils.sensor;

/**
 * 摇一摇回调
 */
public interface SensorChange {
    void onChange();
}
