/*
 * Runs OldMainActivity's start-up under Robolectric and checks the order of the SDK's dialogs:
 * loading, then the agreement (UserTipsDialog), then the notice (GongGaoDialog). Init counts as
 * succeeded only once the notice is closed. The dialogs live in static fields, which the tests
 * poll to see which one is up. restart mimics a fresh process, so the tests can check what carries
 * over to a later start.
 */
package com.tellerel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.util.Log;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.utils.dialog.GongGaoDialog;
import com.tellerel.sdk2.utils.dialog.LoadDialog;
import com.tellerel.sdk2.utils.dialog.UserTipsDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class OldMainActivityInitTest extends SdkTestBase {

    /**
     * Robolectric keeps static fields between tests, so a dialog left over from an earlier test
     * would satisfy the waits below at once.
     */
    @Before
    public void noDialogsLeft() {
        LoadDialog.dialog = null;
        UserTipsDialog.dialog = null;
        GongGaoDialog.dialog = null;
    }

    @Test
    public void theFirstStartOfTheDayShowsLoadingThenAgreementThenNoticeThenInitSucceeds() {
        Robolectric.buildActivity(OldMainActivity.class).setup();
        // The loading dialog is shown during setup, so it is the first dialog recorded.
        AlertDialog loading = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("正在初始化...", text(loading, "tv1"));

        // The agreement opens only after a background request answers, and by then the loading
        // dialog is closed.
        waitUntil("agreement", () -> UserTipsDialog.dialog != null && UserTipsDialog.dialog.isShowing());
        assertFalse(loading.isShowing());
        assertEquals(backend.baseUrl() + "?ct=page&name=zhiyin", page(UserTipsDialog.dialog));
        // Accepting the agreement clears its static field and opens the notice in the same looper
        // pass.
        press(UserTipsDialog.dialog, "tv3");

        assertNull(UserTipsDialog.dialog);
        assertTrue(GongGaoDialog.dialog.isShowing());
        assertEquals(backend.baseUrl() + "?ct=page&name=gonggao", page(GongGaoDialog.dialog));
        // While the notice is open, neither the HASINIT flag nor the success log line is present
        // yet.
        assertFalse(KyzhSpDatas.HASINIT);
        assertFalse(initSucceeded());
        press(GongGaoDialog.dialog, "tv3");

        assertNull(GongGaoDialog.dialog);
        assertTrue(KyzhSpDatas.HASINIT);
        assertTrue(initSucceeded());
    }

    @Test
    public void theAgreementIsShownOnceAndTheNoticeUntilItIsDismissedForTheDay() {
        Robolectric.buildActivity(OldMainActivity.class).setup();
        waitUntil("agreement", () -> UserTipsDialog.dialog != null);
        press(UserTipsDialog.dialog, "tv3");
        press(GongGaoDialog.dialog, "tv3");

        // next start: the agreement was accepted, the notice comes again; "今日不再提示" is ticked
        restart();
        waitUntil("notice", () -> GongGaoDialog.dialog != null);
        assertNull(UserTipsDialog.dialog);
        CheckBox tick = GongGaoDialog.dialog.findViewById(id("cbTips"));
        assertFalse(tick.isChecked());
        // Pressing the tvTips label toggles the checkbox that hides the notice for the rest of the
        // day.
        press(GongGaoDialog.dialog, "tvTips");
        assertTrue(tick.isChecked());
        press(GongGaoDialog.dialog, "tv3");
        assertTrue(initSucceeded());

        // a later start the same day shows nothing
        restart();
        // No dialog needs pressing on this start, so HASINIT turning true is the only signal to
        // wait on.
        waitUntil("init", () -> KyzhSpDatas.HASINIT);
        assertTrue(initSucceeded());
        assertNull(UserTipsDialog.dialog);
        assertNull(GongGaoDialog.dialog);
    }

    // ------------------------------------------------------------------ helpers

    /** A new start of the old demo in a new process: the SDK not yet initialised. */
    private static void restart() {
        // HASINIT is process-wide, so clearing it makes setup run init again. Clearing the log
        // stops initSucceeded from finding the previous start's line.
        KyzhSpDatas.HASINIT = false;
        ShadowLog.clear();
        Robolectric.buildActivity(OldMainActivity.class).setup();
    }

    private static int id(String name) {
        return org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", "com.tellerel.demo");
    }

    private static String text(AlertDialog dialog, String name) {
        return ((TextView) dialog.findViewById(id(name))).getText().toString();
    }

    private static String page(AlertDialog dialog) {
        return shadowOf((WebView) dialog.findViewById(id("web"))).getLastLoadedUrl();
    }

    /**
     * idleFor(0) runs whatever the click posted without moving the clock, so the next dialog is in
     * place before the caller checks.
     */
    private static void press(AlertDialog dialog, String name) {
        dialog.findViewById(id(name)).performClick();
        idleFor(0);
    }

    /** OldMainActivity's InitListener logs "初始化成功" when it hears success. */
    private static boolean initSucceeded() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.DEBUG && item.msg.contains("(OldMainActivity.java:") && item.msg.endsWith("初始化成功")) {
                return true;
            }
        }
        return false;
    }
}
