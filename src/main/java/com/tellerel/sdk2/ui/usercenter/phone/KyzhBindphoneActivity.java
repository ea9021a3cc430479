/*
 * Lets the user bind a phone number in two steps: first request a verification code, then submit
 * the number with that code. Tapping the code link sends the typed number and the country code
 * shown in countryNumView through CountryCodeLoader.sendCode. Its callback stores a token in the
 * token field and starts a 60-second countdown on the link. The submit button later passes that
 * token, the number and the typed code to ApiClient.bindPhone, so the token from the most recent
 * send is the one used. On success the form layout is swapped for the success layout, and the
 * close button ends the activity.
 */
package com.tellerel.sdk2.ui.usercenter.phone;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk2.config.AppConfig;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.beans.PhoneCode;
import com.tellerel.sdk2.listener.CountryNumListener;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.listener.IntListener;
import com.tellerel.sdk2.listener.StringListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.DialogUtils;
import com.tellerel.sdk2.utils.MyCountDownTimer;
import com.tellerel.sdk2.weight.TitleView;

import com.tellerel.sdk2.api.ApiClient;
import com.tellerel.sdk2.api.CountryCodeLoader;

import java.util.ArrayList;

public class KyzhBindphoneActivity extends KyzhBaseActivity {
    private EditText phoneEdit, codeEdit;
    private TextView sendCodeView;
    private Button submitButton, closeButton;

    /**
     * The form and the success panel; a successful bind hides the first and shows the second.
     */
    private RelativeLayout bindLayout, bindSuccessLayout;

    /**
     * Token from the last successful sendCode callback. It stays empty until a code has been sent,
     * so submitting before that passes an empty string to bindPhone.
     */
    String token = "";
    private TextView countryNumView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, KyzhBindphoneActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_bindphone"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        Resources res = getResources();
        titleView.setText(res.getString(CPResourceUtil.getStringId("bind_phone")));
        bindLayout = findViewById(CPResourceUtil.getId("rev_bind"));
        bindSuccessLayout = findViewById(CPResourceUtil.getId("rev_bindsucess"));
        phoneEdit = findViewById(CPResourceUtil.getId("etPhone"));
        codeEdit = findViewById(CPResourceUtil.getId("etPhoneCode"));
        sendCodeView = findViewById(CPResourceUtil.getId("tvGetCode"));
        submitButton = findViewById(CPResourceUtil.getId("btSubmit"));
        closeButton = findViewById(CPResourceUtil.getId("bt1"));

        countryNumView = findViewById(CPResourceUtil.getId("tvCountryNum"));

        // Both helpers use the views found above, so they must run after every findViewById call
        // here.
        initCountryPicker();
        initListeners();
    }

    /**
     * 初始化国家代码信息
     */
    private void initCountryPicker() {
        //国家区号选择器，开关关闭时隐藏
        if(AppConfig.countryCodeEnabled) {
            countryNumView.setVisibility(View.VISIBLE);

            countryNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The country list is loaded again on every tap, and the dialog is built only
                    // once the callback delivers the list.
                    CountryCodeLoader.loadCountryCodes(KyzhBindphoneActivity.this, new CountryNumListener() {
                        @Override
                        public void getNumData(ArrayList<PhoneCode> list) {
                            countryNumView.setVisibility(View.VISIBLE);
                            String[] items = new String[list.size()];

                            for(int i = 0; i < list.size(); i++) {
                                // Each row is the code, seven spaces, then the name; for example,
                                // code "+1" and name "A" give "+1       A". Rows keep the list's
                                // order, so the dialog index maps back to the same PhoneCode.
                                items[i] =  list.get(i).code + "       " + list.get(i).name ;
                            }
                            //使用自定义List对话框
                            DialogUtils.showListDialog(KyzhBindphoneActivity.this, items, new IntListener() {
                                @Override
                                public void whichCheck(int which) {
                                    // Only the code is shown, and this text is what sendCode later
                                    // reads as the country code.
                                    countryNumView.setText(list.get(which).code);
                                }
                            });

                        }

                    });
                }
            });
        } else {
            countryNumView.setVisibility(View.GONE);
        }
    }


    private void initListeners() {

        //获取验证码
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The number and country code are both trimmed. The country code is whatever text
                // countryNumView holds, including when the picker is hidden.
                CountryCodeLoader.sendCode(KyzhBindphoneActivity.this, phoneEdit.getText().toString().trim(), countryNumView.getText().toString().trim(), CountryCodeLoader.CODE_TYPE_BIND, new StringListener() {
                    @Override
                    public void token(String token) {
                        // The outer class name is needed because the callback parameter is also
                        // called token and would otherwise shadow the field.
                        KyzhBindphoneActivity.this.token = token;
                        // The countdown runs 60 * 1000 ms in total at 1000 ms steps, so 60
                        // one-second ticks, on sendCodeView.
                        new MyCountDownTimer(KyzhBindphoneActivity.this, sendCodeView, 60 * 1000, 1000).start();
                    }
                });

            }
        });

        //提交绑定
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the number, the code and the stored token are sent; the country code in
                // countryNumView is not part of this call.
                ApiClient.bindPhone(KyzhBindphoneActivity.this, phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(), token, new EmptyListener() {
                    @Override
                    public void notice() {
                        bindLayout.setVisibility(View.GONE);
                        bindSuccessLayout.setVisibility(View.VISIBLE);
                        // Nothing may hold focus, so the keyboard is hidden only when a focused
                        // view exists; its window token identifies the window to hide it from.
                        View v = getCurrentFocus();//获取当前焦点view
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                    }
                });
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends this screen without any further request.
                finish();
            }
        });

    }

}
