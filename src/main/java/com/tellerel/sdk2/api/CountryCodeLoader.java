package com.tellerel.sdk2.api;

import android.app.Activity;

import com.tellerel.sdk2.api.ApiClient.ToastOnError;
import com.tellerel.sdk2.beans.PhoneCode;
import com.tellerel.sdk2.listener.CountryNumListener;
import com.tellerel.sdk2.listener.StringListener;
import com.tellerel.sdk2.net.request.center.CenterRequest;
import com.tellerel.sdk2.net.request.user.UserRequest;

import java.util.ArrayList;

/**
 * Country codes and SMS codes for the ui/* phone fields. The code types are those of ac=sendsms.
 */
public class CountryCodeLoader {
    /**
     * A code to the phone the account has bound (change password).
     */
    public static final String CODE_TYPE_CHANGE_PASSWORD = "2";
    public static final String CODE_TYPE_LOGIN = "3";
    public static final String CODE_TYPE_BIND = "1";
    public static final String CODE_TYPE_UNBIND = "2";

    public static void loadCountryCodes(final Activity activity, final CountryNumListener listener) {
        CenterRequest.countryCodes(new ToastOnError<ArrayList<PhoneCode>>(activity) {
            @Override
            public void onSuccess(ArrayList<PhoneCode> phoneCodes) {
                listener.getNumData(phoneCodes);
            }
        });
    }

    /**
     * Sends an SMS code (UserRequest.sendMsg) and hands back the session id the server returns.
     * ac=sendsms takes no country code, so countryCode is not sent.
     */
    public static void sendCode(final Activity activity, String phone, String countryCode, String type, final StringListener listener) {
        UserRequest.sendMsg(phone, type, new ToastOnError<String>(activity) {
            @Override
            public void onSuccess(String sessionid) {
                listener.token(sessionid);
            }
        });
    }
}
