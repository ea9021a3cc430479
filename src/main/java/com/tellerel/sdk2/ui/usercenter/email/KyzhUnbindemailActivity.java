/*
 * Unbinds the email passed in through start. initViews reads it from the intent and shows it;
 * tapping the code view requests a code for that email, stores the returned token through setToken
 * and starts a 60-second countdown. Submit sends the email, the typed code and the token to
 * ApiClient.unbindEmail; on success it opens KyzhBindEmailActivity and finishes, so the user goes
 * straight on to binding a new address.
 */
package com.tellerel.sdk2.ui.usercenter.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.listener.StringListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.MyCountDownTimer;
import com.tellerel.sdk2.weight.TitleView;

import com.tellerel.sdk2.api.ApiClient;

public class KyzhUnbindemailActivity extends KyzhBaseActivity {

    private TextView emailText;
    private TextView getCodeView;
    private TextView submitButton;
    private TextView emailCodeView;
    private String email = "";
    /**
     * Filled only by a code request's callback; submit sends whatever value it holds at that
     * moment.
     */
    private String token = "";

    public static void start(Context context, String email) {
        Intent intent = new Intent(context, KyzhUnbindemailActivity.class);
        // Stored under the "email" extra, which initViews reads back.
        intent.putExtra("email", email);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_unbindemail"));
        TitleView title = this.findViewById(CPResourceUtil.getId("titleView"));
        title.setText(getResources().getString(CPResourceUtil.getStringId("unbind_email")));
        emailText = findViewById(CPResourceUtil.getId("tvPhone"));//获取当前邮箱
        getCodeView = findViewById(CPResourceUtil.getId("tvGetCode"));//获取验证码
        submitButton = findViewById(CPResourceUtil.getId("btSubmit"));//提交
        emailCodeView = findViewById(CPResourceUtil.getId("etEmailCode"));//邮箱验证码

        initViews();

    }

    private void initViews() {
        Intent intent = getIntent();
        // The email comes only from this extra and is not editable here; both click handlers use
        // this stored value.
        email = intent.getStringExtra("email");
        // The label is the prefix string followed directly by the email, with no separator added
        // in code.
        emailText.setText(getResources().getString(CPResourceUtil.getStringId("unbind_this_email")) + email);
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the bind screen, the code goes to the stored email rather than to typed
                // input.
                ApiClient.sendEmailCode(KyzhUnbindemailActivity.this, email, new StringListener() {
                    @Override
                    public void token(String token) {
                        setToken(token);
                        MyCountDownTimer timer = new MyCountDownTimer(KyzhUnbindemailActivity.this, getCodeView, 60 * 1000, 1000);
                        timer.start();
                    }
                });
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed; email and token are the stored fields.
                ApiClient.unbindEmail(KyzhUnbindemailActivity.this, email, emailCodeView.getText().toString().trim(), token, new EmptyListener() {
                    @Override
                    public void notice() {
                        // The bind screen is started before finish so it replaces this screen on
                        // the back stack.
                        KyzhBindEmailActivity.start(KyzhUnbindemailActivity.this);
                        finish();
                    }
                });
            }
        });
    }


    private void setToken(String token){
        this.token = token;
    }
}
