/*
 * Tests YeeGameSDK, the singleton the game calls. Each game-facing call must throw before init and
 * again after destroy. After the demo logs a user in, the SDK must report that user and send
 * events to the backend. Channel switching is tested for both an unsupported channel and kyzh.
 * Callbacks record results as strings in CopyOnWriteArrayLists, because request threads may add
 * entries while the test polls them on the main thread. The tests rely on SdkTestBase calling
 * destroy before each one.
 */
package com.tellerel.sdk2.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tellerel.demo.MainActivity;
import com.tellerel.demo.SdkTestBase;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.SmallBean;
import com.tellerel.sdk2.channel.core.callback.DataCallback;
import com.tellerel.sdk2.channel.core.callback.InitCallback;
import com.tellerel.sdk2.channel.core.model.PayRequest;
import com.tellerel.sdk2.channel.core.model.RoleInfo;
import com.tellerel.sdk2.channel.core.model.UserInfo;
import com.tellerel.sdk2.pager.login.KyzhLoginActivity;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class YeeGameSDKTest extends SdkTestBase {

    @Test
    public void everyCallThrowsBeforeInitAndAgainAfterDestroy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertAllThrow(activity);
        // The query methods do not throw before init. They report no login, no user and no
        // channel.
        assertFalse(YeeGameSDK.getInstance().isLoggedIn());
        assertNull(YeeGameSDK.getInstance().getCurrentUser());
        assertNull(YeeGameSDK.getInstance().getCurrentChannelName());
        // The lifecycle forwards must not throw before init either.
        lifecycle(); // the forwards need no init

        startInitialisedMainActivity();
        YeeGameSDK.getInstance().hideFloatView();
        lifecycle();
        // destroy returns the SDK to its pre-init state, so the same calls throw again.
        YeeGameSDK.getInstance().destroy();
        assertFalse(YeeGameSDK.getInstance().isInitialized());
        assertNull(YeeGameSDK.getInstance().getCurrentChannelName());
        assertAllThrow(activity);
    }

    @Test
    public void theGameSeesTheLoggedInUserAndItsEventsAreReported() {
        MainActivity main = startLoggedInMainActivity("pt_sdk1");
        // This is the sub-account picked at login. The SDK's user id is its uid, while the user
        // name is the registered account name.
        SmallBean.Data.Small_list sub = KyzhSpDatas.selectItem;
        YeeGameSDK sdk = YeeGameSDK.getInstance();
        assertTrue(sdk.isLoggedIn());
        UserInfo user = sdk.getCurrentUser();
        assertEquals(List.of(sub.getUid(), "pt_sdk1", "kyzh"), List.of(user.getUserId(), user.getUserName(), user.getChannelId()));
        assertEquals("kyzh", sdk.getCurrentChannelName());

        List<String> results = new CopyOnWriteArrayList<>();
        // On success the event name and the server's message are recorded, joined by a space.
        sdk.reportGameEvent("level_up", Map.of("level", 12), recorder(results));
        waitUntil("event reported", () -> !results.isEmpty());
        assertEquals(List.of("level_up 数据提交成功"), results);

        // a switch to an unknown channel leaves the current one working, and the user stays the
        // chosen sub-account through a switch back to kyzh
        List<String> switched = new CopyOnWriteArrayList<>();
        // The unsupported channel fails before switchChannel returns (see the next test), and the
        // current user is unchanged right after.
        sdk.switchChannel("vivo", "vivo_app_id", "vivo_app_key", initRecorder(switched));
        assertEquals(sub.getUid(), sdk.getCurrentUser().getUserId());
        // The kyzh switch takes separate login and pay keys and answers asynchronously, so the
        // test waits for both callbacks.
        sdk.switchChannel("kyzh", "demo_app_id", "demo_login_key", "demo_pay_key", initRecorder(switched));
        waitUntil("switch", () -> switched.size() == 2);
        assertEquals(sub.getUid(), sdk.getCurrentUser().getUserId());

        main.findViewById(com.tellerel.demo.R.id.btn_logout).performClick();
        assertFalse(sdk.isLoggedIn());
        assertNull(sdk.getCurrentUser());
    }

    @Test
    public void switchingToAnUnknownChannelFailsAndSwitchingBackToKyzhRecovers() {
        MainActivity main = startInitialisedMainActivity();
        List<String> results = new CopyOnWriteArrayList<>();
        YeeGameSDK.getInstance().switchChannel("vivo", "vivo_app_id", "vivo_app_key", initRecorder(results));
        // The failure arrives synchronously, with code -1 and a message naming the channel.
        assertEquals(List.of("failure vivo -1 切换异常: 不支持的渠道: vivo"), results);

        YeeGameSDK.getInstance().switchChannel("kyzh", "demo_app_id", "demo_login_key", "demo_pay_key", initRecorder(results));
        waitUntil("switch", () -> results.size() == 2);
        assertEquals("success kyzh KyzhSDK初始化成功", results.get(1));
        assertEquals("kyzh", YeeGameSDK.getInstance().getCurrentChannelName());
        // Drains every queued activity start, including the demo's automatic login screen, so the
        // next intent read belongs to the login call.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the demo's own automatic login
        }
        // A null callback does not stop login from starting KyzhLoginActivity.
        YeeGameSDK.getInstance().login(main, null);
        assertEquals(KyzhLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private static void assertAllThrow(Activity activity) {
        YeeGameSDK sdk = YeeGameSDK.getInstance();
        // Null callbacks and empty request objects are enough. An IllegalStateException carrying
        // the init message, rather than any other failure, shows the init check runs first.
        ThrowingRunnable[] calls = {
                () -> sdk.login(activity, null),
                () -> sdk.logout(null),
                () -> sdk.pay(activity, new PayRequest(), null),
                () -> sdk.submitRoleInfo(new RoleInfo(), null),
                () -> sdk.reportGameEvent("start", Map.of(), null),
                () -> sdk.showFloatView(activity),
                () -> sdk.hideFloatView(),
        };
        for (ThrowingRunnable call : calls) {
            assertEquals("SDK未初始化，请先调用init方法", assertThrows(IllegalStateException.class, call).getMessage());
        }
    }

    private static void lifecycle() {
        YeeGameSDK sdk = YeeGameSDK.getInstance();
        sdk.onResume();
        sdk.onPause();
        sdk.onActivityResult(1, Activity.RESULT_OK, null);
        sdk.onRequestPermissionsResult(1, new String[0], new int[0]);
        sdk.onDestroy();
    }

    /**
     * Package-private, unlike initRecorder. Failures are recorded without their error code, and
     * progress calls are ignored.
     */
    static DataCallback recorder(List<String> results) {
        return new DataCallback() {
            @Override
            public void onSuccess(String eventName, String message) {
                results.add(eventName + " " + message);
            }

            @Override
            public void onFailure(String eventName, int errorCode, String errorMessage) {
                results.add("failure " + eventName + " " + errorMessage);
            }

            @Override
            public void onProgress(String eventName, int progress) {
            }
        };
    }

    /**
     * Unlike recorder, this keeps the error code, so the -1 of an unsupported channel can be
     * asserted.
     */
    private static InitCallback initRecorder(List<String> results) {
        return new InitCallback() {
            @Override
            public void onSuccess(String channelName, String message) {
                results.add("success " + channelName + " " + message);
            }

            @Override
            public void onFailure(String channelName, int errorCode, String errorMessage) {
                results.add("failure " + channelName + " " + errorCode + " " + errorMessage);
            }

            @Override
            public void onProgress(String channelName, int progress, String message) {
            }
        };
    }
}
