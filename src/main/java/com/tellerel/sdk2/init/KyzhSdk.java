/*
 * Application-level setup that must run before any `KyzhLib` call, since `KyzhLib.hasPermission`
 * requires `HASAPPINIT` and toasts through `Kyzhcontext`. It initializes `SPUtils`, reads the
 * channel and author values from the manifest, and registers lifecycle callbacks. Those callbacks
 * show the floating window on resume while a token exists and `HASLOGIN` is true, and close it on
 * pause and stop. Two static lists follow activities: activities in `activitys` are skipped by the
 * float handling, and both lists drop an activity when it is destroyed.
 */
package com.tellerel.sdk2.init;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.floatview.FloatUtils;
import com.tellerel.sdk2.floatview.FloatView;
import com.tellerel.sdk2.utils.ManifestUtil;
import com.tellerel.sdk2.utils.SPUtils;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.ArrayList;

public class KyzhSdk {

    /**
     * Null until `init` runs; `KyzhLib.hasPermission` uses it for its toasts.
     */
    public static Application Kyzhcontext;

    private static final String TAG = "KyzhSdk";

    /**
     * Activities in this list are left alone by the resume, pause and stop handlers below.
     */
    public static ArrayList<Activity> activitys = new ArrayList<>();
    public static ArrayList<Activity> finishActivitys = new ArrayList<>();//activity集合

    public static void init(Application context) {
        SPUtils.init(context);
        //全局初始化
        KyzhSpDatas.HASAPPINIT = true;
        //Application传递
        Kyzhcontext = context;
        //渠道号
        KyzhSpDatas.COID = ManifestUtil.getChannel(context);
        // Reads through `Kyzhcontext`, which must already be assigned on the line above.
        KyzhSpDatas.AUTHOR = ManifestUtil.getAuthor(Kyzhcontext);
        LogU.getInstance("").e("AUTHOR:"+KyzhSpDatas.AUTHOR);
        //监听Activity生命周期以控制悬浮球
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                LogU.getInstance("").e("悬浮球:onActivityCreated" + activity.getLocalClassName());
                // Each created activity is added once, and removed again when it is destroyed.
                if (!finishActivitys.contains(activity)) {
                    finishActivitys.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

                LogU.getInstance("").e("悬浮球:onActivityStarted" + activity.getLocalClassName());
                activitys.contains(activity);
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                // Both conditions are cleared by `KyzhLib.cleanData`, so after logout resuming an
                // activity no longer brings the floating window back.
                if (!activitys.contains(activity) && !TextUtils.isEmpty(KyzhSpDatas.KYZHTOKEN) && KyzhSpDatas.HASLOGIN) {
                    LogU.getInstance("").e("悬浮球:onActivityResumed2");
                    FloatView.getInstance(activity).setVisibility(View.VISIBLE);
                    if (FloatUtils.mFloatManager != null) {
                        FloatUtils.mFloatManager.notifyFloat();
                    }
                    // A fresh click listener with an empty body is registered on each qualifying
                    // resume, before the window is opened.
                    FloatUtils.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    FloatUtils.openFloatWindow(activity);
                    LogU.getInstance("").e("悬浮球:onActivityResumed3");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogU.getInstance("").e("悬浮球:onActivityPaused" + activity.getLocalClassName());
                // Pause and stop both close the window with argument 1, so it is hidden whenever a
                // tracked-out activity leaves the foreground.
                if (!activitys.contains(activity)) {
                    FloatUtils.closeFloatWindow(1);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LogU.getInstance("").e("悬浮球:onActivityStopped" + activity.getLocalClassName());
                if (!activitys.contains(activity)) {
                    FloatUtils.closeFloatWindow(1);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing the destroyed activity from both lists stops them holding references to
                // finished activities.
                activitys.remove(activity);
                finishActivitys.remove(activity);
            }
        });
    }
}
