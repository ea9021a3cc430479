package com.tellerel.sdk2.listener;

import com.tellerel.sdk2.beans.BallInfo;

/**
 * ball(BallInfo) answers a load with the current token; ball(BallInfo, Boolean) answers the
 * check of the saved token, with true when its account can be offered for login.
 */
public interface BallListener {
    void ball(BallInfo ball);

    void ball(BallInfo ball, Boolean showPreLogin);
}
