/*
 * Groups a user record with five lists of this package's Nav, a title string and one list of
 * BallInfo.Nav, a different type. There are only getters and setters, each returning or storing
 * the reference it is given.
 */
package com.tellerel.sdk2.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户悬浮窗 实体类
 */
public class UserBallBean implements Serializable {

    private User user;
    /**
     * ArrayList and Nav are both Serializable, so these lists serialize with the bean; each is
     * null until set, and getters hand out the live list, so changes made by a caller alter this
     * bean.
     */
    private ArrayList<Nav> nav_1;
    private ArrayList<Nav> nav_2;
    private ArrayList<Nav> nav_3;
    private ArrayList<Nav> nav_4;
    private ArrayList<Nav> nav_5;
    /**
     * Exposed as getNav_title and setNav_title, so a tool that binds by accessor name sees
     * nav_title while one that binds by field name sees nav_5_title.
     */
    private String nav_5_title;
    /**
     * Has a getter but no setter, so only deserialization or reflection fills it; serializing a
     * bean with a non-null list requires BallInfo.Nav to be Serializable too.
     */
    private ArrayList<BallInfo.Nav> nav;

    public ArrayList<Nav> getNav_5() {
        return nav_5;
    }

    public void setNav_5(ArrayList<Nav> nav_5) {
        this.nav_5 = nav_5;
    }

    public ArrayList<Nav> getNav_4() {
        return nav_4;
    }

    public void setNav_4(ArrayList<Nav> nav_4) {
        this.nav_4 = nav_4;
    }

    public ArrayList<Nav> getNav_3() {
        return nav_3;
    }

    public void setNav_3(ArrayList<Nav> nav_3) {
        this.nav_3 = nav_3;
    }

    public String getNav_title() {
        return nav_5_title;
    }

    public void setNav_title(String nav_5_title) {
        this.nav_5_title = nav_5_title;
    }

    /**
     * The nav list of the ui/* ball and user centre screens, with their own type numbers.
     */
    public ArrayList<BallInfo.Nav> getNav() {
        return nav;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<Nav> getNav_2() {
        return nav_2;
    }

    public void setNav_2(ArrayList<Nav> nav_2) {
        this.nav_2 = nav_2;
    }

    public ArrayList<Nav> getNav_1() {
        return nav_1;
    }

    public void setNav_1(ArrayList<Nav> nav_1) {
        this.nav_1 = nav_1;
    }

    /**
     * Static and Serializable, so a User can be created and stored without an enclosing
     * UserBallBean; every field is a String or Boolean and is null until set.
     */
    public static class User implements Serializable {

        private String phone;
        private String pet_name;
        /**
         * coin_pay and bind_pay are Boolean wrappers; unboxing them while null throws a
         * NullPointerException.
         */
        private Boolean coin_pay;
        /**
         * Held as a String, so arithmetic needs parsing first, and a non-numeric or null value
         * fails there.
         */
        private String coin;
        private String user_name;
        private String shiwan;
        private String bind;
        private String bind_url;
        private Boolean bind_pay;
        private String head;
        private String bind_name;
        private String coin_name;

        private String idcard_verify;
        private String email;

        public String getBind_url() {
            return bind_url;
        }

        public void setBind_url(String bind_url) {
            this.bind_url = bind_url;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public String getPet_name() {
            return pet_name;
        }

        public void setPet_name(String pet_name) {
            this.pet_name = pet_name;
        }

        /**
         * May return null rather than false when the value was never set.
         */
        public Boolean getBind_pay() {
            return bind_pay;
        }

        public void setBind_pay(Boolean bind_pay) {
            this.bind_pay = bind_pay;
        }

        public String getBind() {
            return bind;
        }

        public void setBind(String bind) {
            this.bind = bind;
        }


        public String getBind_name() {
            return bind_name;
        }

        public void setBind_name(String bind_name) {
            this.bind_name = bind_name;
        }

        public String getCoin_name() {
            return coin_name;
        }

        public void setCoin_name(String coin_name) {
            this.coin_name = coin_name;
        }


        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public Boolean getCoin_pay() {
            return coin_pay;
        }

        public void setCoin_pay(Boolean coin_pay) {
            this.coin_pay = coin_pay;
        }


        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getShiwan() {
            return shiwan;
        }

        public void setShiwan(String shiwan) {
            this.shiwan = shiwan;
        }

        public String getIdcard_verify() {
            return idcard_verify;
        }

        public void setIdcard_verify(String idcard_verify) {
            this.idcard_verify = idcard_verify;
        }

        /**
         * Email has a getter but no setter, so within this class it is only filled by
         * deserialization or reflection.
         */
        public String getEmail() {
            return email;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }
    }
}
