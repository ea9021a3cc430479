/*
 * Parsed pay configuration. Data lists the amount options as plain strings and the payment methods
 * as PayMent objects. Everything has getters only and is filled by parsing. The one exception is
 * PayMent.select, whose setter lets the screen mark a chosen method. select starts false unless
 * the response carries it.
 */
package com.tellerel.sdk2.beans;

import java.util.ArrayList;

/**
 * 充值配置返回
 */
public class PayConfigBean {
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
        private ArrayList<String> goods;
        private ArrayList<PayMent> payment;

        public ArrayList<String> getGoods() {
            return goods;
        }

        public ArrayList<PayMent> getPayment() {
            return payment;
        }

        /**
         * 支付方式；select 为本地选中状态
         */
        public static class PayMent {
            private String name;
            private String icon;
            private String type;
            private boolean select;

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getType() {
                return type;
            }

            public boolean getSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }
}
