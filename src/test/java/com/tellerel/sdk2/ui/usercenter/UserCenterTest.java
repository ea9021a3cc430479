/*
 * Drives the floating ball, the user centre and each screen they open, for an account registered
 * and logged in through the ui code. The screens cover binding and unbinding a phone and an email,
 * changing the password with and without a session, coupons, gift codes, news, real-name
 * verification, service and about info, and account deletion. Screens are opened by explicit
 * intent from main, or taken from the started-activity queue by next and opened. Codes sent by SMS
 * or email are read back from the backend, and each wrong-code check types a code that cannot
 * match the real one. Results are checked both on screen and in the backend account.
 */
package com.tellerel.sdk2.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.BallInfo;
import com.tellerel.sdk2.config.AppConfig;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.pager.browser.BrowserActivity;
import com.tellerel.sdk2.ui.UiTestBase;
import com.tellerel.sdk2.ui.usercenter.about.KyzhAboutActivity;
import com.tellerel.sdk2.ui.usercenter.about.KyzhServiceActivity;
import com.tellerel.sdk2.ui.usercenter.ball.KyzhBallActivity;
import com.tellerel.sdk2.ui.usercenter.coupon.KyzhCouponActivity;
import com.tellerel.sdk2.ui.usercenter.email.KyzhBindEmailActivity;
import com.tellerel.sdk2.ui.usercenter.email.KyzhUnbindemailActivity;
import com.tellerel.sdk2.ui.usercenter.gift.KyzhGiftActivity;
import com.tellerel.sdk2.ui.usercenter.news.KyzhNewsActivity;
import com.tellerel.sdk2.ui.usercenter.news.KyzhNewsDetailActivity;
import com.tellerel.sdk2.ui.usercenter.password.KyzhChangePasswordActivity;
import com.tellerel.sdk2.ui.usercenter.pay.KyzhPayHistoryActivity;
import com.tellerel.sdk2.ui.usercenter.phone.KyzhBindphoneActivity;
import com.tellerel.sdk2.ui.usercenter.phone.KyzhUnbindphoneActivity;
import com.tellerel.sdk2.ui.usercenter.safe.LogoffActivity;
import com.tellerel.sdk2.ui.usercenter.verify.KyzhVerifyActivity;
import com.tellerel.sdk2.weight.InfoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** KyzhBallActivity, KyzhUserCenterActivity and the screens they open, for a user logged in by the ui code. */
public class UserCenterTest extends UiTestBase {

    /**
     * Starts a screen directly from main, without going through the ball or the user centre.
     */
    private <T extends Activity> T open(Class<T> type) {
        return start(type, new Intent(main, type));
    }

    /**
     * Clicks the action view inside an InfoView row, the view that carries the row's button text.
     */
    private static void edit(InfoView row) {
        view(row, "infoEdit").performClick();
    }

    /**
     * Pops the next started activity without waiting, so it sees only starts the click made
     * synchronously. Null means nothing was started, which the refusal checks rely on.
     */
    private static String opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Records "logout" on success and the message on error, so a test can count the callbacks.
     */
    private static LogoutListener logout(List<String> out) {
        return new LogoutListener() {
            @Override
            public void success() {
                out.add("logout");
            }

            @Override
            public void error(String msg) {
                out.add(msg);
            }
        };
    }

    /** Sends a code (tvGetCode) and waits for the countdown the screen starts once it is sent. */
    private static void sendCode(Activity a) {
        click(a, "tvGetCode");
        // The label changes to text starting with 已发送 once the code request succeeds, so the
        // backend holds a code from then on.
        waitUntil("code sent", () -> text(a.getWindow().getDecorView(), "tvGetCode").startsWith("已发送"));
    }

    @Test
    public void ballOpensTheScreenOfEachNavTypeAndLogsOut() {
        String name = uiLogin(unique("uball"));
        KyzhBallActivity ball = open(KyzhBallActivity.class);
        GridView grid = view(ball, "gvBall");
        // The nav loads eight entries: indices 0 to 6 open the screens listed below, and index 7
        // logs out.
        waitUntil("nav", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
        assertEquals(View.GONE, view(ball, "pbLoading").getVisibility());
        assertEquals(name, text(ball.getWindow().getDecorView(), "tvUserName"));
        assertEquals("礼包中心", ((BallInfo.Nav) grid.getAdapter().getItem(0)).title);
        // Listed in grid order; index 4, the real-name screen, is tried again below once the
        // account is marked verified.
        Class<?>[] screens = {KyzhGiftActivity.class, KyzhCouponActivity.class, KyzhNewsActivity.class, KyzhUserCenterActivity.class,
                KyzhVerifyActivity.class, KyzhPayHistoryActivity.class, KyzhServiceActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), opened(ball));
        }
        // With AppConfig marked verified, the real-name entry opens nothing and shows a toast
        // instead.
        AppConfig.verified = true;
        grid.performItemClick(null, 4, 4);
        assertNull(opened(ball));
        assertEquals("您已实名,无需重复认证", ShadowToast.getTextOfLatestToast());

        List<String> out = new ArrayList<>();
        KyzhLib.logoutListener = logout(out);
        // The logout entry calls the logout listener once, clears the token in AppConfig and
        // KyzhSpDatas, and closes the ball.
        grid.performItemClick(null, 7, 7);
        assertEquals(1, out.size());
        assertEquals("", AppConfig.token);
        assertEquals("", KyzhSpDatas.KYZHTOKEN);
        assertTrue(ball.isFinishing());
    }

    @Test
    public void userCentreShowsTheAccountAndOpensItsScreens() {
        String name = uiLogin(unique("uuc"));
        KyzhUserCenterActivity uc = open(KyzhUserCenterActivity.class);
        // userName is set when the user info arrives, so the rows below are read only after
        // loading.
        waitUntil("user", () -> name.equals(uc.userName));
        // An unbound phone shows 绑定 on its button, and an unverified account shows 去认证.
        assertEquals("绑定", text(uc.phoneView, "infoEdit"));
        assertEquals("去认证", text(uc.realNameView, "infoEdit"));
        edit(uc.passwordView);
        // Without a bound phone, the password row refuses with a toast and starts nothing.
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
        assertNull(opened(uc));
        edit(uc.phoneView);
        assertEquals(KyzhBindphoneActivity.class.getName(), opened(uc));
        edit(uc.emailView);
        assertEquals(KyzhBindEmailActivity.class.getName(), opened(uc));
        edit(uc.realNameView);
        assertEquals(KyzhVerifyActivity.class.getName(), opened(uc));
        uc.serviceView.performClick();
        assertEquals(KyzhServiceActivity.class.getName(), opened(uc));
        uc.aboutView.performClick();
        assertEquals(KyzhAboutActivity.class.getName(), opened(uc));
        uc.ballGrid.performItemClick(null, 0, 0);
        assertEquals(KyzhGiftActivity.class.getName(), opened(uc));
        uc.safeView.performClick();
        // The safety row opens the deletion screen, whose first row shows the account name.
        LogoffActivity logoff = next(uc, LogoffActivity.class);
        assertEquals(name, text(view(logoff, "ifv1"), "infoInfo"));

        // Bound and verified on the server: the rows change on the next load.
        backend.account(name).phone = "13800000000";
        backend.account(name).email = name + "@example.com";
        backend.account(name).verified = true;
        KyzhUserCenterActivity again = open(KyzhUserCenterActivity.class);
        // A new instance loads the user again from the backend; the email row changing to 已绑定
        // shows the reload has arrived.
        waitUntil("reload", () -> "已绑定".equals(text(again.emailView, "infoEdit")));
        assertEquals("13800000000", text(again.phoneView, "infoInfo"));
        edit(again.phoneView);
        // Bound rows open the unbind screens and pass the phone or email as an extra.
        assertEquals("13800000000", next(again, KyzhUnbindphoneActivity.class).getIntent().getStringExtra("phone"));
        edit(again.emailView);
        assertEquals(name + "@example.com", next(again, KyzhUnbindemailActivity.class).getIntent().getStringExtra("email"));
        edit(again.passwordView);
        // With a phone bound, the password row opens the change screen with that phone already
        // filled in.
        assertEquals("13800000000", text(next(again, KyzhChangePasswordActivity.class).getWindow().getDecorView(), "etPhone"));
        edit(again.realNameView);
        assertNull(opened(again));
        // A verified account opens nothing from the real-name row and shows only a toast.
        assertEquals("已实名", ShadowToast.getTextOfLatestToast());

        // a user that comes without a phone state counts as one with no phone bound
        BallInfo.User plain = new BallInfo.User();
        plain.user_name = name;
        // The User has only user_name set; the phone row must then open the bind screen, not the
        // unbind screen.
        again.refreshUserInfo(plain);
        edit(again.phoneView);
        assertEquals(KyzhBindphoneActivity.class.getName(), opened(again));

        // the nav grid takes its column count from the orientation: one in landscape
        RuntimeEnvironment.setQualifiers("+land");
        KyzhUserCenterActivity wide = open(KyzhUserCenterActivity.class);
        waitUntil("one column", () -> wide.ballGrid.getAdapter() != null && wide.ballGrid.getNumColumns() == 1);
    }

    @Test
    public void phoneIsBoundThenUnbound() {
        String name = uiLogin(unique("uph"));
        // A fresh number, so no earlier account already holds it.
        String phone = newPhone();
        KyzhBindphoneActivity bind = open(KyzhBindphoneActivity.class);
        type(bind, "etPhone", phone);
        sendCode(bind);
        String code = backend.lastSmsCode(phone);
        // A wrong code, as in the other tests: 000000, or 111111 when the real code is 000000.
        type(bind, "etPhoneCode", code.equals("000000") ? "111111" : "000000");
        click(bind, "btSubmit");
        waitToast("验证码错误");
        type(bind, "etPhoneCode", code);
        click(bind, "btSubmit");
        // The success panel appears once the backend has bound the phone.
        waitUntil("bound", () -> view(bind, "rev_bindsucess").getVisibility() == View.VISIBLE);
        assertEquals(phone, backend.account(name).phone);
        // bt1 on the success panel closes the screen.
        click(bind, "bt1");
        assertTrue(bind.isFinishing());

        KyzhUnbindphoneActivity.start(main, phone);
        KyzhUnbindphoneActivity unbind = next(main, KyzhUnbindphoneActivity.class);
        // All but the first three and last four digits are masked: 13901234567 shows as
        // 139****4567.
        assertEquals("将要解绑的手机号：" + phone.substring(0, 3) + "****" + phone.substring(7), text(unbind.getWindow().getDecorView(), "etPhone"));
        sendCode(unbind);
        type(unbind, "etPhoneCode", backend.lastSmsCode(phone));
        click(unbind, "btSubmit");
        // A successful unbind opens the bind screen and closes the unbind screen.
        next(unbind, KyzhBindphoneActivity.class);
        assertTrue(unbind.isFinishing());
        assertEquals("", backend.account(name).phone);
    }

    @Test
    public void passwordIsChangedWithAnSmsCodeLoggedInOrNot() {
        String name = uiLogin(unique("upw"));
        KyzhLib.logoutListener = logout(new ArrayList<>()); // the old token is over after the change
        String phone = newPhone();
        // The phone is set on the backend directly, so a code can be sent to it without binding
        // through the ui.
        backend.account(name).phone = phone;
        KyzhChangePasswordActivity.launchWithPhone(main, phone);
        KyzhChangePasswordActivity change = next(main, KyzhChangePasswordActivity.class);
        // When the screen is opened with a phone, that field is fixed and cannot take focus.
        assertEquals(false, view(change, "etPhone").isFocusable());
        sendCode(change);
        type(change, "etPassword", "newpass1");
        type(change, "etPhoneCode", backend.lastSmsCode(phone));
        click(change, "btSubmit");
        waitToast("密码修改成功，请重新登录");
        // After the change the screen closes, and the backend holds the new password.
        assertTrue(change.isFinishing());
        assertEquals("newpass1", backend.account(name).password);

        // "Forgot password" on the login screen: no session yet.
        AppConfig.token = KyzhSpDatas.KYZHTOKEN = "";
        // Opened without a phone, the field is editable and the user types the number in.
        KyzhChangePasswordActivity.launch(main);
        KyzhChangePasswordActivity forgot = next(main, KyzhChangePasswordActivity.class);
        type(forgot, "etPhone", phone);
        sendCode(forgot);
        type(forgot, "etPhoneCode", backend.lastSmsCode(phone));
        click(forgot, "btSubmit");
        // If no new password is typed, submitting stops at a toast even with a valid code.
        waitToast("请输入新密码");
        type(forgot, "etPassword", "newpass2");
        click(forgot, "btSubmit");
        waitToast("密码修改成功，请重新登录");
        assertEquals("newpass2", backend.account(name).password);
    }

    @Test
    public void emailIsBoundThenUnbound() {
        String name = uiLogin(unique("uem"));
        String email = name + "@example.com";
        KyzhBindEmailActivity bind = open(KyzhBindEmailActivity.class);
        // An invalid address is refused before any code is sent.
        type(bind, "etEmail", "not-an-address");
        click(bind, "tvGetCode");
        waitToast("邮箱格式错误");
        type(bind, "etEmail", email);
        sendCode(bind);
        // Email codes are read from the backend by address; the bind screen's code field keeps the
        // id etPhoneCode.
        String code = backend.lastEmailCode(email);
        type(bind, "etPhoneCode", code.equals("000000") ? "111111" : "000000");
        click(bind, "btSubmit");
        waitToast("验证码错误");
        type(bind, "etPhoneCode", code);
        click(bind, "btSubmit");
        // The success panel appears once the backend has bound the address.
        waitUntil("bound", () -> view(bind, "rev_login_success").getVisibility() == View.VISIBLE);
        assertEquals(email, backend.account(name).email);

        KyzhUnbindemailActivity.start(main, email);
        KyzhUnbindemailActivity unbind = next(main, KyzhUnbindemailActivity.class);
        // Unlike the phone, the email is shown in full.
        assertEquals("将要解绑的邮箱：" + email, text(unbind.getWindow().getDecorView(), "tvPhone"));
        sendCode(unbind);
        type(unbind, "etEmailCode", backend.lastEmailCode(email));
        click(unbind, "btSubmit");
        // After unbinding, the screen moves on to the email bind screen.
        next(unbind, KyzhBindEmailActivity.class);
        assertEquals("", backend.account(name).email);
    }

    @Test
    public void couponsAreClaimedUntilNoneIsLeft() {
        uiLogin(unique("ucp"));
        KyzhCouponActivity coupons = open(KyzhCouponActivity.class);
        // Row 1 is a coupon that can be claimed once; row 0 has two claims left.
        View row = rows(coupons, "rvCoupon", 2).get(1);
        assertEquals("满128减20", text(row, "tv3"));
        assertEquals("剩余领取次数：1 次", text(row, "tv4"));
        view(row, "btGet").performClick();
        // Reads fresh rows each time, because row is a detached view made before the claim and
        // never changes.
        waitUntil("used up", () -> text(rows(coupons, "rvCoupon", 2).get(1), "tv3").equals("已领完"));
        // Clicking the old row again asks for the used-up coupon, and the refusal comes back as a
        // toast.
        view(row, "btGet").performClick();
        waitToast("代金券已领完");
        // Claiming row 1 left row 0's count unchanged.
        assertEquals("剩余领取次数：2 次", text(rows(coupons, "rvCoupon", 2).get(0), "tv4"));

        // a row that showed a coupon still to claim, bound again to the used-up one, claims nothing
        ListView list = view(coupons, "rvCoupon");
        // getView(0) makes a view for row 0; passing it as the recycled view for row 1 rebinds it
        // to the used-up coupon.
        View recycled = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, recycled, list);
        // The click must act on the coupon the view now shows, so row 0 keeps both claims;
        // waitForRequests first lets any request the click started finish.
        view(recycled, "btGet").performClick();
        waitForRequests();
        assertEquals("剩余领取次数：2 次", text(rows(coupons, "rvCoupon", 2).get(0), "tv4"));
    }

    @Test
    public void aGiftCodeIsIssuedOnceAndCopied() {
        uiLogin(unique("ugf"));
        KyzhGiftActivity gifts = open(KyzhGiftActivity.class);
        View row = rows(gifts, "rvGift", 2).get(0);
        assertEquals("新手礼包", text(row, "tv1"));
        // Claiming shows a dialog with the gift code in tvContent.
        view(row, "btGet").performClick();
        waitUntil("gift code", () -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String code = text(dialog, "tvContent");
        assertEquals("礼包码", text(dialog, "tvTitle"));
        // The close button also copies the code to the clipboard.
        view(dialog, "tvClose").performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) gifts.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view(row, "btGet").performClick();
        // A second claim shows a new dialog; comparing decor views tells it apart from the first
        // one.
        waitUntil("again", () -> ShadowDialog.getLatestDialog().getWindow().getDecorView() != dialog);
        // The same code comes back, so each account is issued the gift only once.
        assertEquals(code, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tvContent"));
    }

    @Test
    public void newsListOpensTheDetail() {
        uiLogin(unique("unw"));
        KyzhNewsActivity news = open(KyzhNewsActivity.class);
        // The list loads five news items; the first is the new-server notice.
        assertEquals("新服开启公告", text(rows(news, "rvNews", 5).get(0), "tvTitle"));
        ListView list = view(news, "rvNews");
        list.performItemClick(null, 0, 0);
        KyzhNewsDetailActivity detail = next(news, KyzhNewsDetailActivity.class);
        waitUntil("detail", () -> text(detail.getWindow().getDecorView(), "tv1").equals("新服开启公告"));
        WebView web = view(detail, "webview");
        // The detail loads the article body into the WebView as HTML data, not as a URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新服今日10点开启"));
    }

    @Test
    public void realNameIsSubmittedAndWrongNumbersRefused() {
        String name = uiLogin(unique("uvf"));
        KyzhVerifyActivity verify = open(KyzhVerifyActivity.class);
        type(verify, "etName", "李四");
        type(verify, "etNum", "1234");
        click(verify, "btSubmit");
        // A four-digit number is refused with a toast and nothing is submitted.
        waitToast("身份证号码格式错误");
        type(verify, "etNum", "11010119900307123X");
        click(verify, "btSubmit");
        waitUntil("closed", verify::isFinishing);
        // Once the screen closes, the typed name is stored on the backend account.
        assertEquals("李四", backend.account(name).realName);
    }

    @Test
    public void aboutAndServiceShowTheServiceInfo() {
        uiLogin(unique("usv"));
        KyzhServiceActivity service = open(KyzhServiceActivity.class);
        // The service rows fill in once the info loads; iv3 and iv5 hold the two numbers.
        waitUntil("service", () -> !text(view(service, "iv3"), "infoInfo").isEmpty());
        assertEquals("400-000-0000", text(view(service, "iv3"), "infoInfo"));
        assertEquals("800000000", text(view(service, "iv5"), "infoInfo"));
        KyzhAboutActivity about = open(KyzhAboutActivity.class);
        waitUntil("about", () -> !text(view(about, "infoAddress"), "infoInfo").isEmpty());
        edit(view(about, "website"));
        // The website row starts an activity whose data string is the getXieyi address.
        assertEquals(KyzhSpDatas.KYZHCONFIG.getXieyi(), shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void accountDeletionPageEndsTheSession() throws Exception {
        String name = uiLogin(unique("udel"));
        LogoffActivity.start(main, name);
        LogoffActivity logoff = next(main, LogoffActivity.class);
        // The second row opens the deletion page in BrowserActivity.
        edit(view(logoff, "ifv2"));
        BrowserActivity page = next(logoff, BrowserActivity.class);
        WebView web = view(page, "webview");
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the account's token in its query.
        assertTrue(url, url.startsWith(backend.baseUrl() + "?ct=zhanwu&ac=userdelete&token=" + backend.account(name).token));
        // get fetches the page from the backend; the page must contain the confirmation text 确认注销.
        assertTrue(get(url).contains("确认注销"));
        List<String> deleted = new ArrayList<>();
        KyzhLib.logofflistener = new GuestLoginListener() {
            @Override
            public void success() {
                deleted.add("deleted");
            }

            @Override
            public void error(String msg) {
                deleted.add(msg);
            }
        };
        // The page reports success through a JavaScript alert reading 注销成功. The browser's chrome
        // client passes it on to logofflistener and clears the saved token.
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "注销成功", new JsResult(r -> { }));
        assertEquals("[deleted]", deleted.toString());
        assertEquals("", KyzhSpDatas.KYZHTOKEN);
    }
}
