/*
 * Lets a user with a bound phone set a new password after confirming an SMS code sent to that
 * number, then ends the session. onViewCreated reads the number from the nav argument; with no
 * number it shows a toast and leaves, either popping the back stack or finishing the activity,
 * without finding views or wiring clicks. Otherwise it shows the masked number, and initClick
 * wires tvCode to request a code and keep its token in msgToken, and tvSure to submit code, token
 * and password through UserRequest.changePsw. On success KyzhLib.cleanData runs, then
 * KyzhLib.logoutListener is notified if set; otherwise every activity in KyzhSdk.finishActivitys
 * is finished and the process exits.
 */
package com.tellerel.sdk2.pager.weal.fragment.changepwd;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.init.KyzhSdk;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.pager.weal.KyzhWealActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.MyCountDownTimer;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.weight.TitleView;

public class ChangePswFragment extends BaseFragment {
    //当前手机号
    private String phone;

    //提示文字
    private TextView tvPhone;

    //输入验证码
    private EditText edtCode;

    //输入新密码
    private EditText edtPsw;

    //获取验证码
    private TextView tvCode;

    //确定
    private TextView tvSure;
    //当前活动
    private KyzhWealActivity kyzhWealActivity;

    //请求回来的token
    private String msgToken;


    /**
     * Same factory as PhoneFragment: onViewCreated expects a Nav under "nav".
     */
    public static ChangePswFragment newInstance(Nav nav) {
        Bundle args = new Bundle();
        args.putSerializable("nav", nav);
        ChangePswFragment fragment = new ChangePswFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_changepsw"), container, false);
    }

    /**
     * kyzhWealActivity is only set when a number is present, so after the early exit these hooks
     * do nothing.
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
        Nav nav = (Nav) getArguments().getSerializable("nav");

        phone = nav.getContent();
        // Leaving early means initClick never runs, so no listener ever reads the view fields left
        // unset here.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showL(getContext(), "请先绑定手机号");
            if (nav.getBack()) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }

        } else {
            if (getActivity() instanceof KyzhWealActivity) {
                kyzhWealActivity = (KyzhWealActivity) getActivity();
            }
            TitleView titleView = view.findViewById(CPResourceUtil.getId("titleView"));

            tvPhone = view.findViewById(CPResourceUtil.getId("tvPhone"));
            edtCode = view.findViewById(CPResourceUtil.getId("edtCode"));
            edtPsw = view.findViewById(CPResourceUtil.getId("edtPsw"));
            tvCode = view.findViewById(CPResourceUtil.getId("tvCode"));
            tvSure = view.findViewById(CPResourceUtil.getId("tvSure"));

            titleView.setTitle("修改密码", CPResourceUtil.getColorId("kyzh_font_33"), true, false);
            titleView.getClose().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nav.getBack()) {
                        ChangePswFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        ChangePswFragment.this.getActivity().finish();
                    }
                }
            });

            // Masks the middle, keeping the first three and last four characters: "13812345678"
            // shows as "138****5678".
            tvPhone.setText("您当前绑定的手机号为" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));

            initClick();
        }
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCode.setEnabled(false);
                // Always sends to the bound number with type "2", the same call PhoneFragment
                // makes in its step 1.
                UserRequest.sendMsg(phone, "2", new RequestListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        tvCode.setEnabled(true);
                        // A 60-second countdown ticking every 1000 ms. A new timer is made for
                        // each successful send, and no reference to it is kept.
                        new MyCountDownTimer(getActivity(), tvCode, 60 * 1000, 1000).start();
                        msgToken = token;
                        ToastUtils.showL(getActivity(), "获取验证码成功");
                    }

                    @Override
                    public void error(String error) {
                        tvCode.setEnabled(true);
                        ToastUtils.showL(getActivity(), error);
                    }
                });
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: code, token, then password; the first empty one shows
                // a toast and stops the submit.
                String code = edtCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showL(getContext(), edtCode.getHint().toString());
                    return;
                }
                // msgToken is null until a send succeeds, and TextUtils.isEmpty treats null as
                // empty.
                if (TextUtils.isEmpty(msgToken)) {
                    ToastUtils.showL(getContext(), "请获取验证码");
                    return;
                }
                String psw = edtPsw.getText().toString().trim();
                if (TextUtils.isEmpty(psw)) {
                    ToastUtils.showL(getContext(), edtPsw.getHint().toString());
                    return;
                }
                // Blocks repeat submits until a callback answers; on success it is enabled again
                // before the session ends.
                tvSure.setEnabled(false);
                UserRequest.changePsw(phone, code, msgToken, psw, new RequestListener<String>() {
                    @Override
                    public void onSuccess(String message) {
                        ToastUtils.showL(getActivity(), message);
                        tvSure.setEnabled(true);
                        //清除数据
                        KyzhLib.cleanData();
                        // With a logout listener set, the host is told and only this activity
                        // finishes; without one, every activity in the list is finished first.
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                            getActivity().finish();
                        } else {
                            for (Activity activity : KyzhSdk.finishActivitys) {
                                activity.finish();
                            }
                            // Ends the whole process after the listed activities are finished, so
                            // nothing after this call runs.
                            System.exit(0);
                        }
                    }

                    @Override
                    public void error(String error) {
                        tvSure.setEnabled(true);
                        ToastUtils.showL(getActivity(), error);
                    }
                });

            }
        });
    }
}
