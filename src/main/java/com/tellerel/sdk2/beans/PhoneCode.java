package com.tellerel.sdk2.beans;

/**
 * A country dialling code, e.g. code "+86" with its country name.
 */
public class PhoneCode {
    public String code;
    public String name;
}
