/*
 * Binds an email address to the account in two steps. Tapping the code view sends the typed email
 * to ApiClient.sendEmailCode; the token it returns is kept in a field, and a 60-second countdown
 * starts on that view. Submit sends the email, the code and that token to ApiClient.bindEmail, and
 * on success swaps the form layout for the success layout and hides the keyboard. The close button
 * finishes the activity.
 */
package com.tellerel.sdk2.ui.usercenter.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.listener.StringListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.MyCountDownTimer;
import com.tellerel.sdk2.weight.TitleView;

import com.tellerel.sdk2.api.ApiClient;

public class KyzhBindEmailActivity extends KyzhBaseActivity {


    private TextView getCodeView;
    private RelativeLayout successLayout;//验证成功的布局
    private RelativeLayout loginLayout;//登录的布局
    private EditText emailInput;
    private EditText emailCodeInput;
    private Button submitButton;//提交
    private Button closeButton;//回去按钮

    /**
     * Set by the sendEmailCode callback and read by bindEmail, so a submit before any code request
     * sends this initial value; each new code request overwrites it.
     */
    private String token = "";

    public static void start(Context context) {
        Intent intent = new Intent(context, KyzhBindEmailActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_bindemail"));
        TitleView title = this.findViewById(CPResourceUtil.getId("titleView"));
        title.setText(getResources().getString(CPResourceUtil.getStringId("bind_email")));

        getCodeView = findViewById(CPResourceUtil.getId("tvGetCode"));//获取验证码
        successLayout = findViewById(CPResourceUtil.getId("rev_login_success"));//验证成功的布局
        loginLayout = findViewById(CPResourceUtil.getId("rev_login"));//登录的布局
        emailInput = findViewById(CPResourceUtil.getId("etEmail"));//邮箱输入框
        emailCodeInput = findViewById(CPResourceUtil.getId("etPhoneCode"));//验证码输入框
        submitButton = findViewById(CPResourceUtil.getId("btSubmit"));//提交按钮
        closeButton = findViewById(CPResourceUtil.getId("bt1"));//关闭按钮

        // bindListeners also sets the starting visibility of the two layouts, so it must run after
        // the views are found.
        bindListeners();
        init();
    }


    /**
     * 初始化
     */
    private void init() {

    }
    /**
     * 绑定监听器
     */
    private void bindListeners() {
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is read and trimmed at click time, so editing the field before tapping
                // again requests a code for the new address.
                ApiClient.sendEmailCode(KyzhBindEmailActivity.this, emailInput.getText().toString().trim(), new StringListener() {
                    @Override
                    public void token(String token) {
                        KyzhBindEmailActivity.this.token = token;
                        // The get-code view is handed to MyCountDownTimer with 60 seconds in total
                        // and 1000 ms between ticks.
                        MyCountDownTimer timer = new MyCountDownTimer(KyzhBindEmailActivity.this, getCodeView, 60 * 1000, 1000);
                        // A new timer is created on each successful code request.
                        timer.start();
                    }
                });
            }
        });
        // Starting state: the form is shown and the success layout is hidden until bindEmail
        // succeeds.
        loginLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are read at click time; the email is re-read, so it may differ
                // from the one the code was sent to.
                ApiClient.bindEmail(KyzhBindEmailActivity.this, emailInput.getText().toString().trim(), emailCodeInput.getText().toString().trim(), token, new EmptyListener() {
                    @Override
                    public void notice() {
                        successLayout.setVisibility(View.VISIBLE);
                        loginLayout.setVisibility(View.GONE);
                        // getCurrentFocus returns null when no view in the window has focus;
                        // hiding the keyboard is skipped then.
                        View view = getCurrentFocus();
                        if (view != null) {
                            //隐藏软键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with
                            // SHOW_FORCED.
                            imm.hideSoftInputFromWindow(view.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                });
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whatever started it.
                finish();
            }
        });
    }

}
