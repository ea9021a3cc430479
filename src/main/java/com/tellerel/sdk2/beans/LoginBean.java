/*
 * Parsed login response. code and message wrap a Data object with the session token, uid and
 * ID-card status. The fields have getters only, so only parsing fills them; LoginApi.saveLogin
 * reads Data alone.
 */
package com.tellerel.sdk2.beans;

/**
 * 登录返回
 */
public class LoginBean {
    private int code;
    private String message;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String sdk_token;
        private int idcard_verify;
        private String login_uid;

        public String getSdk_token() {
            return sdk_token;
        }

        public String getLogin_uid() {
            return login_uid;
        }

        public int getIdcard_verify() {
            return idcard_verify;
        }
    }
}
