/*
 * Runs the SDK's login screen, which offers account and password login, registration, phone code
 * login, guest login, login through another app, and a one-tap return to the previous session.
 * onCreate binds the views and loads the remembered accounts from shared preferences as JSON. It
 * then calls initListeners to wire every control, setCountryNumListener to wire the dial-code
 * picker, and applyLoginMode(0) to show the account panel. Account, guest, resumed and app-to-app
 * logins end by reporting token and uid, or an error, to KyzhLib.accountListener and finishing,
 * unless the real-name dialog is opened first. The listeners share the remembered-account list,
 * loginMode and the phone-code token.
 */
package com.tellerel.sdk2.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellerel.sdk2.config.AppConfig;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.beans.BallInfo;
import com.tellerel.sdk2.beans.MemberUserBean;
import com.tellerel.sdk2.beans.PhoneCode;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.BallListener;
import com.tellerel.sdk2.listener.CountryNumListener;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.IntListener;
import com.tellerel.sdk2.listener.LoginListener;
import com.tellerel.sdk2.listener.StringListener;
import com.tellerel.sdk2.pager.browser.BrowserActivity;
import com.tellerel.sdk2.ui.usercenter.password.KyzhChangePasswordActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.DialogUtils;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.KyzhLoginUtils;
import com.tellerel.sdk2.utils.MyCountDownTimer;
import com.tellerel.sdk2.utils.SPUtils;
import com.tellerel.sdk2.utils.language.MultiLanguages;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.net.HttpUrl;

import com.tellerel.sdk2.api.ApiClient;
import com.tellerel.sdk2.api.CountryCodeLoader;
import com.tellerel.sdk2.api.LoginApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.tellerel.sdk2.json.JsonHelper;

/**
 * Every view field is assigned in onCreate before initListeners runs, so the listeners and helper
 * methods below depend on that order.
 */
public class KyzhLoginActivity extends KyzhBaseActivity {

    public ImageView ivClose, ivAppIcon, ivAppLogin, ivRegisterDelete, ivPhoneDelete, ivAccountDelete;
    public TextView tvPhoneLogin, tvGuest, tvForget, tvAppLogin, tvGetCode;
    public LinearLayout linAppLogin;
    public EditText etAccount, etAccountPassword, etRegister, etRegisterPassword, etRegisterPassword2, etPhone, etPhoneCode;
    public Button btAccountLogin, btAccountRegister, btPhoneLogin;
    public TextView btLogin, btRegister;
    /**
     * The three panels: account login, registration and phone login. Each branch of applyLoginMode
     * shows one of them and hides the other two.
     */
    public RelativeLayout revPhone, revRegister, revLogin;
    /**
     * The agreement views get clickable spans in initListeners. tvCountryNum holds the dial code
     * that is read when a phone code is requested.
     */
    public TextView tvLoginAgreement, tvRegisterAgreement, tvPhoneAgreement, tvCountryNum;
    public SPUtils spUtils;
    /**
     * Created on the first tap of ivAccountDelete and reused after that. Its adapter and click
     * listener are replaced on every open.
     */
    public ListPopupWindow memberPopup;
    public JsonHelper jsonHelper;
    /**
     * Raw JSON exactly as read in onCreate. Later saves serialise memberUserBean, so this string
     * is not kept up to date.
     */
    public String memberJson;
    /**
     * Remembered accounts with their passwords. onCreate puts an empty list here if the parse
     * gives null, and newly used accounts are inserted at index 0.
     */
    public MemberUserBean memberUserBean;
    /**
     * 0 is account login, 1 is register and 2 is phone login. Only applyLoginMode writes it, and
     * the phone toggle reads it.
     */
    public int loginMode = 0;

    /** 切换登录方式 */
    public final void applyLoginMode(int mode) {
        // Each branch sets panel visibility, recolours the two tab buttons, sets tvPhoneLogin's
        // label and top icon, and records the mode. Any value other than 0, 1 or 2 changes
        // nothing.
        if (mode == 0) {
            revLogin.setVisibility(View.VISIBLE);
            revRegister.setVisibility(View.GONE);
            revPhone.setVisibility(View.GONE);
            // In account and register modes the toggle offers phone login. In phone mode it offers
            // account login and uses a different icon.
            tvPhoneLogin.setText(getResources().getText(CPResourceUtil.getStringId("phone_login")));
            btLogin.setTextColor(getResources().getColor(CPResourceUtil.getColorId("textColor")));
            btLogin.setBackgroundColor(context.getResources().getColor(CPResourceUtil.getColorId("white")));
            btLogin.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("white"))));
            btRegister.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color"))));
            btRegister.setTextColor(getResources().getColor(CPResourceUtil.getColorId("login_normal_textcolor")));
            btRegister.setBackgroundColor(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color")));
            tvPhoneLogin.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(CPResourceUtil.getDrawableId("kyzh_shoujidenglu")), null, null);
            loginMode = 0;
        } else if (mode == 1) {
            revLogin.setVisibility(View.GONE);
            revRegister.setVisibility(View.VISIBLE);
            revPhone.setVisibility(View.GONE);
            tvPhoneLogin.setText(getResources().getText(CPResourceUtil.getStringId("phone_login")));
            // Several setters run twice in this branch, and the later call wins. btRegister ends
            // with textColor text and a white tint over a login_normal_bg_color background.
            // btLogin ends with login_normal_textcolor text and a login_normal_bg_color tint.
            btLogin.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("white"))));
            btRegister.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color"))));
            btRegister.setTextColor(getResources().getColor(CPResourceUtil.getColorId("textColor")));
            tvPhoneLogin.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(CPResourceUtil.getDrawableId("kyzh_shoujidenglu")), null, null);
            btRegister.setBackgroundColor(getResources().getColor(CPResourceUtil.getColorId("white")));
            btLogin.setTextColor(getResources().getColor(CPResourceUtil.getColorId("login_normal_textcolor")));
            btRegister.setBackgroundColor(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color")));
            btLogin.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color"))));
            btRegister.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("white"))));
            // Recorded last, so loginMode always matches the panel just shown.
            loginMode = 1;
        } else if (mode == 2) {
            // Phone mode gives the tab buttons the same colours as account mode, so the login tab
            // stays highlighted while the phone panel is shown.
            revLogin.setVisibility(View.GONE);
            revRegister.setVisibility(View.GONE);
            revPhone.setVisibility(View.VISIBLE);
            tvPhoneLogin.setText(getResources().getText(CPResourceUtil.getStringId("amount_login")));
            btLogin.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("white"))));
            btRegister.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color"))));
            tvPhoneLogin.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(CPResourceUtil.getDrawableId("kyzh_zhanghaodenglu")), null, null);
            btLogin.setTextColor(getResources().getColor(CPResourceUtil.getColorId("textColor")));
            btLogin.setBackgroundColor(getResources().getColor(CPResourceUtil.getColorId("white")));
            btRegister.setTextColor(getResources().getColor(CPResourceUtil.getColorId("login_normal_textcolor")));
            btRegister.setBackgroundColor(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color")));
            loginMode = 2;
        }
    }

    /**
     * Rebuilds the view's current text as spans and turns the user agreement and privacy policy
     * titles into links. The links open BrowserActivity with the URLs from KyzhSpDatas.KYZHCONFIG.
     * Any spans already on the text are lost, because it restarts from a plain string.
     */
    public final void setAgreementSpans(TextView tv) {
        SpannableStringBuilder spannableStringBuilder;
        String agreementStr = tv.getText().toString();
        String userAgreement = getResources().getText(CPResourceUtil.getStringId("user_agreement")).toString();
        String policy = getResources().getText(CPResourceUtil.getStringId("privacy_policy")).toString();
        // If a title appears more than once, lastIndexOf makes the later occurrence the link. Both
        // titles must appear in the text, because setSpan throws on a start of -1.
        int agreementStrIndex = agreementStr.lastIndexOf(userAgreement);
        int policyStrIndex = agreementStr.lastIndexOf(policy);
        spannableStringBuilder = new SpannableStringBuilder(agreementStr);
        ClickableSpan userAgreementClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the in-app browser with the agreement title and the agreement URL taken
                // from the loaded config.
                BrowserActivity.start(KyzhLoginActivity.this,
                        getResources().getString(CPResourceUtil.getStringId("user_agreement")), KyzhSpDatas.KYZHCONFIG.getXieyi());
            }

            @Override
            public void updateDrawState(TextPaint ds) {

                // Replaces the default link look: link text is drawn in textColor with no
                // underline.
                ds.setColor(getResources().getColor(CPResourceUtil.getColorId("textColor")));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan policyClick = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Works the same way as the agreement link, but uses the policy title and the
                // policy URL from the same config.
                BrowserActivity.start(KyzhLoginActivity.this, getResources().getString(CPResourceUtil.getStringId("privacy_policy")),
                        KyzhSpDatas.KYZHCONFIG.getZhengce());
            }

            @Override
            public void updateDrawState(TextPaint ds) {

                ds.setColor(getResources().getColor(CPResourceUtil.getColorId("textColor")));
                ds.setUnderlineText(false);
            }
        };
        // The end index is the start plus the title length. For example, a title of 14 characters
        // found at index 10 gives the span 10 to 24.
        spannableStringBuilder.setSpan(userAgreementClick, agreementStrIndex, agreementStrIndex + userAgreement.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(policyClick, policyStrIndex, policyStrIndex + policy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tv.setText(spannableStringBuilder);
        // LinkMovementMethod sends taps on the text to the ClickableSpans. Without it the links
        // would be styled but would not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The tab buttons pick fixed modes. The phone toggle flips between phone mode and account
     * mode.
     */
    public final void setTabListeners() {
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLoginMode(0);
            }
        });
        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLoginMode(1);
            }
        });
        tvPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With loginMode 2 the toggle goes to 0. With 0 or 1 it goes to 2, so from
                // register mode it also opens phone login.
                applyLoginMode(loginMode == 2 ? 0 : 2);
            }
        });
    }

    /**
     * When AppConfig.countryCodeEnabled is false the dial-code view is hidden and gets no
     * listener. Its text then stays as the layout set it and is still sent with code requests.
     */
    public final void setCountryNumListener() {
        if (AppConfig.countryCodeEnabled) {
            tvCountryNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap calls loadCountryCodes again and builds the picker from the list it
                    // returns.
                    CountryCodeLoader.loadCountryCodes(KyzhLoginActivity.this, new CountryNumListener() {
                        @Override
                        public void getNumData(final ArrayList<PhoneCode> numData) {
                            tvCountryNum.setVisibility(View.VISIBLE);
                            // Each row is the code, seven spaces, then the name. The chosen
                            // position indexes back into numData, so items and numData have to
                            // stay in the same order.
                            final String items[] = new String[numData.size()];
                            for (int i = 0; i < numData.size(); i++) {
                                items[i] = numData.get(i).code + "       " + numData.get(i).name;
                            }
                            DialogUtils.showListDialog(KyzhLoginActivity.this, items, new IntListener() {
                                @Override
                                public void whichCheck(int position) {
                                    // Only the code is shown. It is the value read later when a
                                    // login code is requested.
                                    tvCountryNum.setText(numData.get(position).code);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            tvCountryNum.setVisibility(View.GONE);
        }
    }

    /**
     * The ivAccountDelete icon opens a dropdown of remembered account names anchored under
     * etAccount. The icon is hidden when no accounts are stored at startup.
     */
    public final void setupMemberDropdown() {
        // This check runs only once. An account saved later does not make the icon visible again.
        if (memberUserBean == null || memberUserBean.getMemberUserBeans() == null || memberUserBean.getMemberUserBeans().size() == 0) {
            ivAccountDelete.setVisibility(View.GONE);
        }
        ivAccountDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The check is repeated here because the listener is attached even when the icon
                // is hidden.
                if (memberUserBean == null || memberUserBean.getMemberUserBeans() == null || memberUserBean.getMemberUserBeans().size() == 0) {
                    return;
                }
                // The list is captured so that the click handler maps the tapped position back to
                // the same list the names came from.
                final List<MemberUserBean.MemberUser> memberUsers = memberUserBean.getMemberUserBeans();
                List<String> memberStrs = new ArrayList<>();
                for (MemberUserBean.MemberUser memberUser : memberUsers) {
                    memberStrs.add(memberUser.getName());
                }
                if (memberPopup == null) {
                    memberPopup = new ListPopupWindow(KyzhLoginActivity.this);
                }
                // A new adapter is built on each open, so the names match the list as it is at
                // that moment.
                memberPopup.setAdapter(new ArrayAdapter<>(KyzhLoginActivity.this,
                        android.R.layout.simple_list_item_1, memberStrs));
                memberPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                memberPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                memberPopup.setAnchorView(etAccount);
                memberPopup.setModal(true);
                memberPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Fills both the account and the password field from the stored entry,
                        // then closes the popup.
                        etAccount.setText(memberUsers.get(position).getName());
                        etAccountPassword.setText(memberUsers.get(position).getPassword());
                        memberPopup.dismiss();
                    }
                });
                memberPopup.show();
            }
        });
    }

    /**
     * Expects onCreate to have bound the views and created memberUserBean, since the steps below
     * read both.
     */
    public final void initListeners() {
        setAgreementSpans(tvLoginAgreement);
        setAgreementSpans(tvRegisterAgreement);
        setAgreementSpans(tvPhoneAgreement);

        setupMemberDropdown();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing reports an error with the close_login text before finishing, so the
                // caller learns that no login took place.
                KyzhLib.accountListener.error(getResources().getString(CPResourceUtil.getStringId("close_login")));
                finish();
            }
        });//关闭

        ivRegisterDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etRegister.setText("");
            }
        });//注册账号
        ivPhoneDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etPhone.setText("");
            }
        });//手机号
        //自动登录
        final SPUtils sp = new SPUtils(this);
        // The saved pre-token and uid are loaded from preferences only when both values in
        // AppConfig are empty. If either one is already set, AppConfig keeps its values.
        if (TextUtils.isEmpty(AppConfig.preToken) && TextUtils.isEmpty(AppConfig.uid)) {
            //获取上一次登录的账号
            AppConfig.preToken = sp.getString(SPUtils.KYZH_PRE_TOKEN, "");
            AppConfig.uid = sp.getString(SPUtils.KYZH_UID, "");
        }
        // The resume offer needs both values. Ball info is requested, and the two-argument
        // callback shows the previous-user dialog when showPreLogin is true.
        if (!TextUtils.isEmpty(AppConfig.preToken) && !TextUtils.isEmpty(AppConfig.uid)) {
            ApiClient.fetchBallInfo(this, new BallListener() {
                @Override
                public void ball(BallInfo ball) {

                }

                // Only this callback acts; the one-argument callback above does nothing.
                @Override
                public void ball(BallInfo ball, Boolean showPreLogin) {
                    if (showPreLogin) {
                        DialogUtils.showpreLoginView(KyzhLoginActivity.this, ball, new EmptyListener() {
                            @Override
                            public void notice() {
                                // Accepting the dialog makes the pre-token the live token in
                                // AppConfig and KyzhSpDatas. verified is set true only when
                                // idcard_verify equals "1".
                                AppConfig.verified = TextUtils.equals(ball.user.idcard_verify, "1");
                                AppConfig.token = AppConfig.preToken;
                                KyzhSpDatas.KYZHTOKEN = AppConfig.preToken;
                                // Result ladder, also used by account and guest login. If
                                // showRealName is on, a token exists and the user is not verified,
                                // the verify dialog opens. Otherwise a non-empty token reports
                                // success with token and uid, an empty token reports login_error,
                                // and the activity finishes.
                                if (KyzhLib.showRealName) {
                                    if (!TextUtils.isEmpty(AppConfig.token)) {
                                        if (!AppConfig.verified) {
                                            // Returning early skips finish, so the login screen
                                            // stays open under the verification dialog.
                                            DialogUtils.showVerify((Activity) context);
                                            return;
                                        } else {
                                            if (!TextUtils.isEmpty(AppConfig.token)) {
                                                KyzhLib.accountListener.success(AppConfig.token, AppConfig.uid);
                                            } else {
                                                KyzhLib.accountListener.error(getResources().getString(CPResourceUtil.getStringId("login_error")));
                                            }
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(AppConfig.token)) {
                                            KyzhLib.accountListener.success(AppConfig.token, AppConfig.uid);
                                        } else {
                                            KyzhLib.accountListener.error(getResources().getString(CPResourceUtil.getStringId("login_error")));
                                        }
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(AppConfig.token)) {
                                        KyzhLib.accountListener.success(AppConfig.token, AppConfig.uid);
                                    } else {
                                        KyzhLib.accountListener.error(getResources().getString(CPResourceUtil.getStringId("login_error")));
                                    }
                                }
                                finish();
                            }
                        });
                    }
                }
            });
        }
        btAccountLogin.setOnClickListener(new View.OnClickListener() {
            //登陆
            @Override
            public void onClick(View view) {
                final String account = etAccount.getText().toString().trim();
                final String password = etAccountPassword.getText().toString().trim();
                // Both trimmed fields must be non-empty. Otherwise only the please_check_null
                // toast is shown and no request is sent.
                if (!account.isEmpty() && !password.isEmpty()) {
                    LoginApi.login(context, account, password, new LoginListener() {
                        @Override
                        public void login(Boolean success) {
                            // The ladder below reads AppConfig.token, uid and verified; this
                            // callback passes only a success flag.
                            if (success) {
                                MemberUserBean.MemberUser memberUser = new MemberUserBean.MemberUser();
                                // Names are matched exactly. A name that is already stored keeps
                                // its saved password, even if a different one was just used.
                                boolean isRepet = false;
                                for (MemberUserBean.MemberUser savedUser : memberUserBean.getMemberUserBeans()) {
                                    if (TextUtils.equals(savedUser.getName(), account)) {
                                        isRepet = true;
                                    }
                                }

                                if (!isRepet) {
                                    memberUser.setName(account);
                                    memberUser.setPassword(password);
                                    // New accounts go to the front, so the newest appears first in
                                    // the dropdown. The whole list is then written back to
                                    // preferences as JSON.
                                    memberUserBean.getMemberUserBeans().add(0, memberUser);
                                    spUtils.putString(SPUtils.KYZH_MEMBER, jsonHelper.toJson(memberUserBean));
                                }
                                // The account and password just used go to AppConfig whether or
                                // not the account was new.
                                AppConfig.lastAccount = account;
                                AppConfig.lastPassword = password;

                                Toast.makeText(context,
                                        getResources().getString(CPResourceUtil.getStringId("login_success")), Toast.LENGTH_SHORT).show();



                                if (KyzhLib.showRealName) {
                                    if (!TextUtils.isEmpty(AppConfig.token)) {
                                        if (!AppConfig.verified) {
                                            DialogUtils.showVerify((Activity) context);
                                            return;
                                        } else {
                                            if (!TextUtils.isEmpty(AppConfig.token)) {
                                                KyzhLib.accountListener.success(AppConfig.token, AppConfig.uid);
                                            } else {
                                                KyzhLib.accountListener.error(getResources().getString(CPResourceUtil.getStringId("login_error")));
                                            }
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(AppConfig.token)) {
                                            KyzhLib.accountListener.success(AppConfig.token, AppConfig.uid);
                                        } else {
                                            KyzhLib.accountListener.error(getResources().getString(CPResourceUtil.getStringId("login_error")));
                                        }
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(AppConfig.token)) {
                                        KyzhLib.accountListener.success(AppConfig.token, AppConfig.uid);
                                    } else {
                                        KyzhLib.accountListener.error(getResources().getString(CPResourceUtil.getStringId("login_error")));
                                    }
                                }
                                finish();
                            } else {
                                // On failure the entry with this name is removed. The loop keeps
                                // the last match, so with stored names [a, b, a] and account a,
                                // only index 2 is removed.
                                int deleteIndex = -1;
                                for(int i = 0; i<memberUserBean.getMemberUserBeans().size();i++){
                                    if (TextUtils.equals(memberUserBean.getMemberUserBeans().get(i).getName(), account)) {
                                        deleteIndex = i;
                                    }
                                }
                                // The list is saved again only when an entry was removed.
                                if(deleteIndex!=-1){
                                    memberUserBean.getMemberUserBeans().remove(deleteIndex);
                                    spUtils.putString(SPUtils.KYZH_MEMBER, jsonHelper.toJson(memberUserBean));
                                }
                                Toast.makeText(context,
                                        getResources().getString(CPResourceUtil.getStringId("login_error")), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(context,
                            getResources().getString(CPResourceUtil.getStringId("please_check_null")), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The guest entry stays visible only when the app language equals Locale.ENGLISH. Its
        // click listener is attached in every case.
        if (!Locale.ENGLISH.equals(MultiLanguages.getAppLanguage())) {
            tvGuest.setVisibility(View.GONE);//游客
        }
        tvGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginApi.guestLogin(KyzhLoginActivity.this, new GuestLoginListener() {
                    @Override
                    public void success() {
                        // Guest success goes through the same result ladder as account login.
                        if (KyzhLib.showRealName) {
                            if (!TextUtils.isEmpty(AppConfig.token)) {
                                if (!AppConfig.verified) {
                                    DialogUtils.showVerify((Activity) context);
                                    return;
                                } else {
                                    if (!TextUtils.isEmpty(AppConfig.token)) {
                                        KyzhLib.accountListener.success(AppConfig.token, AppConfig.uid);
                                    } else {
                                        KyzhLib.accountListener.error(getResources().getString(CPResourceUtil.getStringId("login_error")));
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(AppConfig.token)) {
                                    KyzhLib.accountListener.success(AppConfig.token, AppConfig.uid);
                                } else {
                                    KyzhLib.accountListener.error(getResources().getString(CPResourceUtil.getStringId("login_error")));
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(AppConfig.token)) {
                                KyzhLib.accountListener.success(AppConfig.token, AppConfig.uid);
                            } else {
                                KyzhLib.accountListener.error(getResources().getString(CPResourceUtil.getStringId("login_error")));
                            }
                        }
                        finish();
                    }

                    @Override
                    public void error(String errStr) {
                        // When guest login fails, the error text is written into the account field
                        // instead of being shown as a toast.
                        etAccount.setText(errStr);//账号输入框
                    }
                });
            }
        });
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String phone = etPhone.getText().toString().trim();
                // The dial code is read from tvCountryNum at the moment of the tap, and
                // CODE_TYPE_LOGIN selects the login kind of code.
                CountryCodeLoader.sendCode(KyzhLoginActivity.this, phone, tvCountryNum.getText().toString().trim(), CountryCodeLoader.CODE_TYPE_LOGIN, new StringListener() {
                    // The returned session id is stored in the token field, and btPhoneLogin later
                    // sends it with the phone number and code. A countdown of 60 000 ms with 1 000
                    // ms ticks then runs on tvGetCode.
                    @Override
                    public void token(String sessionId) {
                        //保存验证码接口返回的token
                        token = sessionId;
                        //倒计时
                        new MyCountDownTimer(KyzhLoginActivity.this, tvGetCode, 60 * 1000, 1000).start();
                    }
                });
            }
        });//获取手机登录的验证码
        // Shows this app's own launcher icon. If the lookup fails, the stack trace is printed and
        // the image view is left unchanged.
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
            ivAppIcon.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The app-to-app login image is loaded from the server's base URL.
        ImageUtils.loadImage(this, HttpUrl.Baseurl + "/static/app_login.png", ivAppLogin);

        btPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the token saved by the last code request. It is still an empty string if
                // no code has been requested yet.
                LoginApi.loginByPhone(KyzhLoginActivity.this, etPhone.getText().toString().trim(), etPhoneCode.getText().toString().trim(), token);
            }
        });
        btAccountRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three register fields are passed trimmed, and nothing is checked before the
                // call.
                LoginApi.register(KyzhLoginActivity.this, etRegister.getText().toString().trim(), etRegisterPassword.getText().toString().trim(), etRegisterPassword2.getText().toString().trim());
            }
        });

        // App-to-app login is hidden when no login key is set. Its click listener is still
        // attached.
        if (TextUtils.isEmpty(KyzhSpDatas.LOGINKEY)) {
            linAppLogin.setVisibility(View.GONE);//应用互通登录
        }
        linAppLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result of this flow comes back through onActivityResult.
                KyzhLoginUtils.loginByApp(KyzhLoginActivity.this);
            }
        });
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the change password screen without finishing this one.
                KyzhChangePasswordActivity.launch(KyzhLoginActivity.this);
            }
        });

        // The tabs are wired last. onCreate calls applyLoginMode(0) after this method to set the
        // first panel.
        setTabListeners();
    }


    /**
     * Written by the send-code callback and read by btPhoneLogin. Each new code request replaces
     * it.
     */
    public String token = "";//手机验证码接口返回的token

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is passed to the app-to-app login
        // helper together with the request code.
        KyzhLoginUtils.getLoginByAppUid(KyzhLoginActivity.this, requestCode, resultCode, data, new AccountListener() {
            @Override
            public void error(String errorStr) {
                // On failure a toast is shown and the screen stays open.
                Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String token, String uid) {
                // App-to-app login skips the real-name check. It stores token and uid in AppConfig
                // and KyzhSpDatas, then reports success directly.
                AppConfig.token = token;
                AppConfig.uid = uid;
                KyzhSpDatas.KYZHTOKEN = token;
                KyzhLib.accountListener.success(token, uid);
                Toast.makeText(context,
                        getResources().getString(CPResourceUtil.getStringId("login_success")), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

    }

    /**
     * Set to this activity when the object is built. The listeners use it as their Context and
     * cast it to Activity for the verify dialog.
     */
    public Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by name through CPResourceUtil, so these
        // strings must match the resource names.
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_login"));
        ivClose = findViewById(CPResourceUtil.getId("ivClose"));
        tvGetCode = findViewById(CPResourceUtil.getId("tvGetCode"));
        etAccount = findViewById(CPResourceUtil.getId("etAccount"));
        btAccountLogin = findViewById(CPResourceUtil.getId("btAccountLogin"));
        etAccountPassword = findViewById(CPResourceUtil.getId("etAccountPassword"));
        tvGuest = findViewById(CPResourceUtil.getId("tvGuest"));
        etPhone = findViewById(CPResourceUtil.getId("etPhone"));
        ivAppIcon = findViewById(CPResourceUtil.getId("iv1"));
        ivAppLogin = findViewById(CPResourceUtil.getId("ivAppLogin"));
        btPhoneLogin = findViewById(CPResourceUtil.getId("btPhoneLogin"));
        etPhoneCode = findViewById(CPResourceUtil.getId("etPhoneCode"));
        btAccountRegister = findViewById(CPResourceUtil.getId("btAccountRegister"));
        etRegister = findViewById(CPResourceUtil.getId("etRegister"));
        etRegisterPassword = findViewById(CPResourceUtil.getId("etRegisterPassword"));
        etRegisterPassword2 = findViewById(CPResourceUtil.getId("etRegisterPassword2"));
        tvAppLogin = findViewById(CPResourceUtil.getId("tvAppLogin"));
        tvForget = findViewById(CPResourceUtil.getId("tvForget"));
        btLogin = findViewById(CPResourceUtil.getId("btLogin"));
        btRegister = findViewById(CPResourceUtil.getId("btRegister"));
        tvPhoneLogin = findViewById(CPResourceUtil.getId("tvPhoneLogin"));
        revLogin = findViewById(CPResourceUtil.getId("rev_login"));
        ivAccountDelete = findViewById(CPResourceUtil.getId("ivAccountDelete"));
        revRegister = findViewById(CPResourceUtil.getId("rev_regist"));
        ivRegisterDelete = findViewById(CPResourceUtil.getId("ivRegisterDelete"));
        revPhone = findViewById(CPResourceUtil.getId("rev_phone"));
        ivPhoneDelete = findViewById(CPResourceUtil.getId("ivPhoneDelete"));
        linAppLogin = findViewById(CPResourceUtil.getId("linAppLogin"));
        tvLoginAgreement = findViewById(CPResourceUtil.getId("tv11"));
        tvRegisterAgreement = findViewById(CPResourceUtil.getId("tv4"));
        tvPhoneAgreement = findViewById(CPResourceUtil.getId("tv10"));
        tvCountryNum = findViewById(CPResourceUtil.getId("tvCountryNum"));
        //初始化成员账号列表
        spUtils = new SPUtils(this);
        jsonHelper = new JsonHelper();
        // An empty default is given when nothing has been saved yet.
        memberJson = spUtils.getString(SPUtils.KYZH_MEMBER, "");
        // A separate JsonHelper does this one parse, and the jsonHelper field handles later saves.
        memberUserBean = new JsonHelper().fromJson(memberJson, MemberUserBean.class);
        // This fallback makes sure memberUserBean is not null before initListeners and the login
        // callbacks use it.
        if (memberUserBean == null) {
            memberUserBean = new MemberUserBean();
            memberUserBean.setMemberUserBeans(new ArrayList<MemberUserBean.MemberUser>());
        }
        // Order matters. Listeners are set up first, then the country picker, and then
        // applyLoginMode(0) shows the account panel and records mode 0.
        initListeners();
        setCountryNumListener();
        applyLoginMode(0);
    }
}
