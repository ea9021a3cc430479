/*
 * Tests BrowserActivity through Robolectric's WebView shadow: its title and colour, how its
 * WebViewClient routes links, back navigation, and the account-deletion page's report to the game.
 * Both tests open the screen with BrowserActivity.start from the game, and open builds the
 * activity from the intent that call records. The deletion test passes the page's answer to the
 * screen through the inherited alert, get and deletionButton helpers. It then checks the game's
 * listener, the backend account and which activities finish.
 */
package com.tellerel.sdk2.pager.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellerel.demo.MainActivity;
import com.tellerel.demo.SdkTestBase;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.weight.TitleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BrowserActivityTest extends SdkTestBase {

    @Test
    public void showsThePageUnderItsTitleAndBackGoesBackInThePagesHistory() {
        MainActivity game = startInitialisedMainActivity();
        idleFor(1100); // the demo's automatic login screen
        // Takes the login screen's intent off the queue, so the next started activity is the
        // browser.
        shadowOf(game).getNextStartedActivity();
        BrowserActivity browser = open(game, "用户协议", KyzhSpDatas.KYZHCONFIG.getXieyi());
        WebView web = browser.findViewById(id(browser, "webview"));
        TextView title = browser.findViewById(id(browser, "tvTitle"));
        assertEquals("用户协议", title.getText().toString());
        // The default title colour is the kyzh_font_33 colour resource.
        assertEquals(browser.getColor(browser.getResources().getIdentifier("kyzh_font_33", "color", browser.getPackageName())),
                title.getCurrentTextColor());
        // The URL passed to start is loaded during create.
        assertEquals(KyzhSpDatas.KYZHCONFIG.getXieyi(), shadowOf(web).getLastLoadedUrl());

        // A link on the page is loaded by the screen itself, with the backend as referrer.
        String link = KyzhSpDatas.KYZHCONFIG.getZhengce();
        // True means the screen handles the link itself by loading it in the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link)));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The Referer sent is the backend's base URL.
        assertEquals(HttpUrl.Baseurl, headers.get("Referer"));
        // A phone link is handed to the system.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("tel:10086")));
        // The tel: link leaves as an intent carrying its URI, and the page stays as it was.
        assertEquals(Uri.parse("tel:10086"), shadowOf(browser).getNextStartedActivity().getData());
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        // A colour given as a value stays the title's colour when a later title names none.
        TitleView titleView = browser.findViewById(id(browser, "titleView"));
        titleView.setTextColor(Color.RED);
        titleView.setTitle("用户协议", 0, true, false);
        assertEquals(Color.RED, title.getCurrentTextColor());

        shadowOf(web).pushEntryToHistory(KyzhSpDatas.KYZHCONFIG.getXieyi()); // the renderer's history of
        shadowOf(web).pushEntryToHistory(link);                             // the two pages shown
        // With two history entries, the first back press calls goBack once and keeps the screen
        // open.
        browser.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse("back first goes back in the page's history", browser.isFinishing());
        // After one goBack the shadow has no earlier page, so this press finishes the screen.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void deletionPageTellsTheGamesListenerAndClosesTheSdkScreens() throws Exception {
        // A new account, so deleting it touches no other test's account.
        MainActivity game = startLoggedInMainActivity("del" + System.nanoTime() % 1000000);
        String name = KyzhSpDatas.userName;
        // The deletion page URL is built from the backend's base URL and this account's token.
        String page = backend.baseUrl() + "?ct=page&name=logoff&token=" + backend.account(name).token;
        BrowserActivity browser = open(game, "注销账号", page);
        WebView web = browser.findViewById(id(browser, "webview"));
        // Installs a deletion listener for the game and returns the list its calls are written to.
        List<String> told = gameListensForDeletion();

        String button = deletionButton(page);
        // The server's answer to the button is delivered as the page's alert.
        alert(web, get(button));
        assertEquals(Arrays.asList("success"), told);
        // On success the account is gone from the backend and the login flag is cleared.
        assertEquals(null, backend.account(name));
        assertFalse(KyzhSpDatas.HASLOGIN);
        // Only the SDK screen finishes; the game activity stays.
        assertTrue("the SDK screen closes", browser.isFinishing());
        assertFalse("the game stays", game.isFinishing());

        String again = get(button); // the button pressed a second time
        // The account no longer exists, so the backend answers with a failure message.
        assertTrue(again, again.startsWith("注销失败"));
        alert(web, again);
        // A failure message reaches the listener unchanged.
        assertEquals(Arrays.asList("success", again), told);
        // Clears the listener, so the same failure is shown as a toast instead.
        KyzhLib.LogoffAmount(null);
        alert(web, again);
        assertEquals("without a listener the failure is shown", again, ShadowToast.getTextOfLatestToast());
    }

    /** The screen started through its own start method from the game, as NavUtils starts it. */
    private static BrowserActivity open(MainActivity game, String title, String url) {
        // Under Robolectric, start only records an intent; the activity is built from it here.
        BrowserActivity.start(game, title, url);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create through resume, so the URL is already loaded on return.
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static int id(BrowserActivity activity, String name) {
        // Looks up a view id by its resource name in the activity's package.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static WebResourceRequest request(String url) {
        // A minimal request that carries only a URL. The other methods report a main-frame GET
        // made with a user gesture and no redirect.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        };
    }
}
