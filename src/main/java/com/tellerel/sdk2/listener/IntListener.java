/*
 * Reports one int position to the implementer through whichCheck.
 */
package com.tellerel.sdk2.listener;

public interface IntListener {
    void whichCheck(int position);
}
