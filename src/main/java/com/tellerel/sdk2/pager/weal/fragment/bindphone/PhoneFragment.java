/*
 * Lets the user bind a phone number, or replace the bound one, through an SMS code flow driven by
 * pagerState. The nav argument's content gives the current number: an empty value starts at state
 * 0 (bind), any other value starts at state 1 (verify the old number), and a successful
 * verification moves to state 2 (enter the new number). pageState() redraws the title and fields
 * for the current state, and the two handlers in initClick() branch on the same field to choose
 * which number gets the code and which request is submitted. Each successful code send stores a
 * token in msgToken that the submit must send back, and one 60-second MyCountDownTimer drives
 * tvCode until onDestroy cancels it.
 */
package com.tellerel.sdk2.pager.weal.fragment.bindphone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.pager.weal.KyzhWealActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.MyCountDownTimer;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.ViewUtils;
import com.tellerel.sdk2.weight.TitleView;

public class PhoneFragment extends BaseFragment {
    //title_view
    private TitleView titleView;

    //提示绑定或者解绑手机的文字
    private TextView tvPhone;

    //获取验证码
    private TextView tvCode;
    //输入手机号
    private EditText edtPhone;
    //输入手机验证码
    private EditText edtCode;
    //确定或者下一步
    private TextView tvSure;

    //计时器
    private MyCountDownTimer countDownTimer;

    //返回的token
    private String msgToken = "";

    //当前手机号
    private String phone;

    //当前页
    private int pagerState = 0;

    //当前活动
    private KyzhWealActivity kyzhWealActivity;

    /**
     * Stores the Nav in the arguments under "nav", where onViewCreated reads it back; a fragment
     * built without this factory has no such argument.
     */
    public static PhoneFragment newInstance(Nav nav) {
        Bundle args = new Bundle();
        args.putSerializable("nav", nav);
        PhoneFragment fragment = new PhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_phone"), container, false);
    }

    /**
     * kyzhWealActivity is set in onViewCreated, which runs before the first onResume, so the right
     * view is disabled only when the host is a KyzhWealActivity; onPause turns it back on when the
     * page leaves the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (kyzhWealActivity != null) {
            //禁止右上角点击
            kyzhWealActivity.rightViewEnable(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (kyzhWealActivity != null) {
            //开启右上角点击
            kyzhWealActivity.rightViewEnable(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // nav must not be null, because its content and back flag are read below and in the close
        // handler.
        Nav nav = (Nav) getArguments().getSerializable("nav");

        titleView = view.findViewById(CPResourceUtil.getId("titleView"));
        tvPhone = view.findViewById(CPResourceUtil.getId("tvPhone"));
        tvCode = view.findViewById(CPResourceUtil.getId("tvCode"));
        edtPhone = view.findViewById(CPResourceUtil.getId("edtPhone"));
        edtCode = view.findViewById(CPResourceUtil.getId("edtCode"));
        tvSure = view.findViewById(CPResourceUtil.getId("tvSure"));

        //当前手机号
        phone = nav.getContent();
        // With any other host activity the field stays null and the resume and pause hooks do
        // nothing.
        if (getActivity() instanceof KyzhWealActivity) {
            kyzhWealActivity = (KyzhWealActivity) getActivity();
        }

        //验证码验证60s
        countDownTimer = new MyCountDownTimer(getActivity(), tvCode, 60 * 1000, 1000);

        titleView.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nav.getBack() decides whether closing returns to the previous fragment or ends
                // the whole activity.
                if (nav.getBack()) {
                    PhoneFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    PhoneFragment.this.getActivity().finish();
                }
            }
        });
        //如果当前手机号码为空，则为绑定手机
        if (TextUtils.isEmpty(phone)) {
            // An empty or null number opens the bind flow; any other value opens the two-step
            // change flow at step 1.
            pagerState = 0;
        } else {
            pagerState = 1;
        }

        //页面显示
        pageState();

        //点击
        initClick();
    }

    /**
     * 页面显示
     */
    private void pageState() {
        // Only pagerState 0, 1 and 2 are ever set; any value other than 0 or 1 is drawn as step 2.
        if (pagerState == 0) {//绑定手机
            titleView.setTitle("绑定手机号", CPResourceUtil.getColorId("kyzh_font_33"), true, false);
            ViewUtils.setVisibility(false, tvPhone);
            ViewUtils.setVisibility(true, edtPhone);
        } else if (pagerState == 1) {//解绑第一个页面
            titleView.setTitle("手机号验证", CPResourceUtil.getColorId("kyzh_font_33"), true, false);
            ViewUtils.setVisibility(true, tvPhone);
            ViewUtils.setVisibility(false, edtPhone);
            // State 1 is only chosen for a non-empty number. The middle is masked, keeping the
            // first three and last four characters, so "13812345678" shows as "138****5678".
            tvPhone.setText("您当前绑定的手机号为" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
        } else {//解绑第二个页面
            titleView.setTitle("修改手机号", CPResourceUtil.getColorId("kyzh_font_33"), true, false);
            // Clears the step-1 code and its token so they are not sent again with the new number.
            edtCode.setText("");
            msgToken = "";
            ViewUtils.setVisibility(false, tvPhone);
            ViewUtils.setVisibility(true, edtPhone);
            // Calls the timer's tick and finish callbacks by hand so tvCode shows its finished
            // state for step 2. onFinish() also cancels the step-1 countdown.
            countDownTimer.onTick(0);
            countDownTimer.onFinish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null lets send callbacks that arrive after destruction skip
        // starting the timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 点击
     */
    private void initClick() {

        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read in every state, though the step 1 branch sends to the stored number and
                // ignores it.
                String newPhone = edtPhone.getText().toString().trim();

                if (pagerState == 0) {//绑定手机

                    if (TextUtils.isEmpty(newPhone)) {
                        ToastUtils.showL(getContext(), edtPhone.getHint().toString());
                        return;
                    }

                    // Disabling blocks repeat taps while the request is pending; both callbacks
                    // enable the button again.
                    tvCode.setEnabled(false);
                    // Binding sends to the typed number with type "1", the same call step 2 makes.
                    UserRequest.sendMsg(newPhone, "1", new RequestListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                            tvCode.setEnabled(true);
                            // The countdown starts only after a successful send, unless the page
                            // was closed meanwhile. The returned token must go with the code on
                            // submit.
                            if (countDownTimer != null) {
                                countDownTimer.start();
                            }
                            msgToken = token;
                        }

                        @Override
                        public void error(String error) {
                            tvCode.setEnabled(true);
                            ToastUtils.showL(getActivity(), error);
                        }
                    });
                } else if (pagerState == 2) {//解绑第二页
                    if (TextUtils.isEmpty(newPhone)) {
                        ToastUtils.showL(getContext(), edtPhone.getHint().toString());
                        return;
                    }
                    tvCode.setEnabled(false);
                    UserRequest.sendMsg(newPhone, "1", new RequestListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                            tvCode.setEnabled(true);
                            if (countDownTimer != null) {
                                countDownTimer.start();
                            }
                            msgToken = token;
                        }

                        @Override
                        public void error(String error) {
                            tvCode.setEnabled(true);
                            ToastUtils.showL(getActivity(), error);
                        }
                    });
                } else {//解绑第一页

                    tvCode.setEnabled(false);
                    // Step 1 sends to the number already bound, taken from nav, with type "2", so
                    // no input check is needed.
                    UserRequest.sendMsg(phone, "2", new RequestListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                            tvCode.setEnabled(true);
                            if (countDownTimer != null) {
                                countDownTimer.start();
                            }
                            msgToken = token;
                        }

                        @Override
                        public void error(String error) {
                            tvCode.setEnabled(true);

                            ToastUtils.showL(getActivity(), error);
                        }
                    });
                }
            }
        });


        // Checks run in this order: typed number (except step 1), token, then code; the first
        // failure shows a toast and stops.
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPhone = edtPhone.getText().toString().trim();
                String code = edtCode.getText().toString().trim();

                // Binding (step 0) and the new number (step 2) need a typed number.
                if (pagerState != 1 && TextUtils.isEmpty(newPhone)) {
                    ToastUtils.showL(getContext(), edtPhone.getHint().toString());
                    return;
                }
                // msgToken stays empty until a send succeeds, and pageState clears it on entering
                // step 2, so a step 1 token is never accepted for the new number.
                if (TextUtils.isEmpty(msgToken)) {
                    ToastUtils.showL(getContext(), "请先获取验证码");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showL(getContext(), edtCode.getHint().toString());
                    return;
                }

                // Blocks double submits until one of the callbacks below enables the button again.
                tvSure.setEnabled(false);

                if (pagerState == 0) {//绑定手机
                    // An empty first argument marks a fresh bind; step 2 passes the old number in
                    // this place instead.
                    UserRequest.bindPhone("", newPhone, code, msgToken, new RequestListener<String>() {
                        @Override
                        public void onSuccess(String message) {
                            tvSure.setEnabled(true);
                            ToastUtils.showL(getActivity(), message);
                            // A successful bind always pops the back stack, whatever nav.getBack()
                            // says.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                        @Override
                        public void error(String error) {
                            tvSure.setEnabled(true);
                            ToastUtils.showL(getActivity(), error);

                        }
                    });
                } else if (pagerState == 1) {//解绑第一页
                    UserRequest.signPhone(phone, code, msgToken, new RequestListener<String>() {
                        @Override
                        public void onSuccess(String message) {
                            tvSure.setEnabled(true);
                            ToastUtils.showL(getActivity(), message);
                            // The same fragment switches to step 2; pageState then clears the old
                            // code and token and resets tvCode for the new number.
                            pagerState = 2;
                            pageState();
                        }

                        @Override
                        public void error(String error) {
                            tvSure.setEnabled(true);
                            ToastUtils.showL(getActivity(), error);

                        }
                    });
                } else {//解绑第二页
                    // Sends the old number, the new number, and the code and token from the step 2
                    // send.
                    UserRequest.bindPhone(phone, newPhone, code, msgToken, new RequestListener<String>() {
                        @Override
                        public void onSuccess(String message) {
                            tvSure.setEnabled(true);
                            ToastUtils.showL(getActivity(), message);
                            // pagerState is still 2 here, so this clears the code field and token
                            // and resets the timer before the page is popped.
                            pageState();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                        @Override
                        public void error(String error) {
                            tvSure.setEnabled(true);
                            ToastUtils.showL(getActivity(), error);

                        }
                    });
                }

            }
        });
    }


}
