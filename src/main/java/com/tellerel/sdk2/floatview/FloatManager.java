/*
 * Keeps one floating view in its own window and runs its touch and idle behaviour. A press held
 * for 100 ms lets the user drag it, a release snaps it to the nearer side edge, and idle time
 * first dims it and then slides most of it off screen. onTouch and handleMessage share the layout
 * params, the side flag and the yincang and isCanMove flags, and both run on the main thread
 * through a main-looper Handler. Idle handling is a chain of messages: 1 records the side and
 * queues 0 after 3 s, 0 dims and queues 3 after 3 s, and 3 tucks the view away. addWindowView must
 * come before setOnClickListener or removeWindowView, since both use the stored view.
 */
package com.tellerel.sdk2.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.utils.log.LogU;

public class FloatManager implements View.OnTouchListener, Handler.Callback {
    private static final String TAG = "FloatManager";
    private static final LogU logU = LogU.getInstance(FloatManager.class.getSimpleName());
    private static final float MAX_ADSORB_EDGE_TIMEOUT = 1000;
    private Context mContext;
    private final WindowManager mWindowManager;
    private final Handler mHandler;
    /**
     * isActivated is cleared when the idle chain starts or dims the view, and set again after a
     * real drag; isCanMove gates ACTION_MOVE handling.
     */
    private volatile boolean isActivated = true,
            isAddedWindow = false,
            isCanMove = false;
    private final WindowManager.LayoutParams mLayoutParams;
    private FloatView mWindowView;
    /**
     * True when the view belongs to the left edge; it picks the tuck direction and is read by
     * callers to place the pop-up.
     */
    private boolean isLeftOrRight = true;
    /**
     * Zero-length array used only as the monitor shared by addWindowView and removeWindowView.
     */
    private byte[] mLock = new byte[0];
    private float downY;
    private float downX;
    private float upY;
    private float upX;
    /**
     * Window position at ACTION_DOWN, compared with the snapped position on release to tell a tap
     * from a drag.
     */
    private Point mOldPoint = new Point();
    /**
     * Set when message 3 has shifted the view sideways, so the next press knows to shift it back.
     */
    private boolean yincang;
    public EmptyListener floatListener;

    public FloatManager(Context context, WindowManager windowManager) {
        mContext = context;
        mWindowManager = windowManager;
        mLayoutParams = new WindowManager.LayoutParams();
        mHandler = new Handler(Looper.getMainLooper(), this);
        initWindowManagerValues();
    }


    /**
     * 初始化一些WindowManager的值。
     */
    public void initWindowManagerValues() {
        // Screen metrics are read once here, so the starting height uses the display as it was at
        // construction time.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int measuredHeight = displayMetrics.heightPixels;
        mLayoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        mLayoutParams.gravity = Gravity.TOP | Gravity.START;
        mLayoutParams.x = 0;
        // With TOP|START gravity, x and y are offsets from the top-left corner, so the view starts
        // at the left edge a quarter of the way down; for example y = 600 on a display 2400 pixels
        // high.
        mLayoutParams.y = measuredHeight / 4;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 设置窗口的触摸事件监听器
     */
    public void setOnClickListener(View.OnClickListener listener, EmptyListener goneListener) {
        // Nothing is installed unless a view has been added and goneListener is non-null, so the
        // click listener is dropped when either is missing.
        if (mWindowView != null) {
            if (goneListener != null) {
                this.floatListener = goneListener;
                mWindowView.setOnClickListener(listener);
            }
        }
    }

    public void addWindowView(FloatView windowView) {
        // A one-second delay before the first message 1 begins the idle chain.
        addWindowView(windowView, 1000L);
    }

    public void addWindowView(FloatView windowView, long start) {

        synchronized (mLock) {
            mWindowView = windowView;
            mWindowView.setOnTouchListener(this);
            mWindowManager.addView(mWindowView, mLayoutParams);
            isAddedWindow = true;
        }
        // Posted outside the lock; start is the delay in milliseconds before the idle chain
        // begins.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1), start);
    }


    public void removeWindowView(View windowView) {
        synchronized (mLock) {
            // Resets to the untucked, undimmed, left-side state and drops the queued dim and tuck,
            // so that a view added again starts fully visible.
            mHandler.removeCallbacksAndMessages(null);
            yincang = true;
            isLeftOrRight = true;
            mWindowView.setTranslationX(0);
            mWindowView.setAlpha(1f);
            mWindowManager.removeView(windowView);
            isAddedWindow = false;
        }
    }

    public boolean isAddedWindow() {
        return isAddedWindow;
    }

    /**
     * 返回之前的激活状态，并重新置为激活
     */
    public final boolean isActivated() {
        // Reading also resets the flag, so a second call in a row always returns true.
        boolean oldActivated = isActivated;
        isActivated = true;
        return oldActivated;
    }

    /**
     * 清除消息
     */
    public void clearAllMessage() {
        // Drops all four message kinds without touching position, alpha or flags, so a tucked view
        // stays tucked.
        mHandler.removeMessages(1);
        mHandler.removeMessages(0);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch first brings a tucked or dimmed ball fully back on screen.
                if (yincang) {
                    mWindowView.setTranslationX(0);
                    yincang = false;
                }
                mWindowView.setAlpha(1f);
                // Cancels the fade cycle, a pending tuck included, and arms a 100 ms hold.
                // Dragging starts only once message 2 fires, so a quick tap does not move the window.
                mHandler.removeMessages(1);
                mHandler.removeMessages(0);
                mHandler.removeMessages(3);
                mHandler.removeMessages(2);
                mHandler.sendEmptyMessageDelayed(2, 100);
                mOldPoint.x = mLayoutParams.x;
                mOldPoint.y = mLayoutParams.y;
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isCanMove) {
                    // Half the width and height centre the view under the finger; for example raw
                    // x 500 with width 120 gives x = 440.
                    int width = v.getMeasuredWidth() / 2;
                    mLayoutParams.x = (int) event.getRawX() - width;
                    mLayoutParams.y = (int) event.getRawY() - v.getMeasuredHeight() / 2;
                    mWindowManager.updateViewLayout(mWindowView, mLayoutParams);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    // The side is judged by the view's centre against half the screen width, and
                    // it is updated on every move.
                    if (mLayoutParams.x + width <= displayMetrics.widthPixels / 2) {
                        isLeftOrRight = true;
                    } else {
                        isLeftOrRight = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing cancels a pending tuck; message 1 is queued only if the finger moved
                // at all, which restarts the idle chain.
                mHandler.removeMessages(3);
                upX = event.getRawX();
                upY = event.getRawY();
                float movedX = Math.abs(upX - downX);
                float movedY = Math.abs(upY - downY);
                if (movedX != 0 || movedY != 0) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 1000L);
                }
                mHandler.removeMessages(2);
                isCanMove = false;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
                int widthPixels = displayMetrics.widthPixels;
                // Snapping: a centre at or left of the middle puts x at 0; otherwise x becomes the
                // larger screen dimension, which is past the right-edge position in either
                // orientation.
                if (mLayoutParams.x + v.getMeasuredWidth() / 2 <= widthPixels / 2) {
                    mLayoutParams.x = 0;
                } else {
                    int heightPixels = displayMetrics.heightPixels;
                    mLayoutParams.x = Math.max(widthPixels, heightPixels);
                }
                mWindowManager.updateViewLayout(mWindowView, mLayoutParams);
                int shiftX = Math.abs(mOldPoint.x - mLayoutParams.x);
                int shiftY = Math.abs(mOldPoint.y - mLayoutParams.y);
                // Returning false for a shift under 5 pixels on both axes lets the view's own
                // touch handling run and deliver the click. For example, a tap near the left edge
                // snaps from x 0 back to 0, the shift is 0, and it counts as a click.
                if (shiftX < 5 && shiftY < 5) {
                    return false;
                }
                isActivated = true;
                return true;
        }
        return false;
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Two-thirds of the width, with integer division done first: a 100-pixel view gives 100 /
        // 3 * 2 = 66.
        int tuckOffset = mWindowView.getMeasuredWidth() / 3 * 2;
        switch (msg.what) {
            case 0:
                mWindowView.setAlpha(0.7f);
                isActivated = false;
                mHandler.sendMessageDelayed(mHandler.obtainMessage(3), 3000L);
                break;
            case 1:
                isActivated = false;
                // After a release snap, x is either 0 or the far-right value, so any positive x
                // means the right side.
                if (mLayoutParams.x > 0) {
                    isLeftOrRight = false;
                } else {
                    isLeftOrRight = true;
                }
                // Removes duplicates so that only one dim is pending, even when message 1 was
                // posted more than once.
                mHandler.removeMessages(1);
                mHandler.removeMessages(0);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 3000L);
                break;
            case 2:
                logU.e("handleMessage:2");
                //长按是可以移动
                isCanMove = true;
                break;
            case 3:
                yincang = true;
                if (isLeftOrRight) {
                    mWindowView.setTranslationX(-tuckOffset);
                } else {
                    mWindowView.setTranslationX(tuckOffset);
                }
                // After tucking, dragging is allowed at once, so the next press can move the view
                // without the 100 ms hold until a release resets the flag.
                isCanMove = true;
                break;
        }

        // Every message is reported as handled, including unknown codes.
        return true;
    }

    public boolean isLeftOrRight() {
        return isLeftOrRight;
    }

    public void notifyFloat() {
        // Restarts the idle chain one second from now, without clearing messages that are already
        // queued.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 1000L);

    }
}
