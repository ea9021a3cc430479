/*
 * Drives the countdown on an SMS verification-code button. While time remains it disables the
 * TextView and shows the remaining seconds, then re-enables it. The owning Activity is kept so
 * each update can check that it is still alive and resolve the kyzh_font_33 color.
 */
package com.tellerel.sdk2.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

public class MyCountDownTimer extends CountDownTimer {

    private TextView button;

    private Activity context;

    public MyCountDownTimer(Activity context, TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.context = context;

    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds by truncation: 59500 ms shows 59, and any tick under 1000 ms gives 0,
        // which re-enables the button before onFinish runs.
        long time = millisUntilFinished / 1000;
        if (time == 0) {
            // Skips view updates once the Activity is destroyed, since ticks keep arriving until
            // the timer ends.
            if (context.isDestroyed()) {
                return;
            }
            button.setText("短信验证码");
            StyleUtil.setTextStyle(button);
            button.setEnabled(true);
        } else {
            if (context.isDestroyed()) {
                return;
            }
            button.setEnabled(false);
            button.setTextColor(context.getResources().getColor(CPResourceUtil.getColorId("kyzh_font_33")));
            button.setText("已发送(" + time + ")");
        }
    }

    @Override
    public void onFinish() {
        // Stops the underlying timer, then resets the button's text, color and enabled state.
        cancel();
        button.setText("获取验证码");
        button.setTextColor(context.getResources().getColor(CPResourceUtil.getColorId("kyzh_font_33")));
        button.setEnabled(true);
    }
}
