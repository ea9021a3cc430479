/*
 * One coupon row, with fields exactly as the server sends them.
 */
package com.tellerel.sdk2.beans;

public class Coupon {
    public String id;
    public String jian;
    public String name;
    public String num;
    public String end_time;
}
