/*
 * Runs the pay screen under Robolectric against the test backend. Each test logs in, opens the
 * screen and waits for the tvPtb label. It then feeds the page's alert texts into the WebView and
 * checks what the screen opens, shows or reports. Listener outcomes collect in the shared result
 * list and are checked after the controller is paused, stopped and destroyed.
 */
package com.tellerel.sdk2.ui.usercenter.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.config.AppConfig;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.PayListener;
import com.tellerel.sdk2.ui.UiTestBase;
import com.tellerel.sdk2.ui.usercenter.coupon.KyzhCouponActivity;
import com.tellerel.sdk2.utils.RequestUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ui pay screen, started with the intent KyzhLib.startPay makes (the pay listener set), its
 * class being the ui one.
 */
public class KyzhPayActivityTest extends UiTestBase {
    /**
     * Filled by the listener made in pay, in call order: a success adds the bare order id and an
     * error adds "error:" plus the message, so one paid order reads as "[100001]".
     */
    private final List<String> result = new ArrayList<>();

    private ActivityController<KyzhPayActivity> pay(String cpOrder) {
        KyzhLib.startPay(main, cpOrder, "s1", "6", "c1", "ext", new PayListener() {
            @Override
            public void success(String orderId) {
                result.add(orderId);
            }

            @Override
            public void error(String msg) {
                result.add("error:" + msg);
            }
        });
        // startPay does not build the activity here; the intent it started is taken from main's
        // shadow and pointed at KyzhPayActivity before the controller is set up.
        Intent intent = shadowOf(main).getNextStartedActivity().setClass(main, KyzhPayActivity.class);
        return Robolectric.buildActivity(KyzhPayActivity.class, intent).setup();
    }

    @Test
    public void payPageWithWalletAndHistoryReportsThePaidOrder() throws Exception {
        String name = unique("upay");
        loginNewAccount(name, "secret123");
        login(name);
        ActivityController<KyzhPayActivity> controller = pay("cp-" + name);
        KyzhPayActivity pay = controller.get();
        waitUntil("wallet", () -> text(pay.getWindow().getDecorView(), "tvPtb").equals("0"));
        WebView web = view(pay, "webView");
        String url = shadowOf(web).getLastLoadedUrl();
        // The sign is the MD5 of uid, app id, server id and amount joined with no separator; for
        // server s1 and amount 6 it hashes uid + APPID + "s1" + "6".
        assertTrue(url, url.startsWith(backend.baseUrl() + "?ct=h5pay&uid=" + AppConfig.uid + "&appid=" + KyzhSpDatas.APPID
                + "&cporderid=cp-" + name + "&serverid=s1&charid=c1&extinfo=ext&amount=6&sign="
                + RequestUtils.md5(AppConfig.uid + KyzhSpDatas.APPID + "s1" + "6")));

        String page = get(url);
        // The backend's pay page embeds alert("order<id>"); the digits are captured and replayed
        // below as the alert text the screen would get.
        Matcher order = Pattern.compile("alert\\(\"order(\\d+)\"\\)").matcher(page);
        assertTrue(page, order.find());
        alert(web, "order" + order.group(1));
        alert(web, "领取代金券");
        next(pay, KyzhCouponActivity.class);

        click(pay, "tvPayHistory");
        KyzhPayHistoryActivity history = next(pay, KyzhPayHistoryActivity.class);
        View row = rows(history, "rvPayHistory", 1).get(0);
        // The new order is listed at 6 and unpaid, and the total stays 0 because the backend sums
        // only paid orders.
        assertEquals("6", text(row, "tv2"));
        assertEquals("未支付", text(row, "tv4"));
        assertEquals(name, text(history.getWindow().getDecorView(), "tv1"));
        assertEquals("累计充值：  0 ", text(history.getWindow().getDecorView(), "tv2"));

        // The order must be marked paid before the success alert, so the listener reports exactly
        // this id once the screen is destroyed.
        backend.order(order.group(1)).paid = true;
        alert(web, "支付成功");
        assertTrue(pay.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("[" + order.group(1) + "]", result.toString());
    }

    @Test
    public void closingUnpaidReportsFailureAndAnEndedSessionShowsTheServerMessage() {
        String name = unique("upay");
        loginNewAccount(name, "secret123");
        login(name);
        // The backend knows no account token "ended", so the screen's requests answer 请先登录, which
        // appears as a toast.
        AppConfig.token = "ended";
        ActivityController<KyzhPayActivity> controller = pay("cp-x");
        waitToast("请先登录");
        controller.pause().stop().destroy();
        assertEquals("[error:支付失败]", result.toString());
    }

    @Test
    public void startedByItsIntentAfterAUiLoginItClosesWithoutAPayListener() {
        uiLogin(unique("upay"));
        // The extras carry the same values startPay takes: the order id, server, amount, extra
        // info and character id.
        Intent intent = new Intent(main, KyzhPayActivity.class).putExtra("orderid", "cp-1").putExtra("server", "s1")
                .putExtra("money", "6").putExtra("extinfo", "ext").putExtra("charid", "c1");
        ActivityController<KyzhPayActivity> controller = Robolectric.buildActivity(KyzhPayActivity.class, intent).setup();
        waitUntil("wallet", () -> text(controller.get().getWindow().getDecorView(), "tvPtb").equals("0"));
        // With no pay listener set, the success alert must still finish the screen, and destroying
        // it must not throw.
        alert(view(controller.get(), "webView"), "支付成功");
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
