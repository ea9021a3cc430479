package com.tellerel.sdk2.beans;

/**
 * Contact details for the about and service screens.
 */
public class Service {
    public String logo_s;
    public String weixin;
    public String time;
    public String phone;
    public String qq;
    public String email;
    public String add;
    public String url;
    public String banquan1;
    public String banquan2;
}
