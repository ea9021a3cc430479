/*
 * Tracks the device's system locale. A static cache is read from the system Resources
 * configuration when the class loads. Each observer registered on the Application compares every
 * configuration change against that cache. On a change it updates the cache, clears
 * LanguagesConfig's stored setting when isSystemLanguage reports true, and notifies the
 * MultiLanguages listener with the old and new locales.
 */
package com.tellerel.sdk2.utils.language;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 系统组件回调观察者
 */
final class LanguagesObserver implements ComponentCallbacks {

    /** 当前系统语言（缓存） */
    private static volatile Locale sSystemLanguage;

    static {
        // Read at class load, so the first configuration change already has a previous locale to
        // compare against.
        sSystemLanguage = LanguagesUtils.getLocale(Resources.getSystem().getConfiguration());
    }

    public static Locale getSystemLanguage() {
        return sSystemLanguage;
    }

    public LanguagesObserver() {}

    /**
     * The observer holds no per-instance state, so every registered instance shares the one static
     * cache.
     */
    public static void register(Application application) {
        application.registerComponentCallbacks(new LanguagesObserver());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        final Locale currentSystemLanguage = LanguagesUtils.getLocale(newConfig);
        final Locale lastSystemLanguage = sSystemLanguage;

        // 更新切换后的系统语言
        LanguagesUtils.updateConfigurationChanged(MultiLanguages.getApplication(), newConfig);

        // 判断语言是否有变化
        if (currentSystemLanguage.equals(lastSystemLanguage)) {
            return;
        }
        // Reached only when the locale differs, e.g. cache zh_CN and new config en_US; a
        // font-scale change with the same locale returns above, after the application
        // configuration was already updated.
        sSystemLanguage = currentSystemLanguage;

        if (LanguagesConfig.isSystemLanguage(MultiLanguages.getApplication())) {
            LanguagesConfig.clearLanguage(MultiLanguages.getApplication());
        }

        final OnLanguageListener listener = MultiLanguages.getOnLanguagesListener();
        if (listener != null) {
            // lastSystemLanguage was captured before the cache was overwritten, so the listener
            // gets the real previous value.
            listener.onSystemLocaleChange(lastSystemLanguage, currentSystemLanguage);
        }
    }

    @Override
    public void onLowMemory() {}
}
