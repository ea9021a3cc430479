/*
 * Drives the login screen through several paths: account registration with the real-name dialog,
 * account login with the saved account offered on the next start, and phone login with a country
 * code and an SMS code. It also covers guest login, the close button, the agreement links, the
 * forgotten-password link and login through the companion app. Each test opens the screen by an
 * explicit intent from main and checks the session against the backend account, along with what
 * the game's listener was told. When a login leaves the account unverified, the real-name dialog
 * appears and the game is told nothing until a well-formed ID number is accepted.
 */
package com.tellerel.sdk2.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.config.AppConfig;
import com.tellerel.sdk2.pager.browser.BrowserActivity;
import com.tellerel.sdk2.ui.UiTestBase;
import com.tellerel.sdk2.ui.usercenter.password.KyzhChangePasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import standin.BackendServer;

/** The ui login screen, started by an explicit intent as the other version's KyzhLib did. */
public class KyzhLoginActivityTest extends UiTestBase {

    private KyzhLoginActivity open() {
        return start(KyzhLoginActivity.class, new Intent(main, KyzhLoginActivity.class));
    }

    /**
     * Dialogs can follow one another, so this waits for the latest showing dialog that holds a
     * view with the given id name. It returns that dialog's decor view for the view, type and text
     * helpers.
     */
    private static View dialog(String withView) {
        waitUntil("dialog with " + withView, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ShadowDialog.getLatestDialog().getContext().getResources()
                .getIdentifier(withView, "id", ShadowDialog.getLatestDialog().getContext().getPackageName())) != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Checks that the session belongs to that backend account: its token in both AppConfig and
     * KyzhSpDatas.KYZHTOKEN, and its uid in AppConfig.
     */
    private void session(String name) {
        BackendServer.Account a = backend.account(name);
        assertEquals(a.token, AppConfig.token);
        assertEquals(a.token, KyzhSpDatas.KYZHTOKEN);
        assertEquals(a.uid, AppConfig.uid);
    }

    @Test
    public void registrationAsksForRealNameThenTellsTheGame() {
        KyzhLoginActivity login = open();
        // The register button swaps the login panel for the registration panel.
        click(login, "btRegister");
        assertEquals(View.VISIBLE, view(login, "rev_regist").getVisibility());
        assertEquals(View.GONE, view(login, "rev_login").getVisibility());
        String name = unique("ureg");
        type(login, "etRegister", name);
        type(login, "etRegisterPassword", "pw123456");
        type(login, "etRegisterPassword2", "pw654321");
        click(login, "btAccountRegister");
        // Read without waiting: the password mismatch is caught on the screen before any request
        // is sent.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(login, "etRegisterPassword2", "pw123456");
        click(login, "btAccountRegister");
        // Registration logs in at once and shows the real-name dialog; the session is already set,
        // but the game has not been told yet.
        View verify = dialog("etNum");
        session(name);
        assertTrue(told.isEmpty());
        type(verify, "etName", "张三");
        type(verify, "etNum", "12345");
        view(verify, "btSubmit").performClick();
        // A five-digit number is refused with a toast and the screen stays open so the user can
        // correct it.
        waitToast("身份证号码格式错误");
        assertFalse(login.isFinishing());

        type(verify, "etNum", "11010119900307123X");
        view(verify, "btSubmit").performClick();
        // The game gets token/uid and the screen closes only after a well-formed number is
        // accepted.
        waitUntil("game told", () -> !told.isEmpty());
        assertEquals(AppConfig.token + "/" + AppConfig.uid, told.get(0));
        assertTrue(backend.account(name).verified);
        assertTrue(login.isFinishing());

        KyzhLoginActivity again = open();
        click(again, "btRegister");
        type(again, "etRegister", name);
        type(again, "etRegisterPassword", "x1");
        type(again, "etRegisterPassword2", "x1");
        click(again, "btAccountRegister");
        // A second registration under the same name is refused by the backend.
        waitToast("用户名已存在");
    }

    @Test
    public void accountLoginIsSavedAndOfferedOnTheNextStart() {
        String name = unique("uacc");
        // The backend account is marked verified so the ui login below completes without the
        // real-name dialog.
        loginNewAccount(name, "secret123");
        backend.account(name).verified = true;
        // Cleared so that told.get(0) below is the ui login's report and nothing earlier.
        told.clear();
        KyzhLoginActivity login = open();
        // The saved-accounts button is expected to be hidden before the ui login has saved
        // anything.
        assertEquals(View.GONE, view(login, "ivAccountDelete").getVisibility());
        click(login, "btAccountLogin");
        // Empty fields are refused on the screen, so the toast is read without waiting.
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, "etAccount", name);
        type(login, "etAccountPassword", "wrong");
        click(login, "btAccountLogin");
        // A wrong password shows the failure toast and leaves the screen open.
        waitToast("登录失败");
        assertFalse(login.isFinishing());

        type(login, "etAccountPassword", "secret123");
        click(login, "btAccountLogin");
        waitUntil("game told", () -> !told.isEmpty());
        session(name);
        assertEquals(AppConfig.token + "/" + AppConfig.uid, told.get(0));
        assertTrue(login.isFinishing());

        // A new start of the program: only what the login saved is left.
        String token = AppConfig.token, uid = AppConfig.uid;
        AppConfig.token = AppConfig.preToken = AppConfig.uid = "";
        told.clear();
        KyzhLoginActivity next = open();
        // The saved account returns as a quick-login dialog with its name in tv2.
        View pre = dialog("btLogin");
        assertEquals(name, text(pre, "tv2"));
        // The dropdown lists the saved accounts; picking the first fills both fields with the
        // saved name and password.
        next.ivAccountDelete.performClick();
        assertTrue(next.memberPopup.isShowing());
        next.memberPopup.performItemClick(0);
        assertEquals(name, next.etAccount.getText().toString());
        assertEquals("secret123", next.etAccountPassword.getText().toString());

        view(pre, "btLogin").performClick();
        // Checked without waiting: the quick login reports the saved token/uid to the game at once
        // and closes the screen.
        assertEquals(token + "/" + uid, told.get(0));
        assertTrue(next.isFinishing());
    }

    @Test
    public void phoneLoginWithACountryCodeAndAnSmsCode() {
        KyzhLoginActivity login = open();
        // The same view switches to the phone panel and its label changes to account login, so a
        // second click switches back.
        click(login, "tvPhoneLogin");
        assertEquals(View.VISIBLE, view(login, "rev_phone").getVisibility());
        assertEquals("账号登录", text(login.getWindow().getDecorView(), "tvPhoneLogin"));
        click(login, "tvCountryNum");
        waitUntil("country codes", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog codes = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the country code list is +852; picking it puts only the code into
        // tvCountryNum.
        assertEquals("+852       中国香港", shadowOf(codes).getItems()[1].toString());
        shadowOf(codes).clickOnItem(1);
        assertEquals("+852", login.tvCountryNum.getText().toString());

        type(login, "etPhone", "12345");
        click(login, "tvGetCode");
        // A five-digit number is refused before any code is sent.
        waitToast("手机号格式错误");
        String phone = newPhone();
        type(login, "etPhone", phone);
        click(login, "tvGetCode");
        // The screen's token field is filled when the code request returns, which means the
        // backend now holds a code for the phone.
        waitUntil("code sent", () -> !login.token.isEmpty());
        String code = backend.lastSmsCode(phone);
        // Chooses a code that cannot equal the one sent: "000000", or "111111" if the real code is
        // "000000".
        type(login, "etPhoneCode", code.equals("000000") ? "111111" : "000000");
        click(login, "btPhoneLogin");
        waitToast("验证码错误");

        type(login, "etPhoneCode", code);
        click(login, "btPhoneLogin");
        // The correct code logs in, and because the account is unverified, the real-name dialog
        // follows.
        dialog("etNum");
        // The backend account holding the session token has the phone that received the code.
        assertEquals(phone, backend.accounts.stream().filter(a -> a.token.equals(AppConfig.token)).findFirst().get().phone);
        assertTrue(told.isEmpty());
    }

    @Test
    public void guestLoginShowsTheNewAccountInEnglishOnly() {
        KyzhLoginActivity chinese = open();
        // With the default locale, the guest entry is hidden.
        assertEquals(View.GONE, view(chinese, "tvGuest").getVisibility());
        click(chinese, "ivClose");
        // Closing the login screen is reported to the game as an error and finishes the screen.
        assertEquals("[error:关闭登录]", told.toString());
        assertTrue(chinese.isFinishing());
        told.clear();
        // Put back by restoreLocale after the test.
        Locale.setDefault(Locale.ENGLISH);
        KyzhLoginActivity login = open();
        assertEquals(View.VISIBLE, view(login, "tvGuest").getVisibility());
        click(login, "tvGuest");
        // Guest login shows a dialog with the new account's name and password, and the password
        // matches the backend account.
        View guest = dialog("tvPassword");
        String name = text(guest, "tvUserName");
        assertEquals(backend.account(name).password, text(guest, "tvPassword"));
        view(guest, "btLogin").performClick();
        session(name);
        // The guest account is unverified, so the real-name dialog follows and the game is not
        // told.
        dialog("etNum");
        assertTrue(told.isEmpty());
    }

    @Test
    public void agreementsForgottenPasswordAndCompanionApp() {
        KyzhLoginActivity login = open();
        TextView agreement = view(login, "tv11");
        Spanned text = (Spanned) agreement.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // There are exactly two links; each one opens BrowserActivity with its address in the
        // "url" extra.
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            span.onClick(agreement);
            String url = next(login, BrowserActivity.class).getIntent().getStringExtra("url");
            String linked = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            // The span whose text is 用户协议 must link to getXieyi, and the other span to getZhengce.
            assertEquals(linked.equals("用户协议") ? KyzhSpDatas.KYZHCONFIG.getXieyi() : KyzhSpDatas.KYZHCONFIG.getZhengce(), url);
        }
        click(login, "tvForget");
        // The forgotten-password link opens the password screen.
        next(login, KyzhChangePasswordActivity.class);

        String name = unique("uapp");
        loginNewAccount(name, "secret123");
        told.clear();
        // The companion-app entry must be visible, with its image loaded, before it is clicked.
        assertEquals(View.VISIBLE, view(login, "linAppLogin").getVisibility());
        waitUntil("companion app image", () -> login.ivAppLogin.getDrawable() != null);
        // Declares the companion app's AuthActivity in the shadow package manager so the screen
        // can resolve it and start it for a result.
        shadowOf(login.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(KyzhSpDatas.PACKGAE_NAME, "com.tellerel.core.activities.AuthActivity"));
        click(login, "linAppLogin");
        Intent toApp = shadowOf(login).getNextStartedActivityForResult().intent;
        // The reply carries result code 100 and the uid of the account logged in above. The screen
        // turns that uid into a session for the same account and tells the game.
        shadowOf(login).receiveResult(toApp, 100, new Intent().putExtra("uid", backend.account(name).uid));
        waitUntil("game told", () -> !told.isEmpty());
        session(name);
        assertEquals(AppConfig.token + "/" + AppConfig.uid, told.get(0));
        assertTrue(login.isFinishing());
    }
}
