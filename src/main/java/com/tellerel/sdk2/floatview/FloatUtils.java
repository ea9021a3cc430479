/*
 * Static entry points that show, hide and toggle the floating ball for an activity.
 * openFloatWindow shows the ball when the saved preference allows it and registers one sensor
 * helper whose change callback toggles the ball. openFloat always tears down any existing
 * FloatManager and builds a new one around the shared FloatView. Clicks on the ball open or close
 * the PopDialog panel, and showOtherView tracks which. closeFloatWindow(0) also stops the sensor
 * helper, while other codes keep it running.
 */
package com.tellerel.sdk2.floatview;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.pager.weal.KyzhWealActivity;
import com.tellerel.sdk2.utils.AppUtils;
import com.tellerel.sdk2.utils.SPUtils;
import com.tellerel.sdk2.utils.log.LogU;
import com.tellerel.sdk2.utils.sensor.SensorChange;
import com.tellerel.sdk2.utils.sensor.SensorHelper;

public class FloatUtils {
    public static FloatManager mFloatManager;
    private static final String TAG = "FloatUtils";
    private static final LogU logU = LogU.getInstance(TAG);
    public static boolean showFloatView = false;
    public static boolean showOtherView = false;

    private static View.OnClickListener clickListener;
    private static SensorHelper sensorHelper;
    private static FloatView mFloatView;

    public static void openFloatWindow(final Activity activity) {
        logU.i("打开悬浮球: " + showFloatView + " ：是否允许" + SPUtils.getFloatShow());
        if (SPUtils.getFloatShow()) {
            logU.i("打开悬浮球: ");
            showFloatView = true;
            openFloat(activity);
        }
        // The helper is created once; later calls only reopen the ball, and it is rebuilt only
        // after closeFloatWindow(0) has cleared it.
        if (sensorHelper != null) {
            return;
        }
        sensorHelper = new SensorHelper(activity, new SensorChange() {
            @Override
            public void onChange() {
                logU.i("onChange: " + showFloatView);
                if (showFloatView) {
                    // Hiding only makes the view GONE; the window and the manager stay in place
                    // until the next toggle reopens them.
                    FloatView.getInstance(activity).setVisibility(View.GONE);
                    showFloatView = false;
                } else {
                    FloatView.getInstance(activity).setVisibility(View.VISIBLE);
                    openFloat(activity);
                    showFloatView = true;
                }
            }
        });
    }


    public static void setListener(View.OnClickListener listener) {
        logU.e("setListener: ");
        clickListener = listener;
    }

    private static void openFloat(final Activity activity) {
        //先关闭
        closeFloatWindow(1);
        FloatView.getInstance(activity).setVisibility(View.VISIBLE);
        mFloatManager = new FloatManager(activity, getWindowManager(activity));
        mFloatView = FloatView.getInstance(activity);
        mFloatManager.addWindowView(mFloatView);
        mFloatManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an emulator, a click opens the activity directly instead of the panel.
                if (AppUtils.isEmulator()){
                    KyzhWealActivity.start(activity,null);
                    return;
                }
                if (showOtherView) {
                    showOtherView = false;
                    PopDialog.dissmiss();
                } else {
                    showOtherView = true;
                    // The panel is placed on the side the ball was last snapped to.
                    PopDialog.showPop(activity, mFloatView, mFloatManager.isLeftOrRight());
                }
            }
        }, new EmptyListener() {
            @Override
            public void notice() {
                logU.e("g: ");
                mFloatManager.notifyFloat();
            }
        });
    }

    /**
     * 关闭悬浮窗
     */
    public static void closeFloatWindow(int code) {
        logU.i("closeFloatWindow: " + code);
        // Removes only when a window is actually added, so a second close does nothing here.
        if (mFloatManager != null && mFloatManager.isAddedWindow()) {
            mFloatManager.removeWindowView(mFloatView);
            mFloatManager = null;
            mFloatView = null;
        }

        if (code == 0) {
            if (sensorHelper != null) {
                sensorHelper.stop();
                sensorHelper = null;
            }
        }

    }


    public static boolean isLeftDirection() {
        if (mFloatManager != null) {
            return mFloatManager.isLeftOrRight();
        } else {
            // With no manager, the left side is assumed.
            return true;
        }
    }

    private static WindowManager getWindowManager(Activity activity) {
        logU.i("getWindowManager: ");
        if (activity != null) {
            logU.i("getWindowManager:1 ");
            return activity.getWindowManager();
        }
        logU.i("getWindowManager:2 ");
        return null;
    }


}
