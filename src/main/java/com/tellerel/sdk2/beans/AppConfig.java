/*
 * Captures the host app, device and SDK identity once, when an instance is constructed, into
 * private fields that have no accessors and are never changed afterwards in this class.
 */
package com.tellerel.sdk2.beans;

import android.os.Build;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.utils.AppUtils;
import com.tellerel.sdk2.utils.SystemUtils;

public class AppConfig {
    private String system = "Android";
    private String appversion = SystemUtils.getVersionName(KyzhLib.context);
    /**
     * Every initializer runs at construction, so KyzhLib.context must already be set; with a null
     * context this call throws a NullPointerException.
     */
    private String packageName = KyzhLib.context.getPackageName();
    private String device_brand = Build.BRAND;
    private String device_model = Build.MODEL;
    private String resolution = SystemUtils.getResolutionAsString(KyzhLib.context);
    private String sdkVersion = KyzhSpDatas.KyzhSdkVersion;

    private String supported_cpu = AppUtils.cpu();

    private String pseudoid = AppUtils.getPseudoID();

    private String mac = AppUtils.getMacAddress();

}
