/*
 * Reads button background and text colours from KyzhSpDatas.KYZHCONFIG and applies them to a
 * TextView. An empty value falls back to #FA8C08 for the background and white for the text.
 */
package com.tellerel.sdk2.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhSpDatas;

public class StyleUtil {
    public static int getBtnBgColor(){
        if(TextUtils.isEmpty(KyzhSpDatas.KYZHCONFIG.getButtonbgcolor())){
            return Color.parseColor("#FA8C08");
        }else {
            // A non-empty value that Color.parseColor cannot read throws IllegalArgumentException.
            return Color.parseColor(KyzhSpDatas.KYZHCONFIG.getButtonbgcolor());
        }
    }
    public static int getTextColor(){
        if(TextUtils.isEmpty(KyzhSpDatas.KYZHCONFIG.getButtonfontcolor())){
            return Color.parseColor("#ffffff");
        }else {
            return Color.parseColor(KyzhSpDatas.KYZHCONFIG.getButtonfontcolor());
        }
    }
    public static void setTextStyle(TextView v){
        v.setTextColor(getTextColor());
        // Tints the existing background instead of replacing it, so the view keeps its shape.
        v.setBackgroundTintList(ColorStateList.valueOf(getBtnBgColor()));
    }
}
