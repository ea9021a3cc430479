/*
 * Static helpers that read device details from Build, network interfaces and resources; they keep
 * no state.
 */
package com.tellerel.sdk2.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class AppUtils {

    /**
     * 设备支持的CPU架构，逗号分隔
     */
    public static String cpu() {
        // Joins the ABI array in the platform's preference order, e.g. arm64-v8a,armeabi-v7a.
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    /**
     * 由Build信息生成的伪设备ID（同一机型同一系统版本相同）
     */
    public static String getPseudoID() {
        String id = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // Each int hashCode is sign-extended to long, so a hash of -5 fills its half of the UUID
        // as FFFFFFFFFFFFFFFB.
        return new UUID(id.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    /**
     * wlan0的MAC地址；取不到时返回02:00:00:00:00:00
     */
    public static String getMacAddress() {
        try {
            // Any exception while the interfaces are listed falls through to the fixed fallback
            // address below.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only wlan0 with a non-empty hardware address is used; every other interface is
                // skipped.
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(":");
                    }
                    // A negative byte prints as its unsigned value, so -1 becomes FF, giving two
                    // uppercase hex digits per byte.
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 是否横屏
     */
    public static boolean isLand(Context context) {
        // Any other orientation, undefined included, returns false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 是否模拟器（按Build信息判断）
     */
    public static boolean isEmulator() {
        // One matching check is enough; all the checks read build strings only, so any device that
        // reports such values is also treated as an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
