/*
 * Reads a channel string stored in the APK's Walle payload block and pulls an identifier out of
 * it. readMemberId opens the installed APK at sourceDir and asks PayloadReader for the block under
 * WALLE_CHANNEL_ID. It then passes the text to parseChannelValue, first for coid and then for
 * member_id. If the block is missing, neither key gives a value, or reading throws, it returns the
 * manifest channel from ManifestUtil instead.
 */
package com.tellerel.sdk2.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.walle.PayloadReader;

import java.io.File;

import json.JsonHelper;

/**
 * 从 APK 中读取 Walle 渠道信息，获取 member_id
 */
public class ChannelReader {

    private static final String TAG = "WalleVerify";
    /**
     * Key of the payload block that holds the channel text. PayloadReader looks the block up by
     * this ID, so it must match the ID the block was written under.
     */
    private static final int WALLE_CHANNEL_ID = 0x71777777;

    // 解析 JSON 或 "key=value,key=value" 格式
    private static String parseChannelValue(String channelStr, String key) {
        if (TextUtils.isEmpty(channelStr)) return "";
        // 尝试JSON解析
        try {
            // JSON is tried only when the text starts with "{". A parse error, or an empty value
            // for the key, falls through to the key=value scan.
            if (channelStr.startsWith("{")) {
                String value = JsonHelper.parse(channelStr).getString(key);
                if (!TextUtils.isEmpty(value)) return value;
            }
        } catch (Exception ignored) {}
        // 尝试 key=value 格式
        String[] pairs = channelStr.split(",");
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            // eq > 0 rejects an empty key and eq < length-1 rejects an empty value, so "coid=" and
            // "=5" are skipped. " coid = 12" is trimmed to key "coid" and value "12".
            if (eq > 0 && eq < pair.length() - 1) {
                String pairKey = pair.substring(0, eq).trim();
                String pairValue = pair.substring(eq + 1).trim();
                if (key.equals(pairKey)) return pairValue;
            }
        }
        // An empty string, not null, means the key was absent, which callers test with
        // TextUtils.isEmpty.
        return "";
    }

    /**
     * 从 APK 中读取 Walle 渠道信息，返回 coid 或 member_id
     * 拿不到就返回 manifest channel 兜底
     */
    public static String readMemberId(Context context) {
        try {
            String apkPath = context.getApplicationInfo().sourceDir;
            Log.d(TAG, "apkPath=" + apkPath);

            File apkFile = new File(apkPath);
            String channelStr = PayloadReader.getString(apkFile, WALLE_CHANNEL_ID);
            Log.d(TAG, "Walle channel=" + channelStr);

            if (!TextUtils.isEmpty(channelStr)) {
                // 先尝试 coid，再 member_id
                String coid = parseChannelValue(channelStr, "coid");
                if (!TextUtils.isEmpty(coid)) {
                    Log.d(TAG, "parsed coid=" + coid);
                    return coid;
                }
                String memberId = parseChannelValue(channelStr, "member_id");
                if (!TextUtils.isEmpty(memberId)) {
                    Log.d(TAG, "parsed member_id=" + memberId);
                    return memberId;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "readMemberId exception", e);
        }
        // 兜底：返回 manifest 里的 channel
        String fallback = ManifestUtil.getChannel(context);
        Log.d(TAG, "fallback ManifestUtil.getChannel=" + fallback);
        return fallback;
    }
}
