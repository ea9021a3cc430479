/*
 * Robolectric tests of the demo's main screen against the backend from SdkTestBase. One checks
 * that start-up shows the eight buttons, initialises, keeps a serialisable config and releases the
 * screen on destroy. The other starts with an unreachable base URL, expects the failure to be
 * reported, then restores the URL and retries through the init button.
 */
package com.tellerel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Config;
import com.tellerel.sdk2.init.KyzhSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class MainActivityTest extends SdkTestBase {

    @Test
    public void startShowsTheEightButtonsAndInitialisesAgainstTheBackend() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        // setup drives create, start and resume, after which the automatic init is already
        // running.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        int[] buttons = {R.id.btn_init, R.id.btn_login, R.id.btn_logout, R.id.btn_pay,
                R.id.btn_submit_role_info, R.id.btn_show_float, R.id.btn_hide_float, R.id.btn_goto_old_demo};
        for (int id : buttons) {
            assertTrue(activity.findViewById(id) instanceof Button);
        }
        // Checked before any waiting, so this is the in-progress text shown while init runs.
        assertEquals("状态: 正在自动初始化SDK...", text(activity, R.id.tv_status));

        waitUntil("automatic init", () -> text(activity, R.id.tv_status).equals("状态: SDK初始化成功"));
        // After success the init button is disabled and login is enabled; the failure test expects
        // the reverse.
        assertFalse(activity.findViewById(R.id.btn_init).isEnabled());
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        assertTrue(KyzhSpDatas.HASINIT);
        // The first_login value from the backend's config must arrive unchanged in
        // KyzhSpDatas.KYZHCONFIG.
        assertEquals(backend.config.get("first_login").getAsInt(), (int) KyzhSpDatas.KYZHCONFIG.getFirst_login());
        // the config serialises with its data, as an intent extra or saved state needs
        Config config = new Config();
        config.setData(KyzhSpDatas.KYZHCONFIG);
        // writeObject throws NotSerializableException if anything reachable from the config cannot
        // be serialised, and that fails the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(config);

        // the SDK lets go of the screen once it is destroyed
        assertTrue(KyzhSdk.finishActivitys.contains(activity));
        // Destroy is reached through pause and stop, following the real lifecycle order.
        controller.pause().stop().destroy();
        assertFalse(KyzhSdk.finishActivitys.contains(activity));
    }

    @Test
    public void initWithoutBackendReportsTheFailureAndTheButtonCanRetry() throws Exception {
        // Set before the activity is built, so the automatic init already targets the dead
        // address.
        System.setProperty("kyzh.baseurl", deadAddress());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("init failure", () -> text(activity, R.id.tv_status).startsWith("状态: SDK初始化失败: "));
        assertTrue(activity.findViewById(R.id.btn_init).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());

        // Restored before the click, so the retry reaches the working backend.
        System.setProperty("kyzh.baseurl", backend.baseUrl());
        activity.findViewById(R.id.btn_init).performClick();
        waitUntil("init by the button", () -> text(activity, R.id.tv_status).equals("状态: SDK初始化成功"));
    }
}
