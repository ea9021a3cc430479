/*
 * Drives the pay activity from both demo activities under Robolectric. Robolectric's WebView does
 * not run pages, so render fetches the loaded URL from the test backend. It picks out each
 * alert("...") call of the page with a regex and passes it to the activity's own WebChromeClient.
 * Those alerts are how the activity learns an order's outcome: an order alert alone leaves it
 * open, while the success alert finishes it. Tests mark backend orders paid between renders to
 * switch the outcome. close destroys the finished activity so its result reaches the game's
 * listener, main status text or the old demo's error log.
 */
package com.tellerel.sdk2.pager.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellerel.demo.MainActivity;
import com.tellerel.demo.OldMainActivity;
import com.tellerel.demo.R;
import com.tellerel.demo.SdkTestBase;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.beans.SmallBean;
import com.tellerel.sdk2.channel.YeeGameSDK;
import com.tellerel.sdk2.channel.core.model.PayRequest;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.pager.weal.KyzhWealActivity;
import com.tellerel.sdk2.utils.RequestUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.BackendServer;

public class KyzhPayActivityTest extends SdkTestBase {

    @Test
    public void payFromTheNewDemoFailsWhileUnpaidAndSucceedsOnceTheOrderIsPaid() throws Exception {
        // Logs a new account in; KyzhSpDatas.selectItem then holds the chosen sub-account whose
        // uid the pay URL carries.
        MainActivity main = startLoggedInMainActivity("pt_payer1");
        SmallBean.Data.Small_list sub = KyzhSpDatas.selectItem;

        main.findViewById(R.id.btn_pay).performClick();
        ActivityController<KyzhPayActivity> pay = followPay(main);
        String url = lastUrl(pay.get());
        // The URL carries uid, app id and the game's order id, which begins with ORDER_.
        String expected = backend.baseUrl() + "?ct=h5pay&uid=" + sub.getUid() + "&appid=demo_app_id&cporderid=ORDER_";
        assertTrue(url, url.startsWith(expected));
        // sign is the MD5 of uid, app id, server id and amount joined with no separator; extinfo
        // is percent-encoded with Uri.encode.
        assertTrue(url, url.endsWith("&serverid=SERVER_001&charid=ROLE_001&extinfo=" + Uri.encode("这是一个测试支付订单") + "&amount=0.01&sign="
                + RequestUtils.md5(sub.getUid() + "demo_app_id" + "SERVER_001" + "0.01") + "&paycanal=android&sdk=2.0"));
        assertEquals("支付金额: ¥0.01", text(pay.get(), "tvPayAmount"));

        // An unpaid order yields one alert, "order" plus the order id, and the screen stays open.
        List<String> alerts = render(pay.get());
        assertEquals(1, alerts.size());
        assertFalse(pay.get().isFinishing());
        // substring(5) strips the five letters of "order", leaving the backend order id.
        BackendServer.Order order = backend.order(alerts.get(0).substring(5));
        assertFalse(order.paid);

        // the pay-history button opens the pay records, which list this order
        pay.get().findViewById(id(pay.get(), "tvPayHistory")).performClick();
        Intent history = shadowOf(pay.get()).getNextStartedActivity();
        assertEquals(KyzhWealActivity.class.getName(), history.getComponent().getClassName());
        // The pay-history button opens the welfare activity with nav type "8".
        assertEquals("8", ((Nav) history.getSerializableExtra("nav")).getType());
        Activity records = Robolectric.buildActivity(KyzhWealActivity.class, history).setup().get();
        waitUntil("the pay records", () -> visibleTexts(records.getWindow().getDecorView()).contains("0.01"));

        pay.get().onBackPressed();
        close(pay);
        // The failure reaches the main activity only after the screen is closed and destroyed.
        waitUntil("failure reported", () -> text(main, R.id.tv_status).equals("状态: 支付失败: 支付失败"));

        main.findViewById(R.id.btn_pay).performClick();
        pay = followPay(main);
        String orderId = render(pay.get()).get(0).substring(5);
        // Once the order is paid the page adds the success alert, which finishes the screen.
        backend.order(orderId).paid = true;
        assertEquals(List.of("order" + orderId, "支付成功"), render(pay.get()));
        assertTrue(pay.get().isFinishing());
        close(pay);
        waitUntil("success reported", () -> text(main, R.id.tv_status).equals("状态: 支付成功，订单ID: " + orderId));
    }

    @Test
    public void payFromTheOldDemoShowsTheWalletAndReportsToItsListener() throws Exception {
        MainActivity main = startLoggedInMainActivity("pt_payer2");
        main.findViewById(R.id.btn_goto_old_demo).performClick();
        Activity old = Robolectric.buildActivity(OldMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // a coin purchase of 30, paid: the wallet line shows it
        List<String> coinUrl = new ArrayList<>();
        // Fully qualified because PayRequest is already imported from the channel model.
        com.tellerel.sdk2.net.request.pay.PayRequest.payCoin("30", "alipay", new RequestListener<String>() {
            @Override
            public void onSuccess(String url) {
                coinUrl.add(url);
            }

            @Override
            public void error(String msg) {
                coinUrl.add(msg);
            }
        });
        waitUntil("coin order", () -> !coinUrl.isEmpty());
        // The greedy pattern removes everything up to the last "id=", for example "...&id=42"
        // leaves "42", the backend coin order.
        backend.order(coinUrl.get(0).replaceAll(".*id=", "")).paid = true;

        old.findViewById(R.id.ivPay).performClick();
        ActivityController<KyzhPayActivity> pay = followPay(old);
        String url = lastUrl(pay.get());
        // The old demo sends its own fixed order, server, role, text and amount 2.
        assertTrue(url, url.contains("&cporderid=32131231&serverid=54&charid=555&extinfo=" + Uri.encode("支付") + "&amount=2&"));
        // The wallet loads asynchronously and shows the 30 coins bought above.
        waitUntil("wallet line", () -> text(pay.get(), "tvPtb").equals("30"));
        assertEquals("0", text(pay.get(), "tvBb"));
        android.widget.ImageView head = pay.get().findViewById(id(pay.get(), "ivHead"));
        assertTrue(head.isShown() && head.getDrawable() != null);

        String orderId = render(pay.get()).get(0).substring(5);
        assertEquals("32131231", backend.order(orderId).cporderid);
        pay.get().onBackPressed();
        close(pay);
        // The old demo reports a closed, unpaid screen to its listener, which logs an error.
        assertTrue(logged("OldMainActivity.java", "error: 支付失败"));

        old.findViewById(R.id.ivPay).performClick();
        ActivityController<KyzhPayActivity> again = followPay(old);
        // The order is paid after the screen opened but before the page renders, so the same order
        // now succeeds.
        backend.order(orderId).paid = true; // the same game order, paid meanwhile
        assertEquals(List.of("order" + orderId, "支付成功"), render(again.get()));
        close(again);
        assertTrue(logged("OldMainActivity.java", "success: " + orderId));
    }

    @Test
    public void payIsRefusedBeforeLoginAndAlertsFromOtherPagesAreIgnored() throws Exception {
        // Initialised but not logged in.
        MainActivity main = startInitialisedMainActivity();
        List<String> failures = new ArrayList<>();
        PayRequest request = new PayRequest();
        request.setOrderId("ORDER_1");
        request.setAmount(6);
        YeeGameSDK.getInstance().pay(main, request, payRecorder(failures));
        assertEquals(List.of("ORDER_1 -1 您暂未登录,请先登录"), failures);
        waitUntil("automatic login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        // A refused pay starts no pay screen; the next started activity is the automatic login.
        assertFalse(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("KyzhPayActivity"));

        loginNewAccount("pt_payer3", "secret123");
        waitUntil("login", () -> text(main, R.id.tv_status).equals("状态: 登录成功"));
        // the game's values reach the server whole, reserved characters and all
        request.setOrderId("ORDER_2");
        request.setRoleId("R&1");
        request.setProductDescription("礼包&双倍 60");
        YeeGameSDK.getInstance().pay(main, request, payRecorder(failures));
        ActivityController<KyzhPayActivity> pay = followPay(main);
        BackendServer.Order order = backend.order(render(pay.get()).get(0).substring(5));
        assertEquals(List.of("ORDER_2", "R&1", "礼包&双倍 60"), List.of(order.cporderid, order.charid, order.extinfo));
        WebView web = pay.get().findViewById(id(pay.get(), "webView"));
        // "支付成功" from a page of another site does not count; it is answered all the same, as is
        // an alert whose text means nothing to the screen
        assertTrue(alert(web, "https://pay.other.example/cashier", "支付成功"));
        assertTrue(alert(web, shadowOf(web).getLastLoadedUrl(), "请稍候"));
        assertFalse(pay.get().isFinishing());
        // a certificate error cancels the load and lets no plain-http content into the page after it
        boolean[] cancelled = {false};
        // Only cancel is overridden; the SSL error is null, which the client must accept here.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        pay.get().onBackPressed();
        close(pay);
        // Failures accumulate in order: the refusal before login, then the closed screen.
        assertEquals(List.of("ORDER_1 -1 您暂未登录,请先登录", "ORDER_2 -1 支付失败"), failures);
    }

    // ------------------------------------------------------------------ helpers

    private static ActivityController<KyzhPayActivity> followPay(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(KyzhPayActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the WebView has loaded its URL.
        return Robolectric.buildActivity(KyzhPayActivity.class, intent).setup();
    }

    /** The screen is closed (back or the page's success); the host then destroys it. */
    private static void close(ActivityController<KyzhPayActivity> pay) {
        assertTrue(pay.get().isFinishing());
        pay.pause().stop().destroy();
        // Gives the result posted on destroy 100 ms of looper time to reach the listener.
        idleFor(100);
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static String text(Activity activity, String name) {
        return ((TextView) activity.findViewById(id(activity, name))).getText().toString();
    }

    private static String lastUrl(KyzhPayActivity pay) {
        return shadowOf((WebView) pay.findViewById(id(pay, "webView"))).getLastLoadedUrl();
    }

    /**
     * The renderer's part: fetches the page the WebView loaded from the stand-in and hands each
     * alert of its script to the activity's own WebChromeClient, in order. Returns the alerts.
     */
    private static List<String> render(KyzhPayActivity pay) throws Exception {
        WebView web = pay.findViewById(id(pay, "webView"));
        String url = shadowOf(web).getLastLoadedUrl();
        // Parsing twice with toASCIIString percent-encodes non-ASCII text such as the Chinese
        // extinfo, which HttpURLConnection needs.
        HttpURLConnection connection = (HttpURLConnection) new URI(new URI(url).toASCIIString()).toURL().openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        List<String> alerts = new ArrayList<>();
        // Captures the double-quoted text of each alert call; text containing a quote would not
        // match.
        Matcher m = Pattern.compile("alert\\(\"([^\"]*)\"\\)").matcher(body.toString("UTF-8"));
        while (m.find()) {
            alerts.add(m.group(1));
            // Every alert must be handled and answered, as a browser needs before the script goes
            // on.
            assertTrue("alert answered: " + m.group(1), alert(web, url, m.group(1)));
        }
        return alerts;
    }

    /** Delivers one alert; true when the client took it and answered it (the page's script goes on). */
    private static boolean alert(WebView web, String url, String message) {
        boolean[] answered = {false};
        // The receiver runs when the client confirms or cancels the result.
        JsResult result = new JsResult(r -> answered[0] = true);
        boolean handled = shadowOf(web).getWebChromeClient().onJsAlert(web, url, message, result);
        // False unless the client returned true and also answered, by confirm or cancel.
        return handled && (answered[0] || shadowOf(result).wasCancelled());
    }

    private static boolean logged(String where, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matches error-level entries whose message contains the given file name and ends with
            // the message.
            if (item.type == Log.ERROR && item.msg.contains(where) && item.msg.endsWith(message)) {
                return true;
            }
        }
        return false;
    }
}
