/*
 * Gives the ui screen tests a started SDK with an empty session and a game account listener that
 * records each callback in told. It also supplies helpers that register and log in accounts, start
 * screens through their intents, and find, fill and click views by resource id name. Each test
 * begins in startSdk, which clears the AppConfig session, starts MainActivity, drops the login
 * screen that activity starts by itself and installs the listener. restoreLocale puts back the
 * locale captured when the test instance was built. View lookups go by id name through
 * getIdentifier, so a missing id fails an assertion that names it.
 */
package com.tellerel.sdk2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.demo.MainActivity;
import com.tellerel.demo.SdkTestBase;
import com.tellerel.sdk2.api.LoginApi;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.config.AppConfig;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.login.LoginRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ui/* screens of the other SDK version: the SDK initialised by MainActivity (its own login
 * screen taken off the queue), the ui session cleared, and the game's account listener recording.
 */
public abstract class UiTestBase extends SdkTestBase {
    /**
     * Shared by every test in the process and incremented on each call. It is seeded from the
     * clock so each run starts its numbering somewhere different.
     */
    private static final AtomicInteger serial = new AtomicInteger((int) (System.nanoTime() % 1000000));
    /**
     * Captured when the test instance is created, before any test changes the default, so
     * restoreLocale can put it back.
     */
    private final Locale locale = Locale.getDefault();
    protected MainActivity main;
    /** What the game's account listener was told: "token/uid" or "error:msg". */
    protected final List<String> told = new ArrayList<>();

    @Before
    public void startSdk() {
        // Cleared before MainActivity starts so the test begins with no session and no user left
        // over from an earlier test.
        AppConfig.token = AppConfig.preToken = AppConfig.uid = AppConfig.userName = "";
        AppConfig.verified = false;
        AppConfig.countryCodeEnabled = true;
        main = startInitialisedMainActivity();
        // Taking the queued login screen off the activity queue means later next(main, ...) calls
        // see only activities the test itself starts.
        waitUntil("automatic login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        shadowOf(main).getNextStartedActivity();
        // Installed after the SDK is up, so told holds only callbacks caused by the test's own
        // steps.
        KyzhLib.accountListener = new AccountListener() {
            @Override
            public void success(String token, String uid) {
                told.add(token + "/" + uid);
            }

            @Override
            public void error(String msg) {
                told.add("error:" + msg);
            }
        };
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    protected static String unique(String prefix) {
        // For example, unique("ureg") with the counter at 512345 gives "ureg512346".
        return prefix + serial.incrementAndGet();
    }

    /** A phone number nobody has used yet. */
    protected static String newPhone() {
        // Keeps the last eight digits of the counter, zero padded, after 139: a counter of 1234567
        // gives "13901234567", an 11-digit number.
        return String.format("139%08d", serial.incrementAndGet() % 100000000);
    }

    /** A new account (not verified), logged in by the ui login code. */
    protected String uiLogin(String name) {
        // The registration callback adds "" on success and the message on failure, so the
        // assertion below shows the server's message if registration fails.
        List<String> errors = new ArrayList<>();
        LoginRequest.UserRegister(name, "secret123", new RequestListener<LoginBean.Data>() {
            @Override
            public void onSuccess(LoginBean.Data data) {
                errors.add("");
            }

            @Override
            public void error(String msg) {
                errors.add(msg);
            }
        });
        waitUntil("registration of " + name, () -> !errors.isEmpty());
        assertEquals("", errors.get(0));
        return login(name);
    }

    /** LoginApi.login, which sets the ui session. */
    protected String login(String name) {
        List<Boolean> result = new ArrayList<>();
        // The callback gets one boolean per login attempt; the test waits for the first one and
        // requires it to be true.
        LoginApi.login(main, name, "secret123", result::add);
        waitUntil("ui login of " + name, () -> !result.isEmpty());
        assertEquals(true, result.get(0));
        return name;
    }

    /** Started as the system starts it: the screen must be declared in the manifest. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // resolveActivity returns null for an activity the manifest does not declare, so the test
        // fails here instead of starting a screen the system could not start.
        assertNotNull(type.getName() + " declared", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that from started next, which must be of the given class, started. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Waits for the start and pops it so a later check does not see it again. It then starts
        // the activity from that same intent, so the caller's extras reach the new screen.
        waitUntil(type.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(View root, String name) {
        // getIdentifier resolves the id name in the app package; if the name is not found, the
        // assertion below fails and names it.
        V v = root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
        assertNotNull(name, v);
        return v;
    }

    protected static <V extends View> V view(Activity a, String name) {
        return view(a.getWindow().getDecorView(), name);
    }

    protected static void type(Activity a, String name, String text) {
        type(a.getWindow().getDecorView(), name, text);
    }

    protected static void type(View root, String name, String text) {
        ((TextView) view(root, name)).setText(text);
    }

    protected static void click(Activity a, String name) {
        view(a, name).performClick();
    }

    protected static void waitToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Rows of a list screen once loaded: the adapter's views. */
    protected static List<View> rows(Activity a, String list, int count) {
        ListView listView = view(a, list);
        // Waits until the adapter holds exactly count rows; data still loading, or an extra row,
        // keeps the wait going.
        waitUntil(list, () -> listView.getAdapter() != null && listView.getAdapter().getCount() == count);
        List<View> rows = new ArrayList<>();
        // Each row is a new view from getView with no recycled view and is detached from the list.
        // Calling rows again gives fresh views showing the adapter's current data.
        for (int i = 0; i < count; i++) rows.add(listView.getAdapter().getView(i, null, listView));
        return rows;
    }

    protected static String text(View root, String name) {
        return ((TextView) view(root, name)).getText().toString();
    }
}
