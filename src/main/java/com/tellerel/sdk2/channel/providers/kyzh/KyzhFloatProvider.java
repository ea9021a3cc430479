/*
 * Shows, hides and adjusts a floating ball through the shared FloatView instance and the
 * FloatUtils helpers, and keeps a local showing flag plus the last Activity it was given. Activity
 * lifecycle hooks drive it: a resume stores the Activity and shows the ball when the config extra
 * "floatEnabled" is true (it defaults to true), and a pause always hides it.
 * setFloatVisible(true), setFloatAlpha and onRequestPermissionsResult all act on that stored
 * Activity, so they can only show or change the ball after a show or a resume has recorded one.
 * Every exception from the float layer is caught and logged, so callers never see it.
 */
package com.tellerel.sdk2.channel.providers.kyzh;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tellerel.sdk2.channel.core.interfaces.IFloatProvider;
import com.tellerel.sdk2.channel.core.model.ChannelConfig;
import com.tellerel.sdk2.floatview.FloatUtils;
import com.tellerel.sdk2.floatview.FloatView;
import com.tellerel.sdk2.utils.log.LogU;

/**
 * Kyzh SDK的悬浮球提供者实现
 */
public class KyzhFloatProvider implements IFloatProvider {

    private static final String TAG = "KyzhFloatProvider";
    private static final LogU logU = LogU.getInstance(TAG);

    /**
     * Kept from construction; only config is read later, by shouldShowFloat.
     */
    private Context context;
    private ChannelConfig config;
    /**
     * Tracks the last call that succeeded, not the real view state: it is set after
     * openFloatWindow returns and cleared after closeFloatWindow returns.
     */
    private boolean isFloatShowing = false;
    /**
     * The last Activity passed to showFloat or onActivityResumed; a pause hides the ball but
     * leaves this reference in place.
     */
    private Activity currentActivity;

    public KyzhFloatProvider(Context context, ChannelConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public boolean isFloatSupported() {
        // Kyzh SDK支持悬浮球功能
        return true;
    }

    @Override
    public void showFloat(Activity activity) {
        logU.d("显示悬浮球");

        try {
            // Stored before the FloatView lookup, so even if that lookup returns null or throws,
            // later visibility and alpha calls still target this Activity.
            currentActivity = activity;
            FloatView floatView = FloatView.getInstance(activity);
            // With a null view nothing is shown, no listener is set and isFloatShowing keeps its
            // previous value.
            if (floatView != null) {
                floatView.setVisibility(View.VISIBLE);
                
                // 设置悬浮球点击监听器
                FloatUtils.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logU.d("悬浮球被点击");
                    }
                });

                // 确保悬浮球显示
                FloatUtils.openFloatWindow(activity);
                // Reached only when openFloatWindow did not throw; if it throws, the catch below
                // leaves the flag unchanged.
                isFloatShowing = true;
                logU.d("悬浮球显示成功");
            }
        } catch (Exception e) {
            logU.e("显示悬浮球异常", e);
        }
    }

    @Override
    public void hideFloat() {
        logU.d("隐藏悬浮球");

        try {
            FloatUtils.closeFloatWindow(1);
            // Cleared only when closeFloatWindow returns normally, so a failed close still reports
            // the ball as showing.
            isFloatShowing = false;
            logU.d("悬浮球隐藏成功");
        } catch (Exception e) {
            logU.e("隐藏悬浮球异常", e);
        }
    }

    @Override
    public void setFloatVisible(boolean visible) {
        logU.d("设置悬浮球可见性: " + visible);

        // true with no stored Activity does nothing, while false always goes through hideFloat.
        if (visible) {
            if (currentActivity != null) {
                showFloat(currentActivity);
            }
        } else {
            hideFloat();
        }
    }

    @Override
    public boolean isFloatShowing() {
        return isFloatShowing;
    }

    @Override
    public void setFloatPosition(int x, int y) {
        // Position is only logged; the coordinates are not passed to the view.
        logU.d("设置悬浮球位置: (" + x + ", " + y + ")");

        try {
            // 不直接设置位置，位置由FloatView自己管理
            logU.d("悬浮球位置设置完成");
        } catch (Exception e) {
            logU.e("设置悬浮球位置异常", e);
        }
    }

    @Override
    public void setFloatAlpha(float alpha) {
        logU.d("设置悬浮球透明度: " + alpha);

        try {
            if (currentActivity != null) {
                // Looks up the view for the stored Activity. With no Activity yet, the alpha is
                // dropped but completion is still logged.
                FloatView floatView = FloatView.getInstance(currentActivity);
                if (floatView != null) {
                    floatView.setAlpha(alpha);
                }
            }
            logU.d("悬浮球透明度设置完成");
        } catch (Exception e) {
            logU.e("设置悬浮球透明度异常", e);
        }
    }

    @Override
    public void setFloatSize(int width, int height) {
        // Size is only logged, in the same way as position.
        logU.d("设置悬浮球大小: " + width + "x" + height);

        try {
            // 不直接设置大小，大小由FloatView自己管理
            logU.d("悬浮球大小设置完成");
        } catch (Exception e) {
            logU.e("设置悬浮球大小异常", e);
        }
    }

    @Override
    public boolean checkFloatPermission(Activity activity) {
        // Always true, whatever Activity is passed.
        logU.d("检查悬浮窗权限");

        // 悬浮球功能是内置的，不需要额外的悬浮窗权限
        return true;
    }

    @Override
    public void requestFloatPermission(Activity activity) {
        logU.d("请求悬浮窗权限");

        try {
            // 不需要单独处理悬浮窗权限，此方法为统一接口保留

            logU.d("悬浮窗权限请求完成");

        } catch (Exception e) {
            logU.e("请求悬浮窗权限异常", e);
        }
    }

    /**
     * 生命周期回调：Activity恢复
     */
    public void onActivityResumed(Activity activity) {
        logU.d("Activity resumed: " + activity.getLocalClassName());
        // Recorded before the config check, so a later setFloatVisible(true) can still show the
        // ball when floatEnabled is false.
        currentActivity = activity;

        try {
            // 根据配置决定是否显示悬浮球
            if (shouldShowFloat()) {
                showFloat(activity);
            }
        } catch (Exception e) {
            logU.e("Activity resumed处理异常", e);
        }
    }

    /**
     * 生命周期回调：Activity暂停
     */
    public void onActivityPaused(Activity activity) {
        logU.d("Activity paused: " + activity.getLocalClassName());

        try {
            // Hides on every pause, whatever floatEnabled says, so the next resume decides again
            // whether to show.
            hideFloat();
        } catch (Exception e) {
            logU.e("Activity paused处理异常", e);
        }
    }

    /**
     * 处理权限请求结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        logU.d("权限请求结果，请求码: " + requestCode);

        try {
            // 检查是否仍有悬浮窗权限
            if (currentActivity != null && checkFloatPermission(currentActivity)) {
                showFloat(currentActivity);
            }
        } catch (Exception e) {
            logU.e("处理权限请求结果异常", e);
        }
    }

    /**
     * 是否应该显示悬浮球
     */
    private boolean shouldShowFloat() {
        // 从配置中读取是否启用悬浮球
        return (Boolean) config.getExtraParam("floatEnabled", true);
    }
}
