package com.tellerel.sdk2.utils.language;

import java.util.Locale;

/**
 * 语言切换监听器
 */

public interface OnLanguageListener {

    /**
     * 系统语言变化监听器
     *
     * @param oldLocate                   旧语言
     * @param newLocate                   新语言
     */
    void onSystemLocaleChange(Locale oldLocate, Locale newLocate);

    /**
     * App切换语言监听回调
     *
     * @param oldLocate                   旧语言
     * @param newLocate                   新语言
     */
    void onAppLocaleChange(Locale oldLocate, Locale newLocate);
}
