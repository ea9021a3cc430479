/*
 * Lets the user reset a password through a phone verification code. The phone number is either
 * typed in or, when launchWithPhone supplies it, prefilled and locked; if
 * AppConfig.countryCodeEnabled is set, a country-code picker fills tvCountryNum. Tapping get-code
 * sends the phone number and country code to CountryCodeLoader.sendCode, whose callback stores a
 * token and starts a 60-second countdown on that button. Submit then passes the phone number, new
 * password, typed code and that token to ApiClient.changePassword, so the token field links the
 * two steps.
 */
package com.tellerel.sdk2.ui.usercenter.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tellerel.sdk2.config.AppConfig;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.beans.PhoneCode;
import com.tellerel.sdk2.listener.CountryNumListener;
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
 * 修改密码界面
 */
public class KyzhChangePasswordActivity extends KyzhBaseActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, KyzhChangePasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * Used when the phone number is already known; the extra makes setupViews prefill and lock the
     * phone field.
     */
    public static void launchWithPhone(Context context, String phone) {
        Intent intent = new Intent(context, KyzhChangePasswordActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    private EditText passwordEdit;
    private Button submitButton;
    private TextView countryNumText;
    /**
     * Starts empty, so submitting before any code request sends an empty token; each successful
     * code request replaces it.
     */
    private String token = "";
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_change_password"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText(getResources().getString(CPResourceUtil.getStringId("change_password")));
        phoneEdit = findViewById(CPResourceUtil.getId("etPhone"));
        codeEdit = findViewById(CPResourceUtil.getId("etPhoneCode"));
        getCodeButton = findViewById(CPResourceUtil.getId("tvGetCode"));
        passwordEdit = findViewById(CPResourceUtil.getId("etPassword"));
        submitButton = findViewById(CPResourceUtil.getId("btSubmit"));
        countryNumText = findViewById(CPResourceUtil.getId("tvCountryNum"));
        setupViews();
        initExtras();
    }

    private void setupViews() {
        // The extra only decides whether the input is locked.
        String phone = getIntent().getStringExtra("phone");
        // With a null or empty extra, the field stays editable and takes focus.
        if (TextUtils.isEmpty(phone)) {
            phoneEdit.setFocusable(true);
            phoneEdit.requestFocus();
            phoneEdit.setFocusableInTouchMode(true);
        } else {
            phoneEdit.setText(phone);
            // Both focus flags are cleared, so neither touch nor the keyboard can edit the
            // prefilled number.
            phoneEdit.setFocusable(false);
            phoneEdit.setFocusableInTouchMode(false);
        }
        if (AppConfig.countryCodeEnabled) {
            countryNumText.setVisibility(View.VISIBLE);
            countryNumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The codes are loaded again on every tap, then shown as a list dialog.
                    CountryCodeLoader.loadCountryCodes(KyzhChangePasswordActivity.this, new CountryNumListener() {
                        @Override
                        public void getNumData(final ArrayList<PhoneCode> codes) {
                            countryNumText.setVisibility(View.VISIBLE);
                            // Item i is built from codes[i], so the index the dialog reports maps
                            // straight back into codes.
                            String[] items = new String[codes.size()];
                            for (int i = 0; i < (codes.size()); i++) {
                                items[i] = codes.get(i).code + "       " + codes.get(i).name;
                            }
                            DialogUtils.showListDialog(KyzhChangePasswordActivity.this, items, new IntListener() {
                                @Override
                                public void whichCheck(int which) {
                                    // Only the code goes into the text view, and the get-code
                                    // handler later reads that text as the country code.
                                    countryNumText.setText(codes.get(which).code);
                                }
                            });
                        }
                    });
                }
            });
        }  else {
            // Even while hidden, its text is still read and sent by the get-code handler.
            countryNumText.setVisibility(View.GONE);
        }
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both inputs are trimmed; the code-type constant marks this request as one for a
                // password change.
                CountryCodeLoader.sendCode(KyzhChangePasswordActivity.this, phoneEdit.getText().toString().trim(), countryNumText.getText().toString().trim(), CountryCodeLoader.CODE_TYPE_CHANGE_PASSWORD, new StringListener() {
                    @Override
                    public void token(String token) {
                        // The token is stored on the activity, not the listener, so the submit
                        // handler can read it later.
                        KyzhChangePasswordActivity.this.token = token;
                        // 60 * 1000 ms in total with 1000 ms ticks gives 60 ticks, driven on the
                        // get-code button.
                        MyCountDownTimer countDownTimer = new MyCountDownTimer(KyzhChangePasswordActivity.this, getCodeButton, 60 * 1000, 1000);
                        countDownTimer.start();
                    }
                });
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is trimmed, and the token from the latest code request goes along
                // with the typed code.
                ApiClient.changePassword
                        (KyzhChangePasswordActivity.this,
                                phoneEdit.getText().toString().trim(),
                                passwordEdit.getText().toString().trim(),
                                codeEdit.getText().toString().trim(), KyzhChangePasswordActivity.this.token);
            }
        });
    }

    private void initExtras() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog that DialogUtils still has open when the screen is destroyed.
        DialogUtils.dismissLoadingDialog();
    }
}
