/*
 * Shows a username-and-password login screen inside the SDK's login flow, and moves to other
 * screens by posting JSON-encoded Nav objects or plain strings on the SDK EventBus. onViewCreated
 * binds the views, then initSpan, initClick and initView set them up. initView reads KYZHCONFIG to
 * decide which other login entries are visible and whether the username field shows a dropdown
 * arrow for saved accounts. Both the Login button and picking a saved account from the popup end
 * in login(). login() checks the input, disables the button while the request runs, stores the
 * returned token in KyzhSpDatas.KYZHTOKEN and records the account through AccountUtils.
 */
package com.tellerel.sdk2.pager.login.fragment.login;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.beans.MemberUserBean;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.login.LoginRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.PactUtils;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.StyleUtil;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.account.AccountUtils;
import com.tellerel.sdk2.utils.dialog.AccountPop;
import com.tellerel.sdk2.utils.dialog.QuickDialog;
import com.tellerel.sdk2.utils.eventbus.EventBus;

import java.util.ArrayList;

public class UserLoginFragment extends BaseFragment {

    /**
     * Attaches an empty argument Bundle; this fragment reads no arguments itself.
     */
    public static UserLoginFragment newInstance() {
        Bundle args = new Bundle();
        UserLoginFragment fragment = new UserLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These views are bound in onViewCreated, and every listener and helper below uses them, so
     * none of that code may run before binding.
     */
    private EditText edtUser, edtPwd;
    private TextView tvLogin;
    private TextView tvRegister, tv10;
    private CheckBox cbphone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by resource name at runtime through CPResourceUtil, so renaming
        // the layout file breaks this lookup.
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_userlogin"), container, false);
    }

    private LinearLayout linAppLogin;
    private ImageView ivFastLogin;
    private TextView tvFastLogin;
    private TextView tvPhoneLogin;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        linAppLogin = view.findViewById(CPResourceUtil.getId("linAppLogin"));
        ivFastLogin = view.findViewById(CPResourceUtil.getId("ivFastLogin"));
        tvRegister = view.findViewById(CPResourceUtil.getId("tvRegister"));
        edtUser = view.findViewById(CPResourceUtil.getId("edtUser"));
        edtPwd = view.findViewById(CPResourceUtil.getId("edtPwd"));
        tvLogin = view.findViewById(CPResourceUtil.getId("tvLogin"));
        tv10 = view.findViewById(CPResourceUtil.getId("tv10"));
        tvFastLogin = view.findViewById(CPResourceUtil.getId("tvFastLogin"));
        tvPhoneLogin = view.findViewById(CPResourceUtil.getId("tvPhoneLogin"));
        cbphone = view.findViewById(CPResourceUtil.getId("cbphone"));

        // These three calls come after every findViewById above, because all of them use the bound
        // fields.
        initSpan();
        initClick();
        initView();
    }

    /**
     * Maps the flag to VISIBLE or GONE; GONE also removes the view from layout, so a hidden entry
     * leaves no gap.
     */
    private void viewShow(View v, Boolean show) {
        if (show) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    private void initView() {
        StyleUtil.setTextStyle(tvLogin);
        ImageUtils.loadImage(getActivity(), KyzhSpDatas.KYZHCONFIG.getAppicon(), ivFastLogin);
        // Each other entry point is shown only when its flag in the login config is true: app
        // login, mobile login and the register link.
        viewShow(linAppLogin, KyzhSpDatas.KYZHCONFIG.getLogin().getApp());
        viewShow(tvPhoneLogin, KyzhSpDatas.KYZHCONFIG.getLogin().getMobile());
        viewShow(tvRegister, KyzhSpDatas.KYZHCONFIG.getLogin().getUsername());
        ArrayList<MemberUserBean> save = AccountUtils.getSave();

        // The right-hand arrow also gates the saved-account popup: the touch listener on edtUser
        // returns early when there is no right drawable, so with no saved accounts the popup
        // cannot open.
        if (save != null && save.size() > 0) {
            edtUser.setCompoundDrawablesWithIntrinsicBounds(0, 0, CPResourceUtil.getDrawableId("kyzh_ic_down"), 0);
        } else {
            edtUser.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void initClick() {
        edtUser.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right drawable; the order is left, top,
                // right, bottom.
                Drawable drawable = edtUser.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null)
                    return false;
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // Hit test for the right drawable: a release counts only if it falls in a strip as
                // wide as the icon, inside the right padding; for example width 600, right padding
                // 20 and a 48-px icon accept x above 532.
                if (event.getX() > (edtUser.getWidth() - edtUser.getPaddingRight() - drawable.getIntrinsicWidth())) {
                    // The saved list is reloaded on each tap rather than reused from initView, so
                    // it includes accounts saved by login() since then.
                    ArrayList<MemberUserBean> save = AccountUtils.getSave();
                    if (save != null && save.size() > 0) {
                        AccountPop.showListPop(save, edtUser, getContext(), new RequestListener() {
                            @Override
                            public void onSuccess(Object item) {
                                if (item instanceof MemberUserBean) {
                                    MemberUserBean account = (MemberUserBean) item;
                                    // Picking an account asks for confirmation first; only on
                                    // confirm is the stored password decoded with aesEcbDecode and
                                    // passed to login(), which still applies the agreement and
                                    // empty-field checks.
                                    new QuickDialog.Builder().setContent("是否使用此账号")
                                            .setRightText("确定").setSureListener(new QuickDialog.buttonClick() {
                                        @Override
                                        public void click(AlertDialog dialog) {
                                            login(account.getName(), RequestUtils.aesEcbDecode(account.getPassword()));
                                            dialog.dismiss();
                                        }
                                    }).build(getContext()).show();
                                }
                            }

                            @Override
                            public void error(String error) {
                                // When the popup reports an error the arrow is cleared, which also
                                // blocks further popup taps until initView runs again.
                                edtUser.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                        });
                    }
                }
                // Returning false leaves the event to EditText, so focus and cursor handling still
                // happen.
                return false;
            }
        });
        edtPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = edtPwd.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null)
                    return false;
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                if (event.getX() > (edtPwd.getWidth() - edtPwd.getPaddingRight() - drawable.getIntrinsicWidth())) {
                    // Switches between plain text and masked input and swaps the icon to match the
                    // new state; if edtPwd has no right drawable, the early return above makes
                    // this listener do nothing.
                    if (edtPwd.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
                        edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        edtPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, CPResourceUtil.getDrawableId("kyzh_ic_hidepassword"), 0);
                    } else {
                        edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        edtPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, CPResourceUtil.getDrawableId("kyzh_ic_showpassword"), 0);
                    }

                }
                return false;
            }
        });


        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Navigation requests go out as Nav objects serialized to JSON strings; this
                // fragment does not switch screens itself.
                EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("注册", "SDK1003").build()));
            }
        });
        linAppLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two events are posted in this order: first the navigation JSON, then the plain
                // FASTLOGIN string.
                EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("一键登录", "SDK1002").build()));
                EventBus.getInstance().post("FASTLOGIN");
            }
        });
        tvPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("手机号登录", "SDK1000").build()));
            }
        });
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty in
                // login().
                login(edtUser.getText().toString().trim(), edtPwd.getText().toString().trim());
            }
        });
    }

    /**
     * The agreement checkbox is checked before the fields, and an empty field shows that field's
     * hint text as the toast.
     */
    private void login(final String user, final String pwd) {
        if (!cbphone.isChecked()) {
            ToastUtils.showL(getContext(), "请先阅读用户协议与隐私政策");
            return;
        }
        if (TextUtils.isEmpty(user)) {
            ToastUtils.showL(getActivity(), edtUser.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showL(getActivity(), edtPwd.getHint().toString());
            return;
        }
        // The button stays disabled until either callback fires, so repeated taps cannot start
        // parallel requests; both paths enable it again.
        tvLogin.setEnabled(false);
        LoginRequest.UserLogin(user, pwd, new RequestListener<LoginBean.Data>() {
            @Override
            public void onSuccess(LoginBean.Data data) {
                tvLogin.setEnabled(true);
                // The session token goes into the static KYZHTOKEN field before any navigation is
                // posted.
                KyzhSpDatas.KYZHTOKEN = data.getSdk_token();
                // The password is saved after passing through aesEcb, the counterpart of the
                // aesEcbDecode call used when a saved account is picked.
                AccountUtils.save(user, RequestUtils.aesEcb(pwd), false);

                // An idcard_verify of 1 leads to the sub-account selection screen; any other
                // value, including 0, leads to real-name verification.
                if (data.getIdcard_verify() == 1) {
                    EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("小号选择", "SDK1006").build()));
                } else {
                    EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("实名认证", "3").setO("0").build()));
                }
            }

            @Override
            public void error(String error) {
                // The error path also records the account, with the last argument true where the
                // success path passes false.
                AccountUtils.save(user, RequestUtils.aesEcb(pwd), true);
                ToastUtils.showL(getActivity(), error);
                tvLogin.setEnabled(true);
            }
        });
    }


    private void initSpan() {
        // The same PactUtils call RegisterFragment makes, applied to this screen's tv10.
        PactUtils.setSpan(getActivity(), tv10);
    }


}
