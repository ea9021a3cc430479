/*
 * Returns the stored APPID. When none is set, it shows exception dialog 00001 and returns an empty
 * string.
 */
package com.tellerel.sdk2.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tellerel.sdk2.base.KyzhSpDatas;

public class ValueUtils {
    public static String getAppid(Context activity) {
        if (TextUtils.isEmpty(KyzhSpDatas.APPID)) {
            DialogUtils.showExceptionDialog(activity,"未获取到APPID","00001",null);
            return "";
        }

        return KyzhSpDatas.APPID;
    }
}
