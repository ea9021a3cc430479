/*
 * Parsed balance response. Its Data has the same bind, coin and face fields as Wallet, which
 * getWallet parses through Code<Wallet> instead.
 */
package com.tellerel.sdk2.beans;

/**
 * 支付页用户余额返回
 */
public class PayUserInfoBean {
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
        private String bind;
        private String coin;
        private String face;

        public String getBind() {
            return bind;
        }

        public String getCoin() {
            return coin;
        }

        public String getFace() {
            return face;
        }
    }
}
