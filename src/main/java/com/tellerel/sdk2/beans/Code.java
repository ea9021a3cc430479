package com.tellerel.sdk2.beans;

/**
 * 通用返回。net/request 用原始类型 Code：data 为字符串（可能是AES密文），由 getData 取出；
 * Code<T> 把 data 解析成 T。
 */
public class Code<T> {
    public int code;
    public String message;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return (String) data;
    }
}
