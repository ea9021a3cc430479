/*
 * Covers KyzhLib's static entry points where they refuse or fail: notice checks before and after
 * logout, init against an address that does not answer, role reports before init and without a
 * chosen sub-account, and the floating-view calls before and after login. Listener results are
 * collected as strings in copy-on-write lists, so asynchronous callbacks can be awaited with the
 * inherited waitUntil. Tests that need an initialised SDK first start MainActivity through the
 * base.
 */
package com.tellerel.sdk2.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tellerel.demo.MainActivity;
import com.tellerel.demo.SdkTestBase;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.floatview.FloatUtils;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.InitListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.NoticeListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KyzhLibTest extends SdkTestBase {

    @Test
    public void noticeIdChecksTheChosenSubAccountAndFailsOnceLoggedOut() {
        MainActivity main = startInitialisedMainActivity();
        loginNewAccount("pt_notice1", "secret123");
        List<String> results = new CopyOnWriteArrayList<>();
        // For a freshly logged-in account the check reports success.
        KyzhLib.noticeID(main, notice(results));
        waitUntil("checkwhuid", () -> !results.isEmpty());
        assertEquals(List.of("success"), results);

        // The logout listener's outcome is ignored; only the notice check that follows matters.
        KyzhLib.logOut(new LogoutListener() {
            @Override
            public void success() {
            }

            @Override
            public void error(String error) {
            }
        });
        // The same list is reused, so the second result lands at index 1.
        KyzhLib.noticeID(main, notice(results));
        waitUntil("checkwhuid after logout", () -> results.size() == 2);
        // Any error message passes. Only the "error " prefix added by the helper is checked.
        assertTrue(results.get(1), results.get(1).startsWith("error "));
    }

    @Test
    public void initThatCannotReachTheBackendTellsTheGame() throws Exception {
        // Points the base URL property at deadAddress() from the base, so init's request cannot
        // succeed.
        System.setProperty("kyzh.baseurl", deadAddress());
        List<String> results = new CopyOnWriteArrayList<>();
        // A plain Activity hosts init, so none of MainActivity's own start-up runs first.
        KyzhLib.init(Robolectric.buildActivity(Activity.class).setup().get(), "demo_app_id", "demo_login_key", "demo_pay_key", false, true, new InitListener() {
            @Override
            public void success() {
                results.add("success");
            }

            @Override
            public void error() {
                results.add("error");
            }
        });
        waitUntil("init failure", () -> !results.isEmpty());
        assertEquals(List.of("error"), results);
        // A failed init leaves HASINIT false.
        assertFalse(KyzhSpDatas.HASINIT);
    }

    @Test
    public void roleInfoIsHeldBackBeforeInitAndWithoutASubAccount() {
        List<String> results = new CopyOnWriteArrayList<>();
        // Counting first lets the last check prove that neither call added a report.
        int before = backend.roles.size();
        KyzhLib.pushRoleInfo("剑客", "R-1", "1", "10", "s1", "一区", role(results));
        // Before init the call only shows the wait toast.
        assertEquals("正在初始化请等待", ShadowToast.getTextOfLatestToast());

        startInitialisedMainActivity();
        KyzhLib.pushRoleInfo("剑客", "R-1", "1", "10", "s1", "一区", role(results));
        // After init but with no sub-account chosen, a different toast appears.
        assertEquals("没有选择小号", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to reach the listener or the backend before checking that
        // none did.
        idleFor(500);
        assertTrue(results.isEmpty());
        assertEquals(before, backend.roles.size());
    }

    @Test
    public void theFloatingViewCalls() {
        MainActivity main = startInitialisedMainActivity();
        // Logged out, open creates no manager at all.
        KyzhLib.openFloatingView(main); // not logged in: no ball
        assertNull(FloatUtils.mFloatManager);
        loginNewAccount("pt_float1", "secret123");
        KyzhLib.openFloatingView(main);
        assertTrue(FloatUtils.mFloatManager.isAddedWindow());
        KyzhLib.closeFloatingView(main);
        // Close clears the static manager, not only the view.
        assertNull(FloatUtils.mFloatManager);
    }

    // ------------------------------------------------------------------ helpers

    private static NoticeListener notice(List<String> results) {
        return new NoticeListener() {
            @Override
            public void success() {
                results.add("success");
            }

            @Override
            public void error(String msg) {
                results.add("error " + msg);
            }
        };
    }

    /**
     * Uses the same format for the GuestLoginListener that pushRoleInfo takes.
     */
    private static GuestLoginListener role(List<String> results) {
        return new GuestLoginListener() {
            @Override
            public void success() {
                results.add("success");
            }

            @Override
            public void error(String msg) {
                results.add("error " + msg);
            }
        };
    }
}
