package com.tellerel.sdk2.beans;

import java.util.ArrayList;

/**
 * The user and nav list shown by the ui/* user centre and ball screens.
 */
public class BallInfo {
    public User user;
    public ArrayList<Nav> nav;

    /**
     * The *_verify fields are "1" when verified or bound.
     */
    public static class User {
        public String user_name;
        public String pet_name;
        public String head;
        public String email;
        public String mobile;
        public String idcard_verify;
        public String email_verify;
        public String mobile_verify;
    }

    public static class Nav {
        public String icon;
        public String title;
        public int type;
    }
}
