/*
 * Builds the SDK's modal dialogs from layouts that are looked up by name. All of them share one
 * static AlertDialog slot, loadingDialog. Each show method inflates a view, wires its buttons,
 * stores a newly created dialog in the slot and shows it. Click handlers dismiss whatever the slot
 * holds when they run. Some handlers also write login state into AppConfig, KyzhSpDatas and
 * SPUtils, open other screens, or end the process.
 */
package com.tellerel.sdk2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerel.sdk2.config.AppConfig;

import com.tellerel.sdk2.beans.AccountLogin;
import com.tellerel.sdk2.beans.BallInfo;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.init.KyzhSdk;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.IntListener;
import com.tellerel.sdk2.listener.LoginListener;
import com.tellerel.sdk2.pager.browser.BrowserActivity;

import com.tellerel.sdk2.base.KyzhSpDatas;

import com.tellerel.sdk2.api.ApiClient;
import com.tellerel.sdk2.api.LoginApi;
import com.tellerel.sdk2.api.UpdateInfo;

public class DialogUtils {
    /**
     * Holds the most recently created dialog. Only loadingStart dismisses the previous occupant
     * before replacing it; the other show methods overwrite the reference directly.
     */
    private static AlertDialog loadingDialog;

    public static void dismissLoadingDialog() {
        // The slot is cleared only when its dialog is showing. A dialog that was created but is no
        // longer visible stays referenced until the next show method overwrites it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public static void loadingStart(Context context, String text) {
        // The view is inflated with the application context, while the dialog is built with the
        // caller's context. AlertDialog needs a context that can host a window, normally an
        // Activity.
        View view = View.inflate(context.getApplicationContext(), CPResourceUtil.getLayoutId("kyzh_loading_view"), null);
        TextView tv1 = view.findViewById(CPResourceUtil.getId("tv1"));
        tv1.setText(text);
        // A dialog already in the slot is dismissed first if it is showing, so repeated calls
        // replace the spinner rather than stacking it.
        if (loadingDialog != null) {
            dismissLoadingDialog();
        }
        // setCancelable(false) stops back presses and outside taps from closing it, so it stays up
        // until dismissLoadingDialog is called.
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhLoadingDialog")).setView(view)
                .setCancelable(false).create();
        loadingDialog.show();
    }

    public static void showExceptionDialog(Context context, String content, String code, EmptyListener emptyListener) {

        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_exception_view"), null);
        TextView tvTitle = view.findViewById(CPResourceUtil.getId("tvTitle"));
        TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvClose = view.findViewById(CPResourceUtil.getId("tvClose"));
        // The title is the localized error_code label with the code appended directly, so code
        // "00001" makes the title end in 00001.
        tvTitle.setText(context.getResources().getString(CPResourceUtil.getStringId("error_code")) + code);
        tvContent.setText(content);

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null. In that case the callback is skipped and only the
                // dismiss runs.
                if (emptyListener != null) {
                    emptyListener.notice();
                }
                loadingDialog.dismiss();
            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhLoadingDialog")).setView(view)
                .setCancelable(false).create();
        loadingDialog.show();
    }

    public static void showGiftDialog(final Activity context, String data) {


        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_exception_view"), null);
        TextView tvTitle = view.findViewById(CPResourceUtil.getId("tvTitle"));
        TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvClose = view.findViewById(CPResourceUtil.getId("tvClose"));
        tvTitle.setText(context.getResources().getString(CPResourceUtil.getStringId("gift_code")));
        tvContent.setText(data);
        tvClose.setText(context.getResources().getString(CPResourceUtil.getStringId("copy")));

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard service comes from KyzhSdk.Kyzhcontext rather than the passed
                // activity. The clip label is the current Unix time in whole seconds, as text.
                ClipboardManager clipboard = (ClipboardManager) KyzhSdk.Kyzhcontext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText((System.currentTimeMillis() / 1000) + "", data));
                ToastUtils.showL(context, context.getResources().getString(CPResourceUtil.getStringId("copy_success")));
                dismissLoadingDialog();
            }
        });
        // No setCancelable call here, so the default lets back presses or outside taps close the
        // dialog without copying.
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzh_exception_view")).setView(view)
                .create();
        loadingDialog.show();

    }


    public static void showGuestLoginView(final Context context, final AccountLogin bean, final GuestLoginListener listener) {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_guest_login_view"), null);
        TextView tvUsername = view.findViewById(CPResourceUtil.getId("tvUserName"));
        TextView tvPassword = view.findViewById(CPResourceUtil.getId("tvPassword"));
        Button btLogin = view.findViewById(CPResourceUtil.getId("btLogin"));
        tvUsername.setText(bean.user_name);
        tvPassword.setText(bean.passwd);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bean without a token triggers a full password login. The dialog closes and
                // success fires only when that login succeeds. On failure, error receives the user
                // name and the dialog stays open.
                if (TextUtils.isEmpty(bean.token)) {
                    LoginApi.login(context, bean.user_name, bean.passwd, new LoginListener() {
                        @Override
                        public void login(Boolean isSuccess) {
                            if (isSuccess) {
                                loadingDialog.dismiss();
                                listener.success();
                            } else {
                                listener.error(bean.user_name);
                            }
                        }
                    });
                } else {
                    // The same token fills AppConfig.token and KYZHTOKEN (sent by net/request).
                    AppConfig.token = bean.token;
                    KyzhSpDatas.KYZHTOKEN = bean.token;
                    // Only idcard_verify == 1 counts as verified. Any other value leaves the flag
                    // false.
                    AppConfig.verified = bean.idcard_verify == 1;
                    SPUtils spUtils = new SPUtils(context);
                    // uid, password and user name go into AppConfig before the toast. Only the
                    // token and uid are also written through SPUtils below.
                    AppConfig.uid = bean.login_uid;
                    AppConfig.password = bean.passwd;
                    AppConfig.userName = bean.user_name;
                    ToastUtils.showL(context, context.getResources().getString(CPResourceUtil.getStringId("login_success")));
                    spUtils.putString(SPUtils.KYZH_PRE_TOKEN, AppConfig.token);
                    spUtils.putString(SPUtils.KYZH_UID, AppConfig.uid);
                    // The dialog closes before success runs, so the listener sees an empty screen
                    // rather than the credentials dialog.
                    loadingDialog.dismiss();
                    listener.success();
                }
            }
        });
        // Back presses and outside taps cannot close this dialog; the login button's handler
        // dismisses it.
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhGuestLoginDialog"))
                .setView(view)
                .setCancelable(false).create();
        loadingDialog.show();
    }


    public static void showListDialog(Context context, String[] data, final IntListener listener) {
        loadingDialog = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(CPResourceUtil.getStringId("select_code")))
                .setItems(data, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based index into data, so tapping the second entry
                        // passes 1. The listener runs before the dialog is dismissed.
                        listener.whichCheck(which);
                        loadingDialog.dismiss();
                    }
                }).create();
        loadingDialog.show();
    }

    /**
     * Consent dialog. tv3 accepts: it stores KYZH_FIRSTSHOW as true, closes the dialog and
     * continues through the listener. tv2 declines and ends the app.
     */
    public static void showPactDialog(final Activity context, final EmptyListener listener) {

        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_pact"), null);
        TextView tv1 = view.findViewById(CPResourceUtil.getId("tv1"));
        TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tv2 = view.findViewById(CPResourceUtil.getId("tv2"));
        TextView tv3 = view.findViewById(CPResourceUtil.getId("tv3"));
        String contentdata = context.getResources().getString(CPResourceUtil.getStringId("dialog_pack"));
        SpannableStringBuilder sb = new SpannableStringBuilder(contentdata);
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the agreement page in BrowserActivity, titled user_agreement, using the
                // address held in KYZHCONFIG.getXieyi.
                BrowserActivity.start(context, context.getResources().getString(CPResourceUtil.getStringId("user_agreement")), KyzhSpDatas.KYZHCONFIG.getXieyi());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Both link spans take the textColor color and drop the default underline.
                ds.setColor(context.getResources().getColor(CPResourceUtil.getColorId("textColor")));
                ds.setUnderlineText(false);
            }

        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the privacy page in BrowserActivity, titled privacy_policy, using the
                // address held in KYZHCONFIG.getZhengce.
                BrowserActivity.start(context, context.getResources().getString(CPResourceUtil.getStringId("privacy_policy")), KyzhSpDatas.KYZHCONFIG.getZhengce());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(CPResourceUtil.getColorId("textColor")));
                ds.setUnderlineText(false);
            }
        };


        String aggreement = context.getResources().getString(CPResourceUtil.getStringId("user_agreement1"));
        String privacy = context.getResources().getString(CPResourceUtil.getStringId("privacy_policy1"));
        // The agreement link goes on the last occurrence of its phrase and the privacy link on the
        // first. If dialog_pack repeats a phrase, only that one occurrence becomes a link; a
        // phrase that does not appear gets no span.
        int agreementIndex = contentdata.lastIndexOf(aggreement);
        int privacyIndex = contentdata.indexOf(privacy);
        if (agreementIndex != -1) {
            sb.setSpan(agreementSpan, agreementIndex, agreementIndex + aggreement.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (privacyIndex != -1) {
            sb.setSpan(privacySpan, privacyIndex, privacyIndex + privacy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tvContent.setText(sb);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the linked
        // words would not react.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
                // finishAffinity closes this task's activities, and System.exit(0) then terminates
                // the process.
                context.finishAffinity();
                System.exit(0);
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils spUtils = new SPUtils(context);
                // Acceptance is recorded before the dialog closes and before the listener
                // continues the flow.
                spUtils.putBoolean(SPUtils.KYZH_FIRSTSHOW, true);
                dismissLoadingDialog();
                listener.notice();
            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhPactDialog"))
                .setCancelable(false)
                .setView(view).create();
        loadingDialog.show();
    }


    /**
     * Reuses the consent layout as an update prompt. tv1 and tv3 get new labels, tv2 still ends
     * the app, and tv3 hands UpdateInfo.downloadUrl to an ACTION_VIEW intent.
     */
    public static void showUpApp(final Activity context) {

        View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_pact"), null);
        TextView tv1 = view.findViewById(CPResourceUtil.getId("tv1"));
        TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tv2 = view.findViewById(CPResourceUtil.getId("tv2"));
        TextView tv3 = view.findViewById(CPResourceUtil.getId("tv3"));
        String contentdata = context.getResources().getString(CPResourceUtil.getStringId("find_new_version"));
        tv1.setText(context.getResources().getString(CPResourceUtil.getStringId("has_new_version")));
        tv3.setText(context.getResources().getString(CPResourceUtil.getStringId("down")));
        tvContent.setText(contentdata);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
                context.finishAffinity();
                System.exit(0);
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty download URL shows a toast instead. Neither branch dismisses the
                // dialog, so it stays on screen.
                if (TextUtils.isEmpty(UpdateInfo.downloadUrl)) {
                    ToastUtils.showL(context, context.getResources().getString(CPResourceUtil.getStringId("no_down_url")));
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(UpdateInfo.downloadUrl);
                    intent.setData(content_url);
                    context.startActivity(intent);
                }
            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhPactDialog"))
                .setCancelable(false)
                .setView(view).create();
        loadingDialog.show();
    }

    public static void showVerify(final Activity context) {
        // Nothing happens when AppConfig.verified is already true.
        if (!AppConfig.verified) {
            View view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_dialog_verify"), null);
            Button btSubmit = view.findViewById(CPResourceUtil.getId("btSubmit"));
            btSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are looked up at click time from the inflated view, so each
                    // submit reads their current text.
                    EditText etName = view.findViewById(CPResourceUtil.getId("etName"));
                    EditText etNum = view.findViewById(CPResourceUtil.getId("etNum"));
                    String name = etName.getText().toString().trim();
                    String num = etNum.getText().toString().trim();
                    ApiClient.verify(context, name, num, new EmptyListener() {
                        @Override
                        public void notice() {
                            // On success the verified flag is set first. The account listener then
                            // receives the stored token and uid, or login_error when no token is
                            // held, and the host activity finishes in both cases.
                            DialogUtils.dismissLoadingDialog();
                            AppConfig.verified = true;
                            if (TextUtils.isEmpty(AppConfig.token)) {
                                KyzhLib.accountListener.error(context.getResources().getString(CPResourceUtil.getStringId("login_error")));
                            } else {
                                KyzhLib.accountListener.success(AppConfig.token, AppConfig.uid);
                            }
                            context.finish();
                        }
                    });
                }
            });
            // Not cancelable: back presses and outside taps do nothing, and the dialog closes only
            // when verify reports success.
            loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("kyzhGuestLoginDialog"))
                    .setCancelable(false)
                    .setView(view).create();
            loadingDialog.show();
        }
    }

    public static void showpreLoginView(Activity activity, BallInfo ballInfo, EmptyListener listener) {
        View view = View.inflate(activity, CPResourceUtil.getLayoutId("kyzh_dialog_prelogin"), null);
        ImageView iv1 = view.findViewById(CPResourceUtil.getId("iv1"));
        TextView tv2 = view.findViewById(CPResourceUtil.getId("tv2"));
        TextView tv3 = view.findViewById(CPResourceUtil.getId("tv3"));
        Button btLogin = view.findViewById(CPResourceUtil.getId("btLogin"));
        // ballInfo.user must be non-null, because its user_name and head fill the name text and
        // the avatar image.
        tv2.setText(ballInfo.user.user_name);
        ImageUtils.loadImage(activity, ballInfo.user.head, iv1);

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btLogin closes the dialog and continues through the listener. tv3 below only
                // closes it.
                loadingDialog.dismiss();
                listener.notice();
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });

        // No setCancelable call, so back presses or outside taps also close this dialog without
        // notifying the listener.
        loadingDialog = new AlertDialog.Builder(activity, CPResourceUtil.getStyleId("kyzhPreLoginDialog"))
                .setView(view).create();
        loadingDialog.show();
    }
}
