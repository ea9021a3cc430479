/*
 * Drives the SDK's login activity end to end under Robolectric, starting from the demo activities
 * the way a game would. Each test sets the backend config's first_login value and starts the
 * demo's main activity. It then takes the login activity that main activity launches and works its
 * fragments by filling and clicking views looked up by resource name. It waits for the expected
 * toast, fragment or status text after each step. The shared backend object answers the SDK's
 * requests and also lets tests read or change accounts, sub-accounts, verification flags and SMS
 * codes directly. In these tests, first_login 1 opens the phone screen, 2 the user-name screen and
 * 3 the fast-login screen.
 */
package com.tellerel.sdk2.pager.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.tellerel.demo.MainActivity;
import com.tellerel.demo.OldMainActivity;
import com.tellerel.demo.R;
import com.tellerel.demo.SdkTestBase;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Config;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.channel.YeeGameSDK;
import com.tellerel.sdk2.channel.core.manager.ChannelManager;
import com.tellerel.sdk2.channel.core.model.PayRequest;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.net.request.login.LoginRequest;
import com.tellerel.sdk2.pager.login.fragment.login.FastLoginFragment;
import com.tellerel.sdk2.pager.login.fragment.login.PhoneLoginFragment;
import com.tellerel.sdk2.pager.login.fragment.login.UserLoginFragment;
import com.tellerel.sdk2.pager.login.fragment.register.RegisterFragment;
import com.tellerel.sdk2.pager.login.fragment.result.LoginResultFragment;
import com.tellerel.sdk2.pager.login.fragment.small.AddSmallFragment;
import com.tellerel.sdk2.pager.login.fragment.small.SmallFragment;
import com.tellerel.sdk2.pager.login.fragment.verify.VerifyFragment;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.SPUtils;
import com.tellerel.sdk2.utils.account.AccountUtils;
import com.tellerel.sdk2.utils.dialog.VerifyDialog;
import com.tellerel.sdk2.utils.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The login screens as the demos open them, against the stand-in backend. */
public class LoginFlowTest extends SdkTestBase {

    /**
     * Shared across tests and seeded from the clock modulo 100000, so account names and phone
     * numbers from separate runs are unlikely to repeat; each incrementAndGet hands out a fresh
     * value.
     */
    private static final AtomicInteger serial = new AtomicInteger((int) (System.nanoTime() % 100000));
    /**
     * The backend's first_login value as it was before the test, put back after it.
     */
    private int firstLogin;

    @Before
    public void rememberConfig() {
        // Fails with a NullPointerException if the config has no first_login entry, since get
        // returns null for a missing key.
        firstLogin = backend.config.get("first_login").getAsInt();
    }

    @After
    public void restoreConfig() {
        // JUnit runs this even when the test fails, so a test's startWithFirstLogin value never
        // leaks into the next test.
        backend.config.addProperty("first_login", firstLogin);
    }

    // ------------------------------------------------------------------------------ jobs

    @Test
    public void userNameLoginRefusesAWrongPasswordAndHandsTheSubAccountToTheGame_thenLogout() {
        // With first_login 2 the login activity opens on the user-name fragment.
        MainActivity main = startWithFirstLogin(2);
        // Marked verified so that a successful login leads straight to the sub-account list that
        // pickSubAccount waits for.
        String name = registeredAccount("secret1", true);
        KyzhLoginActivity login = loginScreenOf(main);
        Fragment user = screen(login, UserLoginFragment.class);

        // Ticks the agreement box; without it tvLogin only shows the agreement toast, as the rules
        // test below shows.
        check(user);
        type(user, "edtUser", name);
        type(user, "edtPwd", "wrong");
        click(user, "tvLogin");
        waitForToast("密码错误");
        // The refused login leaves the very same fragment instance in place rather than replacing
        // it.
        assertSame(user, screen(login));

        type(user, "edtPwd", "secret1");
        click(user, "tvLogin");
        // Row 0 is the sub-account the backend gives a new account; choosing it finishes the login
        // activity and reports success to the main activity.
        String uid = pickSubAccount(login, 0, "小号1");
        assertEquals("状态: 登录成功", text(main, R.id.tv_status));
        assertEquals("用户信息\n用户ID: " + uid + "\n用户名: " + name + "\n渠道: kyzh", text(main, R.id.tv_user_info));
        // A successful login stores the account in AccountUtils' saved list, which is later
        // offered on the user-name field.
        assertEquals(name, AccountUtils.getSave().get(0).getName());

        main.findViewById(R.id.btn_logout).performClick();
        assertEquals("状态: 登出成功", text(main, R.id.tv_status));
        assertEquals("用户信息: 未登录", text(main, R.id.tv_user_info));
        assertFalse(YeeGameSDK.getInstance().isLoggedIn());
        // After logout, pay is refused at once through the listener with code -1; payRecorder
        // records each failure as order id, code and message.
        List<String> failures = new ArrayList<>();
        PayRequest request = new PayRequest();
        request.setOrderId("ORDER_2");
        YeeGameSDK.getInstance().pay(main, request, payRecorder(failures));
        assertEquals(List.of("ORDER_2 -1 您暂未登录,请先登录"), failures);

        main.findViewById(R.id.btn_login).performClick();
        // Logging in again starts a fresh login activity on the user-name screen, because no saved
        // token is used.
        screen(startedLogin(main), UserLoginFragment.class);
    }

    @Test
    public void registrationWithTheSuggestedNameGoesThroughTheRealNameCheck() {
        MainActivity main = startWithFirstLogin(2);
        KyzhLoginActivity login = loginScreenOf(main);
        // The register link replaces the user-name fragment with RegisterFragment.
        click(screen(login, UserLoginFragment.class), "tvRegister");
        Fragment register = screen(login, RegisterFragment.class);
        EditText edtName = view(register, "edtName");
        // The suggested name is filled in asynchronously, so the test waits for it before reading
        // it.
        waitUntil("suggested name", () -> edtName.length() > 0);
        String name = edtName.getText().toString();
        // The suggestion is not an existing account, so registering with it creates a new one.
        assertNull(backend.account(name));

        check(register);
        type(register, "edtPwd", "pw2024");
        click(register, "tvRegister");
        // A freshly registered account is unverified, so the real-name fragment follows
        // registration.
        Fragment verify = screen(login, VerifyFragment.class);
        waitUntil("real-name text", () -> ((TextView) view(verify, "tvText")).length() > 0);
        assertEquals(name, backend.account(name).userName);

        // Validation runs in order: an empty name is refused first, then an ID number of the wrong
        // format such as "12345".
        click(verify, "tvSubmit");
        waitForToast("请输入真实姓名");
        type(verify, "edtName", "张三");
        type(verify, "edtIDCard", "12345");
        click(verify, "tvSubmit");
        waitForToast("身份证号码格式错误");
        // An 18-character ID ending in X passes the client-side format check and is sent to the
        // backend.
        type(verify, "edtIDCard", "11010119900307123X");
        click(verify, "tvSubmit");
        // Success shows a dialog and sets the account's verified flag on the backend.
        waitUntil("verify dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(backend.account(name).verified);
        // with a second such dialog over it, each button closes its own dialog
        Dialog first = ShadowDialog.getLatestDialog();
        // A second pact dialog opened over the first must not share its button: tv3 of the first
        // closes only the first and never runs the second's callback.
        List<String> seen = new ArrayList<>();
        VerifyDialog.showPactDialog(login, () -> seen.add("second"));
        Dialog second = ShadowDialog.getLatestDialog();
        clickInDialog(first, "tv3");
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        clickInDialog(second, "tv3");
        assertEquals(List.of("second"), seen);

        // After the dialog, the sub-account list appears, and its first row is the account's first
        // backend sub-account.
        String uid = pickSubAccount(login, 0, "小号1");
        assertEquals(backend.account(name).subs.get(0).uid, uid);
        assertEquals("状态: 登录成功", text(main, R.id.tv_status));
    }

    @Test
    public void phoneLoginSendsACodeCountsDownAndLogsInWithTheIssuedCode() {
        // With first_login 1 the login activity opens on the phone fragment.
        MainActivity main = startWithFirstLogin(1);
        KyzhLoginActivity login = loginScreenOf(main);
        Fragment phone = screen(login, PhoneLoginFragment.class);
        TextView tvCode = view(phone, "tvCode");
        // "139" plus eight zero-padded digits gives an 11-digit number, for example serial 4321
        // gives 13900004321, new for each test.
        String number = "139" + String.format("%08d", serial.incrementAndGet());

        tvCode.performClick();
        waitForToast("请输入手机号");
        check(phone);
        type(phone, "edtPhone", number);
        // A code typed before one was requested is refused with its own toast, so the login button
        // checks that a code was sent.
        type(phone, "edtCode", "000000");
        click(phone, "tvLogin");
        waitForToast("请获取验证码");

        tvCode.performClick();
        waitForToast("获取验证码成功");
        // While the countdown runs the button shows the sent label and stays disabled.
        assertTrue(tvCode.getText().toString().startsWith("已发送("));
        assertFalse(tvCode.isEnabled());
        // The backend records the last code it issued per number.
        String code = backend.lastSmsCode(number);
        assertNotNull(code);

        // Picks a six-digit code that surely differs from the issued one, to get the wrong-code
        // toast.
        type(phone, "edtCode", code.equals("000000") ? "111111" : "000000");
        click(phone, "tvLogin");
        waitForToast("验证码错误");
        type(phone, "edtCode", code);
        click(phone, "tvLogin");
        // A new phone account goes to the real-name screen after logging in.
        screen(login, VerifyFragment.class);

        // Advances the looper clock by 61 seconds, enough for the countdown to end and the button
        // to reset.
        idleFor(61000);
        assertEquals("获取验证码", tvCode.getText().toString());
        assertTrue(tvCode.isEnabled());
    }

    @Test
    public void subAccountsAreListedAddedAndTheOnePickedReachesTheGame() {
        MainActivity main = startWithFirstLogin(2);
        String name = registeredAccount("secret3", true);
        KyzhLoginActivity login = loginScreenOf(main);
        Fragment user = screen(login, UserLoginFragment.class);
        check(user);
        type(user, "edtUser", name);
        type(user, "edtPwd", "secret3");
        click(user, "tvLogin");
        Fragment small = screen(login, SmallFragment.class);
        // The list loads asynchronously; a new account starts with one sub-account.
        waitUntil("list", () -> rows(small) == 1);
        // The first tvName in the fragment shows the account name.
        assertEquals(name, ((TextView) view(small, "tvName")).getText().toString());

        click(small, "tvAdd");
        Fragment add = screen(login, AddSmallFragment.class);
        // Adding refuses an empty name and a name already used ("小号1" is the default sub-account),
        // then accepts a new one.
        click(add, "tvSure");
        waitForToast("请输入小号名称");
        type(add, "edtNum", "小号1");
        click(add, "tvSure");
        waitForToast("小号名称已存在");
        type(add, "edtNum", "战士号");
        click(add, "tvSure");
        waitForToast("添加成功");
        // After adding, the same list fragment instance comes back and reloads to two rows.
        assertSame(small, screen(login, SmallFragment.class));
        waitUntil("two rows", () -> rows(small) == 2);

        // back while the chosen account is shown returns to the list and tells the game nothing
        ListView list = view(small, "listSmall");
        // Clicking row 0 opens the result fragment, which would finish the login on its own.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen(login, LoginResultFragment.class);
        // Back from the result fragment returns to the list; waiting the same 2000 ms
        // pickSubAccount waits shows the activity stays open and the game still sees no result.
        login.onBackPressed();
        screen(login, SmallFragment.class);
        idleFor(2000);
        assertFalse(login.isFinishing());
        assertEquals("状态: 正在登录...", text(main, R.id.tv_status));

        String uid = pickSubAccount(login, 1, "战士号");
        assertEquals(backend.account(name).subs.get(1).uid, uid);
        // The access token given to the game is the chosen sub-account's own token, not the
        // account's.
        assertEquals(backend.account(name).subs.get(1).token, ChannelManager.getInstance().getLoginProvider().getAccessToken());
        assertTrue(text(main, R.id.tv_user_info).contains("用户ID: " + uid));
    }

    @Test
    public void savedTokenLogsInAutomaticallyOnTheNextStart() {
        MainActivity main = startWithFirstLogin(2);
        String name = registeredAccount("secret4", true);
        // A stored account token makes the login activity skip the login screens and open the
        // sub-account list.
        SPUtils.setSPAccountToken(backend.account(name).token);
        KyzhLoginActivity login = loginScreenOf(main);

        screen(login, SmallFragment.class);
        pickSubAccount(login, 0, "小号1");
        assertEquals("状态: 登录成功", text(main, R.id.tv_status));

        // A token the server no longer knows is dropped, and the first screen opens.
        SPUtils.setSPAccountToken("no-such-token");
        // Built without an intent, as a second start of the login activity.
        KyzhLoginActivity again = Robolectric.buildActivity(KyzhLoginActivity.class).setup().get();
        screen(again, UserLoginFragment.class);
        // The rejected token is cleared to an empty string, so the next start will not try it
        // again.
        assertEquals("", SPUtils.getSPAccountToken());
    }

    @Test
    public void companionAppResultLogsInAndFastEntryLinksLeadToTheOtherScreens() {
        // With first_login 3 the login activity opens on the fast-login fragment.
        MainActivity main = startWithFirstLogin(3);
        String name = registeredAccount("secret5", true);
        KyzhLoginActivity login = loginScreenOf(main);
        Fragment fast = screen(login, FastLoginFragment.class);

        // Walks every link round trip: register and back, phone login, back through app login,
        // user login, and app login again to the fast screen.
        click(fast, "tvRegister");
        click(screen(login, RegisterFragment.class), "ivBack");
        click(screen(login, FastLoginFragment.class), "tvPhoneLogin");
        click(screen(login, PhoneLoginFragment.class), "linAppLogin");
        click(screen(login, FastLoginFragment.class), "tvUserLogin");
        click(screen(login, UserLoginFragment.class), "linAppLogin");
        fast = screen(login, FastLoginFragment.class);

        click(fast, "tvLogin");
        waitForToast("请先阅读用户协议与隐私政策");
        check(fast);
        click(fast, "tvLogin");
        // No companion app is resolvable yet, so fast login shows the unsupported-jump toast.
        waitForToast("暂不支持的跳转");
        Config.Data config = KyzhSpDatas.KYZHCONFIG;
        // Clears the SDK config to show the same toast appears when no config has arrived; it is
        // restored right after.
        KyzhSpDatas.KYZHCONFIG = null; // the same before the config has come
        // Clears the last toast, or waitForToast would match the identical earlier toast at once.
        ShadowToast.reset();
        click(fast, "tvLogin");
        waitForToast("暂不支持的跳转");
        KyzhSpDatas.KYZHCONFIG = config;

        // Registers the companion app's auth activity so the intent resolves and fast login starts
        // it for a result.
        shadowOf(login.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(KyzhSpDatas.PACKGAE_NAME, "com.tellerel.core.activities.AuthActivity"));
        click(fast, "tvLogin");
        Intent toApp = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.tellerel.core.activities.AuthActivity", toApp.getComponent().getClassName());
        // Result code 100 with an account uid makes the login activity log that account in and
        // open its sub-account list.
        shadowOf(login).receiveResult(toApp, 100, new Intent().putExtra("uid", backend.account(name).uid));

        screen(login, SmallFragment.class);
        pickSubAccount(login, 0, "小号1");
        assertEquals("状态: 登录成功", text(main, R.id.tv_status));
    }

    @Test
    public void closingTheLoginScreenReportsItButBackFromAnInnerScreenDoesNot() {
        MainActivity main = startWithFirstLogin(2);
        KyzhLoginActivity login = loginScreenOf(main);
        click(screen(login, UserLoginFragment.class), "tvRegister");
        screen(login, RegisterFragment.class);

        // Back from an inner fragment returns to the first screen and tells the game nothing.
        login.onBackPressed();
        screen(login, UserLoginFragment.class);
        assertFalse(login.isFinishing());
        assertEquals("状态: 正在登录...", text(main, R.id.tv_status));

        // Back from the first screen finishes the activity and reports the close to the game as a
        // login failure.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals("状态: 登录失败: 关闭登录", text(main, R.id.tv_status));
    }

    @Test
    public void oldDemoLogsInAfterMainActivityInitAndLogsOut() {
        MainActivity main = startWithFirstLogin(2);
        String name = registeredAccount("secret6", true);
        // Consumes main's automatic login intent, so the next started activity taken below is the
        // old demo.
        waitUntil("automatic login", () -> shadowOf(main).getNextStartedActivity() != null);
        main.findViewById(R.id.btn_goto_old_demo).performClick();
        OldMainActivity old = Robolectric.buildActivity(OldMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        old.findViewById(R.id.ivLogin).performClick();
        KyzhLoginActivity login = startedLogin(old);
        Fragment user = screen(login, UserLoginFragment.class);
        check(user);
        type(user, "edtUser", name);
        type(user, "edtPwd", "secret6");
        click(user, "tvLogin");
        String uid = pickSubAccount(login, 0, "小号1");
        String token = backend.account(name).subs.get(0).token;
        // The old demo logs the uid and token of the chosen sub-account on success; only the end
        // of the message is matched.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("success: uid: " + uid + "  Token：" + token)));

        old.findViewById(R.id.ivLogout).performClick();
        // Logout clears the chosen sub-account and the logged-in flag, so the next login opens the
        // user-name screen.
        assertNull(KyzhSpDatas.selectItem);
        assertFalse(KyzhSpDatas.HASLOGIN);
        old.findViewById(R.id.ivLogin).performClick();
        screen(startedLogin(old), UserLoginFragment.class);
    }

    // ------------------------------------------------------------------------------ rules

    @Test
    public void userLoginChecksItsFieldsTogglesThePasswordAndUsesTheSavedAccounts() {
        MainActivity main = startWithFirstLogin(2);
        String first = registeredAccount("pw-a", true);
        String second = registeredAccount("pw-b", true);
        // Both accounts are saved with their encrypted passwords; the later save is listed first.
        AccountUtils.save(first, RequestUtils.aesEcb("pw-a"), false);
        AccountUtils.save(second, RequestUtils.aesEcb("pw-b"), false);
        KyzhLoginActivity login = loginScreenOf(main);
        Fragment user = screen(login, UserLoginFragment.class);

        // The login button checks the agreement first, then an empty account, then an empty
        // password.
        click(user, "tvLogin");
        waitForToast("请先阅读用户协议与隐私政策");
        check(user);
        click(user, "tvLogin");
        waitForToast("请输入账号");
        type(user, "edtUser", "someone");
        click(user, "tvLogin");
        waitForToast("请输入密码");

        EditText edtPwd = view(user, "edtPwd");
        // Each tap on the password field's right icon toggles between shown and hidden text.
        tapRightIcon(edtPwd);
        assertSame(HideReturnsTransformationMethod.getInstance(), edtPwd.getTransformationMethod());
        tapRightIcon(edtPwd);
        assertSame(PasswordTransformationMethod.getInstance(), edtPwd.getTransformationMethod());

        // The list shows the latest saved account first; its delete button drops one entry.
        EditText edtUser = view(user, "edtUser");
        tapRightIcon(edtUser);
        ListPopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = pop.getListView();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(second, ((TextView) row.findViewById(id(login, "tv1"))).getText().toString());
        // The row's delete icon closes the popup and removes only that entry, leaving the older
        // account.
        row.findViewById(id(login, "iv1")).performClick();
        assertFalse(pop.isShowing());
        assertEquals(1, AccountUtils.getSave().size());
        assertEquals(first, AccountUtils.getSave().get(0).getName());

        // Picking an entry and confirming logs in with its saved password.
        tapRightIcon(edtUser);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        list = pop.getListView();
        // Picking a saved account asks for confirmation; tv3 confirms and logs in with the saved
        // password.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(confirm.getWindow().getDecorView()).contains("是否使用此账号"));
        clickInDialog(confirm, "tv3");
        Fragment small = screen(login, SmallFragment.class);
        waitUntil("list", () -> rows(small) == 1);
        assertEquals(first, ((TextView) view(small, "tvName")).getText().toString());

        // Back on the first screen through "switch account", deleting the last entry removes the list icon.
        click(small, "tvSwitch");
        EditText edtUser2 = view(screen(login, UserLoginFragment.class), "edtUser");
        // Index 2 of the compound drawables is the right-hand icon, shown while saved accounts
        // remain.
        assertNotNull(edtUser2.getCompoundDrawables()[2]);
        tapRightIcon(edtUser2);
        ListView list2 = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        list2.getAdapter().getView(0, null, list2).findViewById(id(login, "iv1")).performClick();
        assertTrue(AccountUtils.getSave().isEmpty());
        // Deleting the last saved account removes the icon, so the popup can no longer be opened.
        assertNull(edtUser2.getCompoundDrawables()[2]);
    }

    @Test
    public void failingServerReachesTheListenersOfCodeAppLoginAndSubAccountList() throws Exception {
        MainActivity main = startWithFirstLogin(1);
        KyzhLoginActivity login = loginScreenOf(main);
        Fragment phone = screen(login, PhoneLoginFragment.class);
        // Every request from here on fails at the network level.
        HttpUrl.Baseurl = deadAddress();

        type(phone, "edtPhone", "13900000000");
        TextView tvCode = view(phone, "tvCode");
        tvCode.performClick();
        // The code button is disabled while the request runs and enabled again when it fails, with
        // an error toast.
        assertFalse(tvCode.isEnabled());
        waitUntil("code button back", tvCode::isEnabled);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("解析异常"));

        ShadowToast.reset();
        // Request code 941 with result 100 is the companion-app login path; its request to the
        // unreachable server reports through a toast.
        login.onActivityResult(941, 100, new Intent().putExtra("uid", "10001"));
        waitUntil("app login error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("解析异常"));

        ShadowToast.reset();
        // An SDK1006 navigation event posted on the event bus opens the sub-account list, whose
        // load fails the same way.
        EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("小号选择", "SDK1006").build()));
        screen(login, SmallFragment.class);
        waitUntil("list error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("解析异常"));

        // a list that fails only after its login screen has closed
        ActivityController<KyzhLoginActivity> closing = Robolectric.buildActivity(KyzhLoginActivity.class).setup();
        // The socket accepts connections but never answers, so the list request stays pending
        // while the activity is destroyed.
        try (ServerSocket silent = new ServerSocket(0)) {
            HttpUrl.Baseurl = "http://127.0.0.1:" + silent.getLocalPort();
            EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("小号选择", "SDK1006").build()));
            screen(closing.get(), SmallFragment.class);
            closing.pause().stop().destroy();
        }
        // Waits for the pending request to end after the socket closes; the test passes as long as
        // the late failure does not throw.
        waitForRequests();
    }

    // ------------------------------------------------------------------------------ helpers

    /** A new account made through the SDK's own registration request; the stand-in marks it verified or not. */
    private static String registeredAccount(String password, boolean verified) {
        // Names come from the shared serial so every test registers a new account.
        String name = "tester" + serial.incrementAndGet();
        // A one-element array lets the anonymous listener hand its outcome back to this method.
        String[] result = new String[1];
        LoginRequest.UserRegister(name, password, new RequestListener<LoginBean.Data>() {
            @Override
            public void onSuccess(LoginBean.Data data) {
                result[0] = "ok";
            }

            @Override
            public void error(String error) {
                result[0] = error;
            }
        });
        // Either callback sets the slot, so this waits for success and failure alike, and the
        // assert then shows the error text.
        waitUntil("registration", () -> result[0] != null);
        assertEquals("ok", result[0]);
        // The verification flag is set directly on the backend, so tests choose whether the
        // real-name screen appears.
        backend.account(name).verified = verified;
        return name;
    }

    /** MainActivity initialised against a backend whose config says first_login. */
    private static MainActivity startWithFirstLogin(int firstLogin) {
        // Set before init so the SDK reads this value from the config it fetches.
        backend.config.addProperty("first_login", firstLogin);
        return startInitialisedMainActivity();
    }

    /** The login screen that MainActivity opens by itself after init. */
    private static KyzhLoginActivity loginScreenOf(MainActivity main) {
        // peek leaves the intent in place for startedLogin to take.
        waitUntil("automatic login", () -> shadowOf(main).peekNextStartedActivity() != null);
        return startedLogin(main);
    }

    private static KyzhLoginActivity startedLogin(Activity from) {
        // Consumes the next started intent, so each call takes a different launch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(KyzhLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(KyzhLoginActivity.class, intent).setup().get();
    }

    /** Picks a row of the sub-account list and lets LoginResultFragment finish; returns its uid. */
    private static String pickSubAccount(KyzhLoginActivity login, int row, String rowName) {
        Fragment small = screen(login, SmallFragment.class);
        // Rows load asynchronously; the wait needs more rows than the index, for example two rows
        // for row 1.
        waitUntil("sub-account rows", () -> rows(small) > row);
        ListView list = view(small, "listSmall");
        View item = list.getAdapter().getView(row, null, list);
        assertEquals(rowName, ((TextView) item.findViewById(id(login, "tvName"))).getText().toString());
        // Position and id are both the row index; the click opens LoginResultFragment.
        list.performItemClick(item, row, row);
        screen(login, LoginResultFragment.class);
        // The chosen sub-account is read as soon as the result fragment shows, before the activity
        // finishes.
        String uid = KyzhSpDatas.selectItem.getUid();
        // Gives the result fragment 2000 ms of looper time to finish the activity.
        idleFor(2000);
        assertTrue(login.isFinishing());
        return uid;
    }

    private static int rows(Fragment small) {
        return ((ListView) view(small, "listSmall")).getAdapter().getCount();
    }

    private static Fragment screen(KyzhLoginActivity login) {
        // The fragment currently in the activity's content container, or null if none.
        return login.getSupportFragmentManager().findFragmentById(id(login, "frame_content"));
    }

    private static Fragment screen(KyzhLoginActivity login, Class<? extends Fragment> type) {
        // Fragment transactions complete later, so this waits until the container holds the wanted
        // type and it is resumed.
        waitUntil(type.getSimpleName(), () -> type.isInstance(screen(login)) && screen(login).isResumed());
        return screen(login);
    }

    private static int id(Activity activity, String name) {
        // getIdentifier returns 0 for an unknown name, so view then fails its assertNotNull with
        // that name.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Fragment fragment, String name) {
        // The caller's variable type decides T; a wrong type fails with ClassCastException at the
        // caller.
        T view = fragment.getView().findViewById(id(fragment.getActivity(), name));
        assertNotNull(name, view);
        return view;
    }

    private static void type(Fragment fragment, String name, String text) {
        ((EditText) view(fragment, name)).setText(text);
    }

    private static void click(Fragment fragment, String name) {
        // Refuses to click a hidden view, since performClick would still fire its listener.
        assertEquals(name + " visible", View.VISIBLE, view(fragment, name).getVisibility());
        view(fragment, name).performClick();
    }

    private static void check(Fragment fragment) {
        ((CheckBox) view(fragment, "cbphone")).setChecked(true);
    }

    private static void clickInDialog(Dialog dialog, String name) {
        // Dialog ids are looked up through the dialog's own context, since no fragment owns these
        // views.
        dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName())).performClick();
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so an older toast with the same text already present
        // matches at once.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A tap on the right-hand icon of a text field. */
    private static void tapRightIcon(EditText field) {
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP one pixel inside the right padding, for example x 279 for width 300 and
        // padding 20, lands on the right-hand drawable's area.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getWidth() - field.getPaddingRight() - 1, 5, 0);
        field.dispatchTouchEvent(up);
        // Returns the event to the MotionEvent pool once dispatched.
        up.recycle();
    }
}
