/*
 * Drives the user centre of a logged-in game user through Robolectric, tapping views found by
 * resource name and checking both what the screens show and what BackendServer records. Each test
 * first calls openCentre, which starts the demo game, logs a fresh account in and builds
 * KyzhWealActivity from the intent the SDK started. The helpers view, text, row and assertShown
 * all read from that activity, so they need openCentre to have run. Answers from the backend are
 * awaited with waitUntil on a visible result rather than a fixed delay. Listeners the game would
 * register are replaced by lists that record each callback, and tests compare those lists with
 * what the game must be told.
 */
package com.tellerel.sdk2.pager.weal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tellerel.demo.MainActivity;
import com.tellerel.demo.SdkTestBase;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.net.request.pay.PayRequest;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.pager.browser.BrowserActivity;
import com.tellerel.sdk2.pager.login.fragment.verify.VerifyFragment;
import com.tellerel.sdk2.pager.weal.fragment.ball.BallFragment;
import com.tellerel.sdk2.pager.weal.fragment.ball.KyzhWebFragment;
import com.tellerel.sdk2.pager.weal.fragment.bindphone.PhoneFragment;
import com.tellerel.sdk2.pager.weal.fragment.changepwd.ChangePswFragment;
import com.tellerel.sdk2.pager.weal.fragment.notice.NoticeDetailFragment;
import com.tellerel.sdk2.pager.weal.fragment.notice.NoticeFragment;
import com.tellerel.sdk2.pager.weal.fragment.pay.BuyCoinFragment;
import com.tellerel.sdk2.pager.weal.fragment.pay.PayRecordFragment;
import com.tellerel.sdk2.pager.weal.fragment.small.AddNumFragment;
import com.tellerel.sdk2.pager.weal.fragment.small.ChangeNumFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BackendServer;

/** The user centre (KyzhWealActivity and its fragments) for a logged-in game user. */
public class UserCentreTest extends SdkTestBase {

    /**
     * The demo game activity; the deletion test checks it stays open while the SDK screens finish.
     */
    private MainActivity game;
    /**
     * Set by openCentre; every view lookup goes through centre.get(), so any helper used before
     * openCentre fails on null.
     */
    private ActivityController<KyzhWealActivity> centre;
    /**
     * A fresh account name per test, so backend.account(name) finds only this test's account and
     * its expected texts.
     */
    private String name;

    /**
     * With no logout listener registered, the home button reads "退出游戏"; once one is registered and
     * the page resumes, it switches accounts and clears the login before telling the game.
     */
    @Test
    public void homeShowsTheUserAndTheNavListsAndSwitchesAccountThroughTheGamesListener() {
        openCentre();
        assertEquals(name, text("tvName"));
        assertEquals("账号：" + name, text("tvAccount"));
        assertEquals("0", text("tvCoin"));
        assertEquals(View.VISIBLE, view("tvCoinEnter").getVisibility());
        assertEquals(View.GONE, view("tvBindEnter").getVisibility());
        // grid1 rows carry their label in tvName while grid3 and listView rows use tvTitle, so
        // labels takes the text id per list.
        assertEquals(Arrays.asList("公告", "充值记录", "实名认证"), labels("grid1", "tvName"));
        assertEquals(2, this.<AdapterView<?>>view("grid2").getAdapter().getCount());
        assertEquals(Arrays.asList("添加小号", "切换小号"), labels("grid3", "tvTitle"));
        assertEquals(Arrays.asList("绑定手机", "修改密码", "悬浮球", "免密登录", "注销账号"), labels("listView", "tvTitle"));
        assertEquals("更多服务", text("tvTitle1"));
        assertEquals(1, this.<AdapterView<?>>view("grid4").getAdapter().getCount());
        assertEquals("without a listener of the game the button ends the game", "退出游戏", text("tvSwitch"));

        // The ball switch in the list turns the ball off, with a hint how to get it back.
        Switch ballSwitch = row("listView", "悬浮球").findViewById(id("sw"));
        assertTrue(ballSwitch.isChecked());
        // Unchecking the row's switch writes the global KyzhSpDatas.KYZH_ShowFloat flag, which the
        // next line reads directly.
        ballSwitch.performClick();
        assertFalse(KyzhSpDatas.KYZH_ShowFloat);
        assertTrue(visibleTexts(latestDialog()).contains("摇一摇即可打开悬浮球"));
        latestDialog().findViewById(id("tv3")).performClick();

        // Registered after the centre opened, so the label stays "退出游戏" until the pause/resume
        // cycle makes the home page look again.
        List<String> loggedOut = gameListensForLogout();
        centre.pause().resume();
        waitUntil("label for a game with a logout listener", () -> text("tvSwitch").equals("切换账号"));
        view("tvSwitch").performClick();
        assertTrue(visibleTexts(latestDialog()).contains("是否要切换账号"));
        latestDialog().findViewById(id("tv3")).performClick();
        // The listener records KyzhSpDatas.KYZHTOKEN at call time, so exactly one empty entry
        // shows one call made after the token was cleared.
        assertEquals("told after the data is cleared", Arrays.asList(""), loggedOut);
        assertFalse(KyzhSpDatas.HASLOGIN);
        assertTrue(centre.get().isFinishing());
    }

    /**
     * The notice list loads five rows per page with a "加载更多" footer after them. A first footer tap
     * that fails keeps the footer, and the next loads the sixth notice and hides it.
     */
    @Test
    public void noticesPageOnAndOpenTheirDetail() throws IOException {
        openCentre();
        row("grid1", "公告").performClick();
        assertShown(NoticeFragment.class);
        AdapterView<?> list = view("listView");
        waitUntil("first page", () -> rows(list) == 5);
        // With five rows, the footer sits at adapter position 5, right after the last row.
        View more = list.getAdapter().getView(5, null, list);
        assertEquals("加载更多", ((TextView) more).getText().toString());
        assertEquals(View.VISIBLE, more.getVisibility());
        // failOnce taps once against an unreachable base URL; the list must still show five rows,
        // so the tap below is what loads page two.
        failOnce(more);
        more.performClick();
        waitUntil("second page", () -> rows(list) == 6);
        assertEquals(View.GONE, more.getVisibility());
        assertEquals("客服时间调整", ((TextView) list.getAdapter().getView(5, null, list).findViewById(id("tvTitle"))).getText().toString());

        // Position and id 1 go to the list's item click listener, which opens the second notice's
        // detail.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertShown(NoticeDetailFragment.class);
        waitUntil("detail", () -> text("tv1").equals("停服维护公告"));
        assertEquals("2024-05-28", text("tv2"));
        // The notice body arrives through loadDataWithBaseURL, so the loaded HTML string is
        // checked instead of a URL.
        String html = shadowOf((WebView) view("webview")).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>5月28日6点至8点停服维护，维护后发放补偿。</p>"));

        // Closing the detail pops back to the notice list, not to the home fragment.
        titleClose();
        assertShown(NoticeFragment.class);
    }

    /**
     * An account with no orders shows the empty view. After eleven orders, the first page holds
     * ten, newest first, and the footer loads the eleventh.
     */
    @Test
    public void payRecordsPageOnNewestFirst() throws IOException {
        openCentre();
        row("grid1", "充值记录").performClick();
        assertShown(PayRecordFragment.class);
        AdapterView<?> list = view("listView");
        waitUntil("no records", () -> view("empty").getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));
        titleClose();

        // Orders of 1 to 11 yuan are appended in that order, so the last is the 11-yuan order and
        // the 11th from the end is the 1-yuan one.
        buyCoins(11);
        BackendServer.Order newest = backend.orders.get(backend.orders.size() - 1);
        BackendServer.Order oldest = backend.orders.get(backend.orders.size() - 11);
        // Only the newest order is marked paid, so one page shows both the "已支付" and the "未支付"
        // text.
        newest.paid = true;
        row("grid1", "充值记录").performClick();
        assertShown(PayRecordFragment.class);
        AdapterView<?> list2 = view("listView");
        waitUntil("first page", () -> rows(list2) == 10);
        assertEquals(Arrays.asList("支付宝", newest.amount, newest.time, "已支付"), recordRow(list2, 0));
        // Ten rows per page put the footer at adapter position 10.
        View more = list2.getAdapter().getView(10, null, list2);
        assertEquals(View.VISIBLE, more.getVisibility());
        failOnce(more);
        more.performClick();
        waitUntil("second page", () -> rows(list2) == 11);
        assertEquals(View.GONE, more.getVisibility());
        // Newest first means the oldest order, the only one on page two, lands at row 10.
        assertEquals(Arrays.asList("支付宝", oldest.amount, oldest.time, "未支付"), recordRow(list2, 10));
    }

    /**
     * Choosing 30 yuan and 支付宝 makes the backend create a coin order and opens BrowserActivity on
     * that order's pay URL.
     */
    @Test
    public void buyingCoinsOpensThePayPageInTheBrowser() {
        openCentre();
        view("tvCoinEnter").performClick();
        assertShown(BuyCoinFragment.class);
        assertEquals(name, text("tvAccount"));
        assertEquals("0", text("tvCoid"));
        AdapterView<?> money = view("gridMoney"), ways = view("gridPayWay");
        // Amount and payment tiles come from the server; six amounts and two ways must be present
        // before pick can find its labels.
        waitUntil("options", () -> money.getAdapter().getCount() == 6 && ways.getAdapter().getCount() == 2);
        pick(money, "30");
        assertEquals("确认充值：30元", text("tvSubmit"));
        pick(ways, "支付宝");
        // each row keeps its own colours: only the chosen way is filled
        View first = ways.getAdapter().getView(0, null, ways), second = ways.getAdapter().getView(1, null, ways);
        assertNotEquals(fill(first), fill(second));
        view("tvSubmit").performClick();

        // The order request is answered before the browser is started, so the test waits for the
        // started intent.
        waitUntil("pay page", () -> shadowOf(centre.get()).peekNextStartedActivity() != null);
        Intent page = shadowOf(centre.get()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        BackendServer.Order order = backend.orders.get(backend.orders.size() - 1);
        assertEquals(Arrays.asList("coin", "30", "支付宝", KyzhSpDatas.selectItem.getUid()),
                Arrays.asList(order.kind, order.amount, order.payment, order.uid));
        // The pay URL is built from the backend base URL and the new order's id, e.g. id 7 gives
        // baseUrl + "?ct=coinpay&id=7".
        String url = backend.baseUrl() + "?ct=coinpay&id=" + order.id;
        assertEquals(url, page.getStringExtra("url"));
        // Building the browser from the same intent checks that it loads the URL it was given and
        // shows the coin title.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        assertEquals(url, shadowOf((WebView) browser.findViewById(id("webview"))).getLastLoadedUrl());
        assertEquals("平台币充值", ((TextView) browser.findViewById(id("tvTitle"))).getText().toString());
    }

    /**
     * Missing amount and missing way are refused on the device with a toast. A typed amount of "0"
     * passes those checks, and the server's refusal then leaves no order and no browser started.
     */
    @Test
    public void buyingCoinsNeedsAnAmountAndAWayAndTheServerRefusesABadAmount() {
        openCentre();
        view("tvCoinEnter").performClick();
        assertShown(BuyCoinFragment.class);
        AdapterView<?> money = view("gridMoney"), ways = view("gridPayWay");
        waitUntil("options", () -> money.getAdapter().getCount() == 6 && ways.getAdapter().getCount() == 2);
        view("tvSubmit").performClick();
        assertEquals("请选择要充值的金额", ShadowToast.getTextOfLatestToast());
        pick(money, "648");
        view("tvSubmit").performClick();
        assertEquals("请选择充值方式", ShadowToast.getTextOfLatestToast());

        // Tile 5 must read as selected after picking "648" for the assertion below, that typing
        // clears it, to mean anything.
        assertTrue(tileSelected(money, 5));
        this.<EditText>view("edtMoney").setText("0");
        assertFalse("a typed amount clears the tile", tileSelected(money, 5));
        pick(ways, "微信支付");
        int orders = backend.orders.size();
        view("tvSubmit").performClick();
        // The refusal comes back from the server, hence the wait, unlike the two immediate toasts
        // above.
        waitUntil("refusal", () -> "请输入正确的充值金额".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, backend.orders.size());
        assertEquals(null, shadowOf(centre.get()).peekNextStartedActivity());
    }

    /**
     * The saved real name loads into read-only fields. tvEdit unlocks them and shows the password
     * row, and a change needs a well-formed id number and the account password.
     */
    @Test
    public void realNameIsShownAndChangedWithThePassword() {
        openCentre();
        row("grid1", "实名认证").performClick();
        assertShown(VerifyFragment.class);
        waitUntil("real name", () -> text("edtName").equals("张三"));
        assertEquals("110101199003071234", text("edtIDCard"));
        assertFalse(view("edtName").isEnabled());
        assertEquals(View.GONE, view("tvSubmit").getVisibility());
        view("tvEdit").performClick();
        assertEquals(View.VISIBLE, view("linPsd").getVisibility());
        this.<EditText>view("edtName").setText("李四");
        this.<EditText>view("edtIDCard").setText("12345");
        this.<EditText>view("edtPsd").setText("pw1234");
        view("tvSubmit").performClick();
        // The five-digit id number is refused with a format toast; the backend keeps "张三".
        waitUntil("bad id number", () -> "身份证号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        this.<EditText>view("edtIDCard").setText("11010119900307123X");
        this.<EditText>view("edtPsd").setText("wrong");
        view("tvSubmit").performClick();
        waitUntil("wrong password", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong password the backend still holds the old name.
        assertEquals("张三", backend.account(name).realName);

        this.<EditText>view("edtPsd").setText("pw1234");
        view("tvSubmit").performClick();
        waitUntil("changed", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("李四", backend.account(name).realName);
        assertEquals("11010119900307123X", backend.account(name).idcard);
        // A successful change returns to the home fragment.
        assertShown(BallFragment.class);

        // a change still answered after the page was left
        row("grid1", "实名认证").performClick();
        assertShown(VerifyFragment.class);
        waitUntil("real name", () -> text("edtName").equals("李四"));
        view("tvEdit").performClick();
        type("edtName", "王五");
        type("edtIDCard", "110101199003071234");
        type("edtPsd", "pw1234");
        view("tvSubmit").performClick();
        // Leaving with the request still open; once it is answered, the backend is updated and the
        // home fragment is still the one shown.
        centre.get().onBackPressed();
        waitForRequests();
        assertEquals("王五", backend.account(name).realName);
        assertShown(BallFragment.class);
    }

    /**
     * An unbound account binds with a code sent to the new number. A bound account must first
     * verify the old number, which unbinds it, clears the code field and retitles the page before
     * the new number is bound.
     */
    @Test
    public void phoneIsBoundThenChangedWhichFirstUnbindsTheOldOne() {
        openCentre();
        row("listView", "绑定手机").performClick();
        assertShown(PhoneFragment.class);
        assertEquals("绑定手机号", text("tvTitle"));
        String first = newPhone();
        type("edtPhone", first);
        sendCode();
        type("edtCode", backend.lastSmsCode(first));
        view("tvSure").performClick();
        waitUntil("bound", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(first, backend.account(name).phone);
        assertShown(BallFragment.class);
        waitUntil("home shows the phone", () -> visibleTexts(row("listView", "绑定手机")).contains(first));

        row("listView", "绑定手机").performClick();
        assertShown(PhoneFragment.class);
        assertEquals("手机号验证", text("tvTitle"));
        // The bound number is masked as its first three digits, four stars and its last four, e.g.
        // "13900001234" shows "139****1234".
        assertEquals("您当前绑定的手机号为" + first.substring(0, 3) + "****" + first.substring(7), text("tvPhone"));
        sendCode();
        type("edtCode", backend.lastSmsCode(first));
        view("tvSure").performClick();
        // Verifying the old number unbinds it on the backend before any new number is typed.
        waitUntil("old phone unbound", () -> "修改手机号".equals(text("tvTitle")));
        assertEquals("", backend.account(name).phone);
        assertEquals("", text("edtCode"));

        String second = newPhone();
        type("edtPhone", second);
        sendCode();
        type("edtCode", backend.lastSmsCode(second));
        view("tvSure").performClick();
        waitUntil("new phone bound", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(second, backend.account(name).phone);
        assertShown(BallFragment.class);
    }

    /**
     * Tapping either button with no number toasts at once. A malformed number is refused after a
     * wait. A code typed before one was requested is refused on the device, and a wrong code is
     * refused by the server and leaves the phone unbound.
     */
    @Test
    public void bindingAPhoneNeedsItsNumberAndItsRightCode() {
        openCentre();
        row("listView", "绑定手机").performClick();
        assertShown(PhoneFragment.class);
        view("tvSure").performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        view("tvCode").performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type("edtPhone", "12345");
        view("tvCode").performClick();
        waitUntil("bad number", () -> "手机号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        String phone = newPhone();
        type("edtPhone", phone);
        type("edtCode", "123456");
        view("tvSure").performClick();
        // Local check: no code has been requested for this number yet, so the typed code is not
        // sent.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        sendCode();
        type("edtCode", "");
        view("tvSure").performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type("edtCode", wrong(backend.lastSmsCode(phone)));
        view("tvSure").performClick();
        waitUntil("wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", backend.account(name).phone);
        assertShown(PhoneFragment.class);

        // a code still answered after the page was left
        type("edtPhone", newPhone());
        view("tvCode").performClick();
        centre.get().onBackPressed();
        waitForRequests();
        assertShown(BallFragment.class);
    }

    /**
     * With a bound phone, a code and a new password change the password on the backend. The SDK
     * then logs the user out, tells the game with the token already cleared, and finishes the
     * centre.
     */
    @Test
    public void passwordIsChangedWithTheCodeSentToTheBoundPhone() {
        List<String> loggedOut = gameListensForLogout();
        openCentre();
        String phone = bindPhoneThroughTheSdk();
        // Pause and resume let the home page pick up the phone bound outside it, which the wait
        // below confirms on the bind row.
        centre.pause().resume();
        waitUntil("home knows the phone", () -> visibleTexts(row("listView", "绑定手机")).contains(phone));
        row("listView", "修改密码").performClick();
        assertShown(ChangePswFragment.class);
        assertEquals("您当前绑定的手机号为" + phone.substring(0, 3) + "****" + phone.substring(7), text("tvPhone"));
        sendCode();
        waitUntil("code sent", () -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        type("edtCode", backend.lastSmsCode(phone));
        type("edtPsw", "newpass99");
        view("tvSure").performClick();
        waitUntil("changed", () -> "密码修改成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newpass99", backend.account(name).password);
        assertEquals("the game is told the session is over", Arrays.asList(""), loggedOut);
        assertFalse(KyzhSpDatas.HASLOGIN);
        assertTrue(centre.get().isFinishing());
    }

    /**
     * Without a bound phone the page is not opened. With one, the checks run in this order: code
     * typed, code requested, new password typed, then the server's code check. A wrong code leaves
     * the password and the login as they were.
     */
    @Test
    public void passwordChangeNeedsABoundPhoneACodeAndTheRightCode() {
        gameListensForLogout();
        openCentre();
        row("listView", "修改密码").performClick();
        // The refusal is a toast with no fragment change, so idling lets it post before it is
        // read.
        idleFor(0);
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
        assertShown(BallFragment.class);

        String phone = bindPhoneThroughTheSdk();
        centre.pause().resume();
        waitUntil("home knows the phone", () -> visibleTexts(row("listView", "绑定手机")).contains(phone));
        row("listView", "修改密码").performClick();
        assertShown(ChangePswFragment.class);
        view("tvSure").performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type("edtCode", "123456");
        view("tvSure").performClick();
        assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());
        sendCode();
        type("edtCode", wrong(backend.lastSmsCode(phone)));
        view("tvSure").performClick();
        // The wrong code is not rejected yet: the empty password is checked first, on the device.
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type("edtPsw", "newpass99");
        view("tvSure").performClick();
        waitUntil("wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pw1234", backend.account(name).password);
        assertTrue(KyzhSpDatas.HASLOGIN);
        assertShown(ChangePswFragment.class);
    }

    /**
     * A registered sub-account listener turns the home button into "切换小号". Adding a sub-account
     * returns to the list, and confirming a choice tells the game the member's token and uid,
     * selects it and finishes the centre.
     */
    @Test
    public void subAccountsAreAddedAndSwitchedAndTheGameIsTold() {
        List<String> told = gameListensForSubAccounts();
        openCentre();
        assertEquals("切换小号", text("tvSwitch"));
        view("tvSwitch").performClick();
        assertShown(ChangeNumFragment.class);
        AdapterView<?> list = view("grid");
        waitUntil("sub-accounts", () -> list.getAdapter().getCount() == 1);

        view("tvRight").performClick();
        assertShown(AddNumFragment.class);
        type("edtNum", "小号2");
        view("tvSure").performClick();
        waitUntil("added", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertShown(ChangeNumFragment.class);
        AdapterView<?> list2 = view("grid");
        waitUntil("two sub-accounts", () -> list2.getAdapter().getCount() == 2);

        // Position 1 is the newly added second member; its click asks for confirmation in a
        // dialog.
        list2.performItemClick(list2.getAdapter().getView(1, null, list2), 1, 1);
        assertTrue(visibleTexts(latestDialog()).contains("是否选择此小号：小号2"));
        latestDialog().findViewById(id("tv3")).performClick();
        BackendServer.Member second = backend.account(name).subs.get(1);
        // The game hears "token/uid" of the chosen member, taken from the backend's own record.
        assertEquals(Arrays.asList(second.token + "/" + second.uid), told);
        assertEquals(second.uid, KyzhSpDatas.selectItem.getUid());
        assertTrue(centre.get().isFinishing());
    }

    /**
     * Switching with nothing chosen, an empty name and an existing name are all refused. A choice
     * dismissed through tv2 tells the game nothing and leaves the centre open.
     */
    @Test
    public void subAccountNamesMustBeGivenAndNewAndASwitchNeedsAChoice() {
        List<String> told = gameListensForSubAccounts();
        openCentre();
        view("tvSwitch").performClick();
        assertShown(ChangeNumFragment.class);
        AdapterView<?> list = view("grid");
        waitUntil("sub-accounts", () -> list.getAdapter().getCount() == 1);
        view("tvSwitch").performClick();
        assertEquals("请选择要切换的小号", ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // tv2 closes the confirmation without switching; the empty told list at the end checks
        // that no switch was reported.
        latestDialog().findViewById(id("tv2")).performClick();

        view("tvRight").performClick();
        assertShown(AddNumFragment.class);
        view("tvSure").performClick();
        assertEquals("请输入小号名称", ShadowToast.getTextOfLatestToast());
        type("edtNum", "小号1");
        view("tvSure").performClick();
        // The duplicate is refused by the server, so the page stays on AddNumFragment and the
        // backend still holds one sub-account.
        waitUntil("duplicate", () -> "小号名称已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertShown(AddNumFragment.class);
        assertEquals(1, backend.account(name).subs.size());
        assertEquals(new ArrayList<String>(), told);
        assertFalse(centre.get().isFinishing());
    }

    /**
     * The deletion page loads with the account token in its URL. An unrelated alert from the page
     * only becomes a toast. The page's success message deletes the account, clears the login,
     * tells the game and finishes the SDK screens but not the game, and a second press reaches the
     * game as the failure text itself.
     */
    @Test
    public void accountDeletionPageTellsTheGameAndClosesTheSdkScreens() throws Exception {
        List<String> told = gameListensForDeletion();
        openCentre();
        row("listView", "注销账号").performClick();
        assertShown(KyzhWebFragment.class);
        assertEquals("注销账号", text("tvTitle"));
        assertEquals("title in the colour itself, not its resource id",
                centre.get().getColor(centre.get().getResources().getIdentifier("kyzh_font_33", "color", centre.get().getPackageName())),
                this.<TextView>view("tvTitle").getCurrentTextColor());
        WebView web = view("webview");
        String page = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the account token, so it must be read before the account is
        // deleted.
        assertEquals(backend.baseUrl() + "?ct=page&name=logoff&token=" + backend.account(name).token, page);

        // A page alert that is not a deletion result is shown as a toast and not passed to the
        // game.
        alert(web, "欢迎");
        assertEquals("欢迎", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<String>(), told);

        String button = deletionButton(page);
        alert(web, get(button));
        assertEquals(Arrays.asList("success"), told);
        assertEquals(null, backend.account(name));
        assertFalse(KyzhSpDatas.HASLOGIN);
        assertTrue("the SDK screens close", centre.get().isFinishing());
        assertFalse("the game stays", game.isFinishing());

        String again = get(button); // the button pressed a second time
        alert(web, again);
        assertEquals(Arrays.asList("success", again), told);
        assertTrue(again, again.startsWith("注销失败"));
    }

    // ------------------------------------------------------------------ helpers

    /** A game with a new logged-in account and the user centre opened as the ball opens it. */
    private void openCentre() {
        // Each test gets a new game activity, so state left by an earlier test's screens does not
        // carry over.
        game = startInitialisedMainActivity();
        idleFor(1100); // the demo's automatic login screen
        // The demo's login screen intent is taken off the queue so the next started activity read
        // below is the user centre.
        shadowOf(game).getNextStartedActivity();
        // nanoTime modulo 1000000, without padding, e.g. ...0000042 gives "uc42"; the login helper
        // makes the account on the backend.
        name = "uc" + System.nanoTime() % 1000000;
        loginNewAccount(name, "pw1234");
        KyzhWealActivity.start(game, null);
        // Robolectric does not launch started intents, so the centre is built from the intent
        // start queued, and setup runs it up to resumed.
        centre = Robolectric.buildActivity(KyzhWealActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        assertShown(BallFragment.class);
        // The user's name loads after the page opens; waiting on a non-empty tvName makes later
        // text checks see loaded data.
        waitUntil("user data", () -> text("tvName").length() > 0);
    }

    /** Coin orders of 1, 2, ... yuan through the SDK's own request, as BuyCoinFragment makes them. */
    private static void buyCoins(int count) {
        // Every success adds its pay URL here; the count of URLs is what the final wait checks,
        // and any error fails with the server's message.
        List<String> urls = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Amount i as text, so the orders are 1, 2, … count yuan in request order.
            PayRequest.payCoin(String.valueOf(i), "alipay", new RequestListener<String>() {
                @Override
                public void onSuccess(String url) {
                    urls.add(url);
                }

                @Override
                public void error(String msg) {
                    throw new AssertionError(msg);
                }
            });
        }
        waitUntil("coin orders", () -> urls.size() == count);
    }

    /** Lets the next tap on the footer fail, as with no network, and the one after reach the backend again. */
    private static void failOnce(View more) throws IOException {
        // Requests made while the base URL points nowhere fail; the footer must stay for another
        // tap.
        HttpUrl.Baseurl = deadAddress();
        more.performClick();
        // Restoring the base URL only after the failed request settles keeps that request from
        // reaching the backend.
        waitForRequests();
        HttpUrl.Baseurl = backend.baseUrl();
    }

    private int fill(View payWay) {
        // Reads the fill of the row's linSelect background, which the adapter sets as a
        // GradientDrawable, through its default colour.
        return ((GradientDrawable) payWay.findViewById(id("linSelect")).getBackground()).getColor().getDefaultColor();
    }

    private static String newPhone() {
        // "139" plus the nano clock modulo 10^8 padded to eight digits, e.g. 1234 gives
        // "13900001234", eleven digits as masks and the format check expect.
        return "139" + String.format("%08d", System.nanoTime() % 100000000);
    }

    private static String wrong(String code) {
        // Always a six-digit code different from the real one: "000000" gives "111111", any other
        // gives "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    private void type(String field, String text) {
        this.<EditText>view(field).setText(text);
    }

    /** Taps the code button and waits until the code is sent and the countdown runs. */
    private void sendCode() {
        // The tap requests a code for the typed number; "已发送" on the button shows the server
        // answered and the countdown started.
        view("tvCode").performClick();
        waitUntil("code sent", () -> text("tvCode").startsWith("已发送"));
    }

    /** A phone bound to the account through the SDK's own requests (as PhoneFragment binds it). */
    private String bindPhoneThroughTheSdk() {
        String phone = newPhone();
        List<String> done = new ArrayList<>();
        // Binding needs the session string returned by the code request, and the backend only has
        // a code to read once it is sent, so the bind runs inside that success callback.
        UserRequest.sendMsg(phone, "1", new RequestListener<String>() {
            @Override
            public void onSuccess(String session) {
                UserRequest.bindPhone("", phone, backend.lastSmsCode(phone), session, new RequestListener<String>() {
                    @Override
                    public void onSuccess(String msg) {
                        done.add(msg);
                    }

                    @Override
                    public void error(String msg) {
                        throw new AssertionError(msg);
                    }
                });
            }

            @Override
            public void error(String msg) {
                throw new AssertionError(msg);
            }
        });
        // Only the bind's success adds to done, so the wait ends once the phone is bound on the
        // backend.
        waitUntil("phone bound", () -> !done.isEmpty());
        return phone;
    }

    private static List<String> gameListensForLogout() {
        List<String> loggedOut = new ArrayList<>();
        // Registers a LogoutListener through KyzhLib.setChangeAmountListener. Success records the
        // token at call time, and errors record their message with an "error " prefix so equality
        // checks on the list expose them.
        KyzhLib.setChangeAmountListener(new LogoutListener() {
            @Override
            public void success() {
                loggedOut.add(KyzhSpDatas.KYZHTOKEN);
            }

            @Override
            public void error(String msg) {
                loggedOut.add("error " + msg);
            }
        });
        return loggedOut;
    }

    private static List<String> gameListensForSubAccounts() {
        List<String> told = new ArrayList<>();
        // Each success records "token/uid" as the tests compare it; errors keep an "error " prefix
        // for the same reason.
        KyzhLib.setChangeSmallListener(new AccountListener() {
            @Override
            public void success(String token, String uid) {
                told.add(token + "/" + uid);
            }

            @Override
            public void error(String msg) {
                told.add("error " + msg);
            }
        });
        return told;
    }

    private void assertShown(Class<? extends Fragment> type) {
        // Idling first runs pending fragment transactions, so the lookup sees the fragment a tap
        // just asked for.
        idleFor(0);
        Fragment shown = centre.get().getSupportFragmentManager().findFragmentById(id("frame_content"));
        assertNotNull(shown);
        assertEquals(type, shown.getClass());
    }

    private void titleClose() {
        // The title bar's close view; the idle lets the resulting back step finish before the next
        // lookup.
        view("close").performClick();
        idleFor(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String name) {
        // The unchecked cast trusts the caller's view type; a wrong type fails with
        // ClassCastException where the result is used.
        T view = (T) centre.get().findViewById(id(name));
        // An unknown name gives id 0 and a null view, so the assertion names the missing view.
        assertNotNull(name, view);
        return view;
    }

    private String text(String name) {
        return this.<TextView>view(name).getText().toString();
    }

    private int id(String name) {
        // Looks resource ids up by name in the activity's package; the result is 0 when no such id
        // exists.
        return centre.get().getResources().getIdentifier(name, "id", centre.get().getPackageName());
    }

    private static int rows(AdapterView<?> list) {
        // The ListView's adapter counts footer views too, so one footer over six items gives five
        // rows.
        return list.getAdapter().getCount() - ((android.widget.ListView) list).getFooterViewsCount();
    }

    /** The row of a list or grid whose texts include the label; its own click listener routes it. */
    private View row(String list, String label) {
        AdapterView<?> view = view(list);
        // Adapter views are created fresh for each position, and the first whose texts contain the
        // label is returned. The click goes to listeners the adapter set on the row, not through
        // the list's item click listener.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            if (visibleTexts(row).contains(label)) {
                return row;
            }
        }
        throw new AssertionError(label + " not in " + list);
    }

    private List<String> labels(String list, String textId) {
        AdapterView<?> view = view(list);
        List<String> labels = new ArrayList<>();
        // Each item's text is read from the same text id, in adapter order.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            labels.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(id(textId))).getText().toString());
        }
        return labels;
    }

    /** Taps the tile of a grid that handles item clicks. */
    private static void pick(AdapterView<?> grid, String label) {
        // The tile's position is passed as both position and id to the grid's item click listener,
        // which is how these grids react to a choice.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (visibleTexts(row).contains(label)) {
                grid.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(label);
    }

    private List<String> recordRow(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        List<String> texts = new ArrayList<>();
        // Columns tv1 to tv4 hold payment way, amount, time and payment state, matching the
        // expected lists in the pay records test.
        for (String tv : new String[]{"tv1", "tv2", "tv3", "tv4"}) {
            texts.add(((TextView) row.findViewById(id(tv))).getText().toString());
        }
        return texts;
    }

    private boolean tileSelected(AdapterView<?> grid, int position) {
        TextView tile = grid.getAdapter().getView(position, null, grid).findViewById(id("tvPayMoney"));
        // A tile counts as selected when its amount text is any colour other than the kyzh_font_33
        // resource colour.
        return tile.getCurrentTextColor() != centre.get().getColor(centre.get().getResources()
                .getIdentifier("kyzh_font_33", "color", centre.get().getPackageName()));
    }

    private static View latestDialog() {
        // The newest dialog created; it must be showing, so a dismissed one cannot satisfy a check
        // meant for a new dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The decor view lets findViewById reach the dialog's own buttons, such as tv2 and tv3.
        return dialog.getWindow().getDecorView();
    }
}
