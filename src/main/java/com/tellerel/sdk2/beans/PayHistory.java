/*
 * Order row with public fields named like PayRecordBean.Order's private ones.
 */
package com.tellerel.sdk2.beans;

public class PayHistory {
    public static class Order {
        public String icon;
        public String payment;
        public String money;
        public String order_time;
        public String status;
    }
}
