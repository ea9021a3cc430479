package com.tellerel.sdk2.session;

import com.tellerel.sdk2.init.KyzhLib;

public class SessionStore {
    /**
     * Ends the program's session: token, chosen sub-account, saved auto-login token, float window.
     */
    public static void clear() {
        KyzhLib.cleanData();
    }
}
