/*
 * Drives the example activity's seven buttons in a fixed order under Robolectric. After each step
 * it checks which buttons are enabled, which toast appeared and what reached the test backend. The
 * order is required: every button but init stays disabled until init succeeds, and pay and role
 * report become enabled only after the login done through the inherited helper. Two helpers take a
 * snapshot of the buttons' labels and enabled flags as lists, so each state is compared in one
 * assertion.
 */
package com.tellerel.sdk2.channel.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.tellerel.demo.SdkTestBase;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.floatview.FloatUtils;
import com.tellerel.sdk2.pager.login.KyzhLoginActivity;
import com.tellerel.sdk2.pager.pay.KyzhPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

public class ChannelSDKExampleActivityTest extends SdkTestBase {

    @Test
    public void theSevenButtonsDriveTheSdk() {
        ChannelSDKExampleActivity example = Robolectric.buildActivity(ChannelSDKExampleActivity.class).setup().get();
        // The activity's own layout is the first child of the content frame. Each of its children
        // is cast to Button.
        ViewGroup layout = (ViewGroup) ((ViewGroup) example.findViewById(android.R.id.content)).getChildAt(0);
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            buttons.add((Button) layout.getChildAt(i));
        }
        // Pins the button order, so the index-based names on the next line point at the right
        // buttons.
        assertEquals(List.of("初始化SDK", "登录", "登出", "支付", "显示悬浮球", "上报数据", "切换渠道"), texts(buttons));
        Button init = buttons.get(0), login = buttons.get(1), logout = buttons.get(2), pay = buttons.get(3),
                ball = buttons.get(4), data = buttons.get(5), change = buttons.get(6);
        // Before init only the first button is enabled. Clicking login then only shows a toast and
        // starts no screen.
        assertEquals(List.of(true, false, false, false, false, false, false), enabled(buttons));
        login.performClick();
        assertEquals("请先初始化SDK", ShadowToast.getTextOfLatestToast());

        init.performClick();
        // Init answers asynchronously, so the test waits for the success toast instead of
        // asserting right after the click.
        waitUntil("init", () -> "SDK初始化成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(List.of(false, true, false, false, true, false, true), enabled(buttons));
        assertEquals("your_app_id", KyzhSpDatas.APPID);

        // Login starts the login screen. The next line completes it with a new account through the
        // inherited helper.
        login.performClick();
        assertEquals(KyzhLoginActivity.class.getName(), shadowOf(example).getNextStartedActivity().getComponent().getClassName());
        loginNewAccount("pt_example1", "secret123");
        waitUntil("login", () -> "登录成功，用户: pt_example1".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Once logged in, init and login are disabled and logout, pay and role report are enabled.
        assertEquals(List.of(false, false, true, true, true, true, true), enabled(buttons));

        pay.performClick();
        Intent screen = shadowOf(example).getNextStartedActivity();
        assertEquals(KyzhPayActivity.class.getName(), screen.getComponent().getClassName());
        // The pay screen receives the example's fixed order as string extras: server, amount,
        // character id and extra info.
        assertEquals(List.of("1", "0.01", "1", "测试商品"), List.of(screen.getStringExtra("server"),
                screen.getStringExtra("money"), screen.getStringExtra("charid"), screen.getStringExtra("extinfo")));

        ball.performClick();
        assertEquals("悬浮球已显示", ShadowToast.getTextOfLatestToast());
        assertTrue(FloatUtils.mFloatManager.isAddedWindow());

        // Counting the reports first means only the entry added by this click is read, even if
        // earlier tests left reports behind.
        int before = backend.roles.size();
        data.performClick();
        waitUntil("role report", () -> "数据上报成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        BackendServer.RoleReport role = backend.roles.get(before);
        assertEquals(List.of("role_123", "测试角色", "10", "0", "server_001"),
                List.of(role.charid, role.roleName, role.level, role.power, role.serverid));

        logout.performClick();
        assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
        // Logout returns the buttons to exactly the state they had right after init.
        assertEquals(List.of(false, true, false, false, true, false, true), enabled(buttons));

        change.performClick();
        // Switching to a channel the manager does not support fails, and the toast carries the
        // nested error text.
        assertEquals("渠道切换失败: 切换异常: 不支持的渠道: vivo", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Collects each button's label in layout order.
     */
    private static List<String> texts(List<Button> buttons) {
        List<String> texts = new ArrayList<>();
        for (Button button : buttons) {
            texts.add(button.getText().toString());
        }
        return texts;
    }

    /**
     * Uses the same order as texts, so index i in both lists is the same button.
     */
    private static List<Boolean> enabled(List<Button> buttons) {
        List<Boolean> enabled = new ArrayList<>();
        for (Button button : buttons) {
            enabled.add(button.isEnabled());
        }
        return enabled;
    }
}
