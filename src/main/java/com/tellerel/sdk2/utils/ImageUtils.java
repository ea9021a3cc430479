/*
 * Loads a remote image into an ImageView through the ImageLoader library, bound either to an
 * Activity or to the SDK's global context. Both overloads ignore null or empty URLs and prefix
 * "http:" to URLs that start with a slash.
 */
package com.tellerel.sdk2.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.tellerel.sdk2.init.KyzhSdk;
import com.zhy.base.imageloader.ImageLoader;

/**
 * 图片加载工具类
 */
public class ImageUtils {
    /**
     * 加载图片（Activity上下文）
     *
     * @param context Activity上下文
     * @param url 图片URL
     * @param img 目标ImageView
     */
    public static void loadImage(Activity context, String url, ImageView img) {
        // Avoids starting a load tied to an Activity that has already been torn down.
        if (context.isDestroyed()) {
            return;
        }
        if (url != null && url.length() > 0) {
            // 处理相对URL（以/开头的）
            if (url.charAt(0) == '/') {
                ImageLoader.with(context).load("http:" + url, img);
            } else {
                ImageLoader.with(context).load(url, img);
            }
        }
    }

    /**
     * 加载图片（全局上下文）
     *
     * @param url 图片URL
     * @param img 目标ImageView
     */
    public static void loadImage(String url, ImageView img) {
        if (url != null && url.length() > 0) {
            if (url.charAt(0) == '/') {
                // Uses KyzhSdk.Kyzhcontext, so it needs no Activity but does need the SDK context
                // set beforehand.
                ImageLoader.with(KyzhSdk.Kyzhcontext).load("http:" + url, img);
            } else {
                ImageLoader.with(KyzhSdk.Kyzhcontext).load(url, img);
            }
        }
    }
}
