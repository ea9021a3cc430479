package com.tellerel.demo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.beans.SmallBean;
import com.tellerel.sdk2.channel.YeeGameSDK;
import com.tellerel.sdk2.channel.core.callback.PayCallback;
import com.tellerel.sdk2.channel.factory.ChannelFactory;
import com.tellerel.sdk2.floatview.FloatUtils;
import com.tellerel.sdk2.floatview.FloatView;
import com.tellerel.sdk2.floatview.PopDialog;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.init.KyzhSdk;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.BaseTask;
import com.tellerel.sdk2.net.request.login.LoginRequest;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.utils.eventbus.EventBus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.BackendServer;

/**
 * Shared set-up for the tests: a fresh stand-in backend on a free port of 127.0.0.1, the app pointed at
 * it, and the SDK's process-wide state cleared (Robolectric keeps static fields between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static BackendServer backend;

    @Before
    public void startBackendAndResetSdk() throws Exception {
        if (backend != null) {
            backend.stop();
        }
        backend = BackendServer.start(0);
        System.setProperty("kyzh.baseurl", backend.baseUrl());
        YeeGameSDK.getInstance().destroy();
        ChannelFactory.clearCache();
        KyzhSpDatas.HASINIT = false;
        KyzhSpDatas.HASLOGIN = false;
        KyzhSpDatas.KYZHTOKEN = "";
        KyzhSpDatas.KYZHCONFIG = null;
        KyzhSpDatas.KYZH_ShowFloat = false;
        KyzhSpDatas.selectItem = null;
        KyzhSpDatas.userName = null;
        KyzhLib.context = null;
        KyzhLib.accountListener = null;
        KyzhLib.logoutListener = null;
        KyzhLib.switchSmallListener = null;
        KyzhLib.logofflistener = null;
        field(KyzhLib.class, "payListener").set(null, null);
        KyzhSdk.activitys.clear();
        KyzhSdk.finishActivitys.clear();
        ((List<?>) field(EventBus.class, "subscribers").get(EventBus.getInstance())).clear();
        field(FloatView.class, "windowView").set(null, null);
        field(FloatUtils.class, "mFloatView").set(null, null);
        field(FloatUtils.class, "sensorHelper").set(null, null);
        field(PopDialog.class, "window").set(null, null);
        FloatUtils.mFloatManager = null;
        FloatUtils.showFloatView = false;
        FloatUtils.showOtherView = false;
    }

    /** Lets the requests a test left in flight answer while its screens still exist, not in the next test. */
    @After
    public void finishRequestsInFlight() {
        waitForRequests();
    }

    /** Runs the main looper until no request is in flight and every answer has been handled. */
    protected static void waitForRequests() {
        waitUntil("requests in flight", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread ->
                Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith(BaseTask.class.getName()))));
        idleFor(0);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper, moving its clock on, until the condition holds; background requests included. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on by the given time, running what falls due. */
    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** MainActivity started the way the host starts it, with its automatic init done. */
    protected static MainActivity startInitialisedMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("init", () -> text(activity, R.id.tv_status).contains("SDK初始化成功"));
        return activity;
    }

    /**
     * A new account on the backend, left logged in the way the login screens leave it: registered
     * through LoginRequest (KYZHTOKEN = its sdk_token), real name set through UserRequest.setIdCard
     * (张三, 110101199003071234) as VerifyFragment does, its first sub-account taken from
     * UserRequest.getSmallList as KyzhSpDatas.selectItem, then LoginResultFragment's step (float and
     * login flags, KyzhLib.accountListener told when set). Needs the SDK initialised.
     */
    protected static SmallBean.Data.Small_list loginNewAccount(String name, String password) {
        List<String> errors = new ArrayList<>();
        LoginRequest.UserRegister(name, password, new RequestListener<LoginBean.Data>() {
            @Override
            public void onSuccess(LoginBean.Data data) {
                KyzhSpDatas.KYZHTOKEN = data.getSdk_token();
            }

            @Override
            public void error(String msg) {
                errors.add(msg);
            }
        });
        waitUntil("registration of " + name, () -> !KyzhSpDatas.KYZHTOKEN.isEmpty() || !errors.isEmpty());
        if (!errors.isEmpty()) {
            throw new AssertionError("registration failed: " + errors);
        }
        List<String> verified = new ArrayList<>();
        UserRequest.setIdCard("张三", "110101199003071234", new RequestListener<String>() {
            @Override
            public void onSuccess(String msg) {
                verified.add(msg);
            }

            @Override
            public void error(String msg) {
                errors.add(msg);
            }
        });
        waitUntil("real name of " + name, () -> !verified.isEmpty() || !errors.isEmpty());
        UserRequest.getSmallList(new RequestListener<SmallBean.Data>() {
            @Override
            public void onSuccess(SmallBean.Data data) {
                KyzhSpDatas.userName = data.getPet_name();
                KyzhSpDatas.selectItem = data.getSmall_list().get(0);
            }

            @Override
            public void error(String msg) {
                errors.add(msg);
            }
        });
        waitUntil("sub-accounts of " + name, () -> KyzhSpDatas.selectItem != null || !errors.isEmpty());
        if (!errors.isEmpty()) {
            throw new AssertionError("sub-account list failed: " + errors);
        }
        KyzhSpDatas.KYZH_ShowFloat = true;
        KyzhSpDatas.HASLOGIN = true;
        if (KyzhLib.accountListener != null) {
            KyzhLib.accountListener.success(KyzhSpDatas.selectItem.getToken(), KyzhSpDatas.selectItem.getUid());
        }
        return KyzhSpDatas.selectItem;
    }

    /**
     * MainActivity initialised, its automatic login screen taken off the queue, and a new account
     * logged in through loginNewAccount, which tells MainActivity's listener ("登录成功").
     */
    protected static MainActivity startLoggedInMainActivity(String name) {
        MainActivity main = startInitialisedMainActivity();
        waitUntil("automatic login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        shadowOf(main).getNextStartedActivity();
        loginNewAccount(name, "secret123");
        waitUntil("login", () -> text(main, R.id.tv_status).equals("状态: 登录成功"));
        return main;
    }

    /** A game's pay callback that notes "success", or "orderId errorCode message" for a failure. */
    protected static PayCallback payRecorder(List<String> told) {
        return new PayCallback() {
            @Override
            public void onPaySuccess(String orderId, String transactionId, double amount, String currency) {
                told.add("success");
            }

            @Override
            public void onPayFailure(String orderId, int errorCode, String errorMessage) {
                told.add(orderId + " " + errorCode + " " + errorMessage);
            }

            @Override
            public void onPayCancel(String orderId) {
            }

            @Override
            public void onPayProgress(String orderId, String message) {
            }
        };
    }

    /** The game's listener for account deletion (KyzhLib.LogoffAmount): notes "success", or the message of a failure. */
    protected static List<String> gameListensForDeletion() {
        List<String> told = new ArrayList<>();
        KyzhLib.LogoffAmount(new GuestLoginListener() {
            @Override
            public void success() {
                told.add("success");
            }

            @Override
            public void error(String msg) {
                told.add(msg);
            }
        });
        return told;
    }

    /** An address on this machine where nothing listens, so a request to it fails at once. */
    protected static String deadAddress() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** The page's alert, delivered to the screen's own WebChromeClient as the renderer delivers it. */
    protected static void alert(WebView web, String message) {
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), message, new JsResult(r -> { })));
    }

    /** The address the deletion page's button fetches (its script alerts the text that comes back). */
    protected static String deletionButton(String page) throws Exception {
        String html = get(page);
        Matcher m = Pattern.compile("fetch\\('([^']+)'\\)").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    protected static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the visible views under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
