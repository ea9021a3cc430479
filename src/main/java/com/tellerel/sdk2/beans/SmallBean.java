/*
 * Parsed sub-account list. Data holds the main account's pet_name and face plus small_list. Each
 * Small_list entry has getters only. Its token starts as "" through the field initialiser and its
 * select starts as false, so an entry made with the no-arg constructor never returns null for
 * either.
 */
package com.tellerel.sdk2.beans;

import java.util.ArrayList;

/**
 * 小号列表返回
 */
public class SmallBean {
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
        private String pet_name;
        private String face;
        private ArrayList<Small_list> small_list;

        public String getPet_name() {
            return pet_name;
        }

        public String getFace() {
            return face;
        }

        public ArrayList<Small_list> getSmall_list() {
            return small_list;
        }

        /**
         * 小号；token 默认为空串（ChangeNumFragment 新建后直接读取）
         */
        public static class Small_list {
            private String user_name;
            private String uid;
            private String token = "";
            private int is_login;
            /**
             * There is no setter, so this stays false unless parsing sets it.
             */
            private boolean select;

            public Small_list() {
            }

            public String getUser_name() {
                return user_name;
            }

            public String getUid() {
                return uid;
            }

            public String getToken() {
                return token;
            }

            public int getIs_login() {
                return is_login;
            }

            public boolean getSelect() {
                return select;
            }
        }
    }
}
