/*
 * Parsed pay-record page. max_p is the number of pages, data holds the orders, and sum and
 * public_name come with the page. Every field is private with only a getter, so values come only
 * from parsing. sum and money are strings, so any arithmetic needs an explicit number parse first.
 */
package com.tellerel.sdk2.beans;

import java.util.ArrayList;

/**
 * 充值记录返回
 */
public class PayRecordBean {
    private int code;
    private String message;
    private int max_p;
    private String sum;
    private String public_name;
    private ArrayList<Order> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getMax_p() {
        return max_p;
    }

    public String getSum() {
        return sum;
    }

    public String getPublic_name() {
        return public_name;
    }

    public ArrayList<Order> getData() {
        return data;
    }

    public static class Order {
        private String icon;
        private String payment;
        private String money;
        private String order_time;
        private String status;

        public String getIcon() {
            return icon;
        }

        public String getPayment() {
            return payment;
        }

        public String getMoney() {
            return money;
        }

        public String getOrder_time() {
            return order_time;
        }

        public String getStatus() {
            return status;
        }
    }
}
