package com.tellerel.sdk2.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
    public static void showL(Context context, String t) {
        if (context != null && !TextUtils.isEmpty(t)) {
            Toast.makeText(context, t, Toast.LENGTH_SHORT).show();
        }
    }
}
