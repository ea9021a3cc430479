/*
 * Runs one game session through KyzhLibCompat: init, a pay refused before login, login, a pay
 * abandoned on the pay screen, and logout. Every listener appends a line to the one shared list,
 * told, so the assertions check both what the game hears and in what order, by list position.
 * Login itself is completed by loginNewAccount; the login screen only has to be started.
 */
package com.tellerel.sdk2.channel.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tellerel.demo.SdkTestBase;
import com.tellerel.sdk2.beans.SmallBean;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.InitListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.PayListener;
import com.tellerel.sdk2.pager.login.KyzhLoginActivity;
import com.tellerel.sdk2.pager.pay.KyzhPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KyzhLibCompatTest extends SdkTestBase {

    @Test
    public void initLoginPayAndLogoutThroughTheCompatibilityLayer() {
        List<String> told = new CopyOnWriteArrayList<>();
        // The listeners are static fields set before init. The login line that loginNewAccount
        // later produces in told shows this listener is reached.
        KyzhLibCompat.accountListener = account(told);
        KyzhLibCompat.logoutListener = logout(told);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // Init answers after a backend request, so the test waits for the first entry.
        KyzhLibCompat.init(game, "demo_app_id", "demo_login_key", "demo_pay_key", true, true, new InitListener() {
            @Override
            public void success() {
                told.add("init");
            }

            @Override
            public void error() {
                told.add("init error");
            }
        });
        waitUntil("init", () -> !told.isEmpty());
        assertEquals(List.of("init"), told);
        assertTrue(KyzhLibCompat.isInitialized());

        // paying before login is refused with the SDK's message
        KyzhLibCompat.pay(game, "C-99", "gold_60", "六十金币", 6.0, pay(told));
        // remove(1) takes the refusal out again, so the login line lands at index 1. The refusal
        // is synchronous and starts no screen.
        assertEquals("pay error 您暂未登录,请先登录", told.remove(1));
        assertNull(shadowOf(game).getNextStartedActivity());

        KyzhLibCompat.login(game);
        // login only starts KyzhLoginActivity; loginNewAccount then does the screen's work.
        assertEquals(KyzhLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        SmallBean.Data.Small_list sub = loginNewAccount("pt_compat1", "secret123");
        assertEquals("login " + sub.getUid() + " " + sub.getToken(), told.get(1));
        assertTrue(KyzhLibCompat.isLoggedIn());
        assertEquals(sub.getUid(), KyzhLibCompat.getCurrentUser().getUserId());

        KyzhLibCompat.pay(game, "C-100", "gold_60", "六十金币", 6.0, pay(told));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(KyzhPayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<KyzhPayActivity> screen = Robolectric.buildActivity(KyzhPayActivity.class, intent).setup();
        String url = shadowOf((android.webkit.WebView) screen.get().findViewById(
                screen.get().getResources().getIdentifier("webView", "id", screen.get().getPackageName()))).getLastLoadedUrl();
        // The loaded URL carries the order id, the description URL-encoded as extinfo, the amount
        // as the double's string, and serverid and charid of 1.
        assertTrue(url, url.contains("&cporderid=C-100&serverid=1&charid=1&extinfo=" + Uri.encode("六十金币") + "&amount=6.0&"));
        // Leaving the pay screen by back and tearing it down without paying reaches the pay
        // listener as a failure.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertEquals("pay error 支付失败", told.get(2));

        // logout tells its listener before returning and clears the current user.
        KyzhLibCompat.logout();
        assertEquals("logout", told.get(3));
        assertFalse(KyzhLibCompat.isLoggedIn());
        assertNull(KyzhLibCompat.getCurrentUser());

    }

    /**
     * Each listener factory formats its calls into told, so one list records the order of every
     * callback.
     */
    private static AccountListener account(List<String> told) {
        return new AccountListener() {
            @Override
            public void success(String token, String uid) {
                told.add("login " + uid + " " + token);
            }

            @Override
            public void error(String error) {
                told.add("login error " + error);
            }
        };
    }

    private static LogoutListener logout(List<String> told) {
        return new LogoutListener() {
            @Override
            public void success() {
                told.add("logout");
            }

            @Override
            public void error(String error) {
                told.add("logout error " + error);
            }
        };
    }

    private static PayListener pay(List<String> told) {
        return new PayListener() {
            @Override
            public void success(String orderId) {
                told.add("pay " + orderId);
            }

            @Override
            public void error(String err) {
                told.add("pay error " + err);
            }
        };
    }
}
