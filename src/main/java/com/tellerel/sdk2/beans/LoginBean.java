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

        public String getSdk_token() {
            return sdk_token;
        }

        public int getIdcard_verify() {
            return idcard_verify;
        }
    }
}
