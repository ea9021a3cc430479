/*
 * Public-field holder with an int code, three strings and android_log, which defaults to true.
 */
package com.tellerel.sdk2.beans;

public class Author {
    public int code;
    public String url;
    public String pay;

    public Boolean android_log = true;
    public String app_android;

}
