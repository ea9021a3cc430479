/*
 * Small helpers for view visibility, dp-to-pixel conversion and height changes.
 */
package com.tellerel.sdk2.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /**
     * true 显示；false 或 null 隐藏（GONE）
     */
    public static void setVisibility(Boolean show, View... views) {
        int visibility = Boolean.TRUE.equals(show) ? View.VISIBLE : View.GONE;
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds the value: 10dp at density 2.75 is 27.5, plus 0.5
        // gives 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The view must already have layout params, or this line throws on null.
        params.height = height;
        // Setting the params back triggers a new layout; changing the field alone does not.
        view.setLayoutParams(params);
    }
}
