/*
 * Reads the host app's version name and the current display size from a Context.
 */
package com.tellerel.sdk2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class SystemUtils {

    /**
     * 宿主应用的版本名；取不到时返回空串
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package data, only the basic info that holds versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 屏幕分辨率，如 1080x2340
     */
    public static String getResolutionAsString(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
