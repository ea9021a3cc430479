/*
 * Calls the kyzh channel providers through ChannelManager as a game would, after the inherited
 * base has started an initialised or logged-in MainActivity. The data test sends seven event calls
 * to one callback and waits for seven results, because they complete asynchronously. The pay test
 * checks its order calls right after making them, so their callbacks must fire before each call
 * returns. The float test drives the ball through its provider, then checks that switching account
 * logs out and reopens the login screen.
 */
package com.tellerel.sdk2.channel.providers.kyzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tellerel.demo.MainActivity;
import com.tellerel.demo.SdkTestBase;
import com.tellerel.sdk2.channel.core.callback.DataCallback;
import com.tellerel.sdk2.channel.core.callback.LoginCallback;
import com.tellerel.sdk2.channel.core.callback.PayCallback;
import com.tellerel.sdk2.channel.core.interfaces.IDataProvider;
import com.tellerel.sdk2.channel.core.interfaces.IFloatProvider;
import com.tellerel.sdk2.channel.core.interfaces.IPayProvider;
import com.tellerel.sdk2.channel.core.manager.ChannelManager;
import com.tellerel.sdk2.channel.core.model.PayMethod;
import com.tellerel.sdk2.channel.core.model.UserInfo;
import com.tellerel.sdk2.floatview.FloatView;
import com.tellerel.sdk2.pager.login.KyzhLoginActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The kyzh providers' calls beyond login, pay and role reports, as a game reaches them. */
public class KyzhProvidersTest extends SdkTestBase {

    @Test
    public void dataEventsReachTheirCallbacks() {
        startInitialisedMainActivity();
        IDataProvider data = ChannelManager.getInstance().getDataProvider();
        // A copy-on-write list, because callbacks may add entries off the test thread while the
        // test thread polls the size.
        List<String> results = new CopyOnWriteArrayList<>();
        DataCallback callback = new DataCallback() {
            public void onSuccess(String channelName, String message) { results.add(channelName + " " + message); }
            public void onFailure(String channelName, int errorCode, String message) { results.add("failure " + message); }
            public void onProgress(String channelName, int progress) { }
        };
        // Every call below passes the same callback, so all results collect in one list.
        data.levelStart("L1", "第一关", callback);
        data.levelComplete("L1", "第一关", "win", callback);
        data.setUserLevel(7, callback);
        data.setPaidAmount(6.0, "CNY", callback);
        data.reportUserAction("open_shop", Map.of("from", "menu"), callback);
        data.setUserProperties(Map.of("vip", 1), callback);
        data.submitExtendData("guild_join", Map.of("guild", "g1"), callback);
        // Each call adds exactly one line, success or failure, so seven lines means every call has
        // answered. Their order is not checked.
        waitUntil("seven results", () -> results.size() == 7);
        // Passing the list as the message prints every result if any call failed.
        assertFalse(results.toString(), results.stream().anyMatch(r -> r.startsWith("failure")));
        // A success line is the callback's first argument plus the message. For extended data that
        // first argument is the event name passed in.
        assertTrue(results.contains("guild_join 扩展数据提交成功"));
    }

    @Test
    public void payMethodsAndOrderCallsAnswerTheGame() {
        startInitialisedMainActivity();
        IPayProvider pay = ChannelManager.getInstance().getPayProvider();
        // Exactly these three methods, in this order.
        assertEquals(List.of(PayMethod.ALIPAY, PayMethod.WECHAT, PayMethod.CHANNEL_PAY), pay.getSupportedPayMethods());
        // A new PayMethod with a supported id and its own display name is accepted, so the match
        // does not rely on the same instance.
        assertTrue(pay.isPayMethodAvailable(new PayMethod(PayMethod.WECHAT.getMethodId(), "微信")));
        assertFalse(pay.isPayMethodAvailable(PayMethod.UNION_PAY));
        // A null method gives false rather than an exception.
        assertFalse(pay.isPayMethodAvailable(null));

        List<String> results = new CopyOnWriteArrayList<>();
        PayCallback callback = new PayCallback() {
            public void onPaySuccess(String orderId, String transactionId, double amount, String currency) { results.add(orderId + "/" + transactionId); }
            public void onPayFailure(String orderId, int errorCode, String message) { results.add("failure " + message); }
            public void onPayCancel(String orderId) { }
            public void onPayProgress(String orderId, String progress) { }
        };
        // Each call records "orderId/transactionId" on success and "failure " plus the message
        // otherwise.
        pay.supplementOrder("A1", callback);
        pay.consumePurchase("A2", callback);
        pay.restorePurchases(callback);
        // Checked without waiting, in call order. Supplement answers with "supplement_" plus the
        // order id, consume echoes the order id, and restore uses fixed ids.
        assertEquals(List.of("A1/supplement_A1", "A2/A2", "restore/restore_transaction"), results);
    }

    @Test
    public void floatCallsShowFadeAndHideTheBallAndSwitchAccountReopensLogin() {
        MainActivity main = startLoggedInMainActivity("pt_float1");
        IFloatProvider ball = ChannelManager.getInstance().getFloatProvider();
        // Shows the ball over the logged-in activity.
        ball.showFloat(main);
        assertTrue(ball.isFloatShowing());
        ball.setFloatAlpha(0.5f);
        // The alpha set through the provider lands on the FloatView singleton.
        assertEquals(0.5f, FloatView.getInstance(main).getAlpha(), 0f);
        ball.setFloatVisible(false);
        // setFloatVisible(false) makes isFloatShowing report false.
        assertFalse(ball.isFloatShowing());

        // The callback ignores every outcome; only the side effects are checked.
        ChannelManager.getInstance().getLoginProvider().switchAccount(main, new LoginCallback() {
            public void onLoginSuccess(UserInfo userInfo, String accessToken) { }
            public void onLoginFailure(int errorCode, String message) { }
            public void onLoginCancel() { }
        });
        // Switching account leaves the user logged out and starts the login screen.
        assertFalse(ChannelManager.getInstance().getLoginProvider().isLoggedIn());
        assertEquals(KyzhLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
