/*
 * Parsed real-name info. Data carries three text strings, the stored name and ID card, and an edit
 * flag. edit is a Boolean object, so it is null when the response omits it, and unboxing it
 * directly, as in if (getEdit()), would then throw a NullPointerException.
 */
package com.tellerel.sdk2.beans;

/**
 * 实名信息返回
 */
public class VerifyInfoBean {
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
        private String text;
        private String text1;
        private String text2;
        private String name;
        private String idcard;
        private Boolean edit;

        public String getText() {
            return text;
        }

        public String getText1() {
            return text1;
        }

        public String getText2() {
            return text2;
        }

        public String getName() {
            return name;
        }

        public String getIdcard() {
            return idcard;
        }

        public Boolean getEdit() {
            return edit;
        }
    }
}
