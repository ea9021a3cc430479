package com.tellerel.sdk2.utils.language;

import java.util.Locale;

public class MultiLanguages {
    /**
     * The language the app runs in.
     */
    public static Locale getAppLanguage() {
        return Locale.getDefault();
    }
}
