/*
 * Unbinds a phone number that arrives as an intent extra and shows the user a masked copy of it.
 * The optional country-code picker works as on the bind screen. The send link passes the stored
 * number and the chosen code to CountryCodeLoader.sendCode, which returns a session id that is
 * kept in token and also starts a 60-second countdown. Submit sends the number, the typed code and
 * that token to ApiClient.unbindPhone. On success it opens KyzhBindphoneActivity and finishes, so
 * unbinding leads straight to binding a new number.
 */
package com.tellerel.sdk2.ui.usercenter.phone;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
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

/**
 * Screen for unbinding the phone passed to start. The code goes to that stored number, not to one
 * the user types.
 */
public class KyzhUnbindphoneActivity  extends KyzhBaseActivity {

    /**
     * phoneView only displays the masked number; codeView is where the user types the code.
     */
    private TextView phoneView, sendCodeView, submitView, codeView;

    /**
     * Session id from the last sendCode callback. It stays empty until a code has been sent and is
     * passed as is to unbindPhone.
     */
    String token = "";
    /**
     * Filled from the "phone" extra in initListeners; start is the shown way to set it.
     */
    String phone = "";
    private TextView countryNumView;

    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, KyzhUnbindphoneActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_unbindphone"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        Resources res = getResources();
        titleView.setText(res.getString(CPResourceUtil.getStringId("unbind_phone")));
        phoneView = findViewById(CPResourceUtil.getId("etPhone"));

        sendCodeView = findViewById(CPResourceUtil.getId("tvGetCode"));
        submitView = findViewById(CPResourceUtil.getId("btSubmit"));
        codeView = findViewById(CPResourceUtil.getId("etPhoneCode"));
        countryNumView = findViewById(CPResourceUtil.getId("tvCountryNum"));

        initListeners();
    }

    private void initListeners() {
        // The extra must be present and non-null, because the next line calls substring on it.
        phone = this.getIntent().getStringExtra("phone");
        // Keeps the first three characters and everything from index 7 on, replacing indexes 3 to
        // 6 with four stars. For example, the 11-character "abcdefghijk" becomes "abc****hijk".
        // The number needs at least 7 characters, or substring throws.
        String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7);
        // The masked number is appended directly to the label string, with no separator added.
        phoneView.setText(getResources().getString(CPResourceUtil.getStringId("unbind_this_phone")) + maskedPhone);

        //国家区号选择器，开关关闭时隐藏
        if(AppConfig.countryCodeEnabled) {
            countryNumView.setVisibility(View.VISIBLE);

            countryNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CountryCodeLoader.loadCountryCodes(KyzhUnbindphoneActivity.this, new CountryNumListener() {
                        @Override
                        public void getNumData(ArrayList<PhoneCode> list) {
                            countryNumView.setVisibility(View.VISIBLE);
                            String[] items = new String[list.size()];

                            for(int i = 0; i < list.size(); i++) {
                                // Rows keep the list's order, so the index passed to whichCheck
                                // points at the same PhoneCode.
                                items[i] =  list.get(i).code + "       " + list.get(i).name ;
                            }
                            //使用自定义List对话框
                            DialogUtils.showListDialog(KyzhUnbindphoneActivity.this, items, new IntListener() {
                                @Override
                                public void whichCheck(int which) {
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

        //发送验证码
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Sends the stored number rather than anything typed, plus the trimmed text of
                    // countryNumView as the country code.
                    CountryCodeLoader.sendCode(KyzhUnbindphoneActivity.this, phone, countryNumView.getText().toString().trim(), CountryCodeLoader.CODE_TYPE_UNBIND, new StringListener() {

                        @Override
                        public void token(String sessionId) {
                            // The parameter is named sessionId, so the plain name token here
                            // already refers to the field.
                            token = sessionId;
                            // The countdown runs 60 ticks of one second each on sendCodeView.
                            new MyCountDownTimer(KyzhUnbindphoneActivity.this, sendCodeView, 60 * 1000, 1000).start();
                        }
                    });

            }
        });

        //提交解绑
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiClient.unbindPhone(KyzhUnbindphoneActivity.this, phone, codeView.getText().toString().trim(), token, new EmptyListener() {
                    @Override
                    public void notice() {
                        // The bind screen is started before finish, so the user moves straight on
                        // to binding a new number while this screen leaves the back stack.
                        KyzhBindphoneActivity.start(KyzhUnbindphoneActivity.this);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissLoadingDialog(); // 销毁可能处于 loading 状态的dialog
    }
}
