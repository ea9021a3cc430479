/*
 * Handles login by phone number and SMS code. onViewCreated finds the views, applies styles, sets
 * visibility from the config's login flags, and wires the clicks. The code button calls
 * UserRequest.sendMsg, and on success keeps the returned string in msgToken and starts a 60-second
 * countdown on the button. The login button needs the agreement checkbox, a phone, a code and a
 * non-empty msgToken, in that order, before calling LoginRequest.PhoneLogin. On success it stores
 * the SDK token and posts a Nav on the EventBus; which Nav depends on the ID-card verification
 * flag. Other entries post their own Nav JSON.
 */
package com.tellerel.sdk2.pager.login.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.login.LoginRequest;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.MyCountDownTimer;
import com.tellerel.sdk2.utils.PactUtils;
import com.tellerel.sdk2.utils.StyleUtil;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.eventbus.EventBus;

/**
 * 手机登录
 */
public class PhoneLoginFragment extends BaseFragment {

    /**
     * Arguments are an empty Bundle, matching the quick login fragment.
     */
    public static PhoneLoginFragment newInstance() {
        Bundle args = new Bundle();
        PhoneLoginFragment fragment = new PhoneLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name; attachToRoot stays false so the container is not added
        // to twice.
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_phonelogin"), container, false);
    }


    private LinearLayout linAppLogin;

    private ImageView ivFastLogin;
    private TextView tvRegister;
    private TextView tv10;
    private TextView tvFastLogin, tvUserLogin;
    private EditText edtPhone;
    private EditText edtCode;
    private TextView tvCode;
    private TextView tvLogin;
    private CheckBox cbphone;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        linAppLogin = (LinearLayout) view.findViewById(CPResourceUtil.getId("linAppLogin"));
        ivFastLogin = (ImageView) view.findViewById(CPResourceUtil.getId("ivFastLogin"));
        tvRegister = (TextView) view.findViewById(CPResourceUtil.getId("tvRegister"));
        edtPhone = (EditText) view.findViewById(CPResourceUtil.getId("edtPhone"));
        edtCode = (EditText) view.findViewById(CPResourceUtil.getId("edtCode"));
        tvCode = (TextView) view.findViewById(CPResourceUtil.getId("tvCode"));
        tvLogin = (TextView) view.findViewById(CPResourceUtil.getId("tvLogin"));
        tv10 = (TextView) view.findViewById(CPResourceUtil.getId("tv10"));
        tvFastLogin = (TextView) view.findViewById(CPResourceUtil.getId("tvFastLogin"));
        tvUserLogin = (TextView) view.findViewById(CPResourceUtil.getId("tvUserLogin"));
        cbphone =  (CheckBox) view.findViewById(CPResourceUtil.getId("cbphone"));


        // The visibility and style work in initView needs every field above, so the lookups must
        // come first.
        initView();
        initSpan();
        initClick();
    }

    /**
     * A flag of false removes the view from the layout; a null flag throws on unboxing.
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
        StyleUtil.setTextStyle(tvCode);

        ImageUtils.loadImage(getActivity(), KyzhSpDatas.KYZHCONFIG.getAppicon(), ivFastLogin);
        // The one-tap entry block follows the app flag, while both username login and register
        // follow the username flag.
        viewShow(linAppLogin, KyzhSpDatas.KYZHCONFIG.getLogin().getApp());
        viewShow(tvUserLogin, KyzhSpDatas.KYZHCONFIG.getLogin().getUsername());
        viewShow(tvRegister, KyzhSpDatas.KYZHCONFIG.getLogin().getUsername());

    }

    private void initSpan() {
        PactUtils.setSpan(getActivity(), tv10);
    }

    /**
     * Starts empty and is set only when a code request succeeds; login refuses to run while it is
     * empty, and a second successful request replaces the earlier value.
     */
    private String msgToken = "";

    private void initClick() {
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("注册", "SDK1003").build()));
            }
        });
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: agreement, phone, code, token. With the box ticked, phone
                // "138…" and an empty code, the toast shows edtCode's hint and the token is never
                // checked.
                if(!cbphone.isChecked()){
                    ToastUtils.showL(getContext(),"请先阅读用户协议与隐私政策");
                }else{
                    String phone = edtPhone.getText().toString().trim();
                    String code = edtCode.getText().toString().trim();

                    // Empty fields show the field's own hint text as the message, so the wording
                    // comes from the layout.
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showL(getActivity(), edtPhone.getHint().toString());
                    } else if (TextUtils.isEmpty(code)) {
                        ToastUtils.showL(getActivity(), edtCode.getHint().toString());

                    } else if (TextUtils.isEmpty(msgToken)) {
                        ToastUtils.showL(getActivity(), "请获取验证码");

                    } else {
                        // Disabled until either callback runs, so repeated taps cannot start
                        // overlapping login requests; both paths enable it again.
                        tvLogin.setEnabled(false);
                        LoginRequest.PhoneLogin(phone, code, msgToken, new RequestListener<LoginBean.Data>() {
                            @Override
                            public void onSuccess(LoginBean.Data result) {
                                tvLogin.setEnabled(true);
                                // The token goes into the shared static field before the Nav is
                                // posted, so whatever screen comes next can read it.
                                KyzhSpDatas.KYZHTOKEN = result.getSdk_token();
                                // Only a value of exactly 1 leads to "SDK1006"; any other value
                                // posts the "3" Nav with setO("0").
                                if (result.getIdcard_verify() == 1) {
                                    EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("小号选择", "SDK1006").build()));
                                } else {
                                    EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("实名认证", "3").setO("0").build()));
                                }
                            }

                            @Override
                            public void error(String msg) {
                                ToastUtils.showL(getActivity(), msg);
                                tvLogin.setEnabled(true);
                            }
                        });
                    }
                }

            }
        });

        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = edtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showL(getActivity(), edtPhone.getHint().toString());
                } else {
                    // Disabled while the request is in flight; enabled again on success or error.
                    tvCode.setEnabled(false);
                    UserRequest.sendMsg(phone, "3", new RequestListener<String>() {
                        @Override
                        public void onSuccess(String result) {
                            tvCode.setEnabled(true);
                            // 60 * 1000 ms in total with a 1000 ms interval gives 60 ticks, each
                            // about one second, driven on tvCode.
                            MyCountDownTimer myCountDownTimer = new MyCountDownTimer(getActivity(), tvCode, 60 * 1000, 1000);
                            myCountDownTimer.start();
                            // The string the server returns is kept as the token that login sends
                            // alongside the phone and code.
                            msgToken = result;
                            ToastUtils.showL(getActivity(), "获取验证码成功");

                        }

                        @Override
                        public void error(String msg) {
                            tvCode.setEnabled(true);
                            ToastUtils.showL(getActivity(), msg);
                        }
                    });
                }
            }
        });

        linAppLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the Nav titled "一键登录" with code "SDK1002", the counterpart of this
                // screen's phone entry on the quick login page.
                EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("一键登录", "SDK1002").build()));
            }
        });
        tvUserLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("用户登录", "SDK1001").build()));
            }
        });
    }

}
