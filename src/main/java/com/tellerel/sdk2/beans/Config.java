/*
 * Mirrors a nested structure with getters and setters and no other logic. Config carries a code, a
 * message and one Data; Data carries a Login plus many flags, numbers and strings; Login carries
 * three Boolean switches. All three classes implement Serializable, so a whole Config tree can be
 * written with Java serialization.
 */
package com.tellerel.sdk2.beans;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding, removing
 * or retyping a field makes previously serialized instances fail to read with
 * InvalidClassException.
 */
public class Config implements Serializable {

    /**
     * Stays 0 when never set, so a caller cannot tell an absent value from a real zero.
     */
    private int code;
    /**
     * Null until setData is called; callers must check before reading nested values.
     */
    private Data data;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Static, so a Data can be built and serialized without an enclosing Config; it must stay
     * Serializable, or serializing a Config that holds one throws NotSerializableException.
     */
    public static class Data implements Serializable {
        private Login login;
        /**
         * Boolean wrapper, so it has three states: true, false and null when never set. Unboxing a
         * null, as in if (getSmalluser()), throws a NullPointerException.
         */
        private Boolean smalluser;
        /**
         * A primitive int defaulting to 0, unlike the Boolean fields, which default to null.
         */
        private int first_login;
        private String gonggao;
        private String android_build;
        /**
         * Nullable wrapper like smalluser; getIs_coin can return null.
         */
        private Boolean is_coin;

        public Boolean getIs_coin() {
            return is_coin;
        }

        public void setIs_coin(Boolean is_coin) {
            this.is_coin = is_coin;
        }

        public int getYinsi() {
            return yinsi;
        }

        public void setYinsi(int yinsi) {
            this.yinsi = yinsi;
        }

        public int getTiaoshi() {
            return tiaoshi;
        }

        public void setTiaoshi(int tiaoshi) {
            this.tiaoshi = tiaoshi;
        }

        /**
         * Declared after their accessors; field position does not matter in Java, and both default
         * to 0.
         */
        private int yinsi;
        private int tiaoshi;

        public String getAppicon() {
            return appicon;
        }

        public void setAppicon(String appicon) {
            this.appicon = appicon;
        }

        private String appicon;


        private String tishi;
        private String xieyi;

        public String getAppdown() {
            return appdown;
        }

        public void setAppdown(String appdown) {
            this.appdown = appdown;
        }

        private String appdown;

        public String getFloatball_icon() {
            return floatball_icon;
        }

        public void setFloatball_icon(String floatball_icon) {
            this.floatball_icon = floatball_icon;
        }

        private String floatball_icon;
        private String buttonbgcolor;
        private String buttonfontcolor;
        private String zhiyin;
        private String zhengce;
        /**
         * Nullable wrapper; getFloatball returns null when the value was never set, so compare
         * with Boolean.TRUE.equals rather than unboxing.
         */
        private Boolean floatball;

        public String getAndroid_build() {
            return android_build;
        }

        public void setAndroid_build(String android_build) {
            this.android_build = android_build;
        }

        public String getButtonbgcolor() {
            return buttonbgcolor;
        }

        public void setButtonbgcolor(String buttonbgcolor) {
            this.buttonbgcolor = buttonbgcolor;
        }

        public String getButtonfontcolor() {
            return buttonfontcolor;
        }

        public void setButtonfontcolor(String buttonfontcolor) {
            this.buttonfontcolor = buttonfontcolor;
        }

        public String getZhiyin() {
            return zhiyin;
        }

        public void setZhiyin(String zhiyin) {
            this.zhiyin = zhiyin;
        }

        public String getZhengce() {
            return zhengce;
        }

        public void setZhengce(String zhengce) {
            this.zhengce = zhengce;
        }

        public Boolean getFloatball() {
            return floatball;
        }

        public void setFloatball(Boolean floatball) {
            this.floatball = floatball;
        }

        public String getXieyi() {
            return xieyi;
        }

        public void setXieyi(String xieyi) {
            this.xieyi = xieyi;
        }

        public String getTishi() {
            return tishi;
        }

        public void setTishi(String tishi) {
            this.tishi = tishi;
        }


        public Login getLogin() {
            return login;
        }

        public void setLogin(Login login) {
            this.login = login;
        }

        public Boolean getSmalluser() {
            return smalluser;
        }

        public void setSmalluser(Boolean smalluser) {
            this.smalluser = smalluser;
        }

        public int getFirst_login() {
            return first_login;
        }

        public void setFirst_login(int first_login) {
            this.first_login = first_login;
        }

        public String getGonggao() {
            return gonggao;
        }

        public void setGonggao(String gonggao) {
            this.gonggao = gonggao;
        }

        /**
         * Static and Serializable for the same reasons as Data; each of its three Boolean fields
         * can be true, false or null.
         */
        public static class Login implements Serializable {

            private Boolean app;
            private Boolean mobile;
            private Boolean username;

            public Boolean getApp() {
                return app;
            }

            public void setApp(Boolean app) {
                this.app = app;
            }

            public Boolean getMobile() {
                return mobile;
            }

            public void setMobile(Boolean mobile) {
                this.mobile = mobile;
            }

            public Boolean getUsername() {
                return username;
            }

            public void setUsername(Boolean username) {
                this.username = username;
            }
        }
    }

}
