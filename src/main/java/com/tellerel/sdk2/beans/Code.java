package com.tellerel.sdk2.beans;

/**
 * 通用返回：data 为字符串（可能是AES密文）
 */
public class Code {
    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
