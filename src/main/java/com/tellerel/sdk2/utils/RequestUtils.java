/*
 * Builds request helpers: a seconds timestamp string, an MD5 request signature, and AES/ECB/PKCS5
 * encryption with Base64 output. getHttpSing combines getTime, KyzhSpDatas.LOGINKEY and md5.
 * aesEcb and aesEcbDecode reverse each other using the same key and the same '+'/'_' swap.
 */
package com.tellerel.sdk2.utils;

import android.util.Base64;

import com.tellerel.sdk2.base.KyzhSpDatas;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RequestUtils {
    public static String getTime() {
        // Milliseconds are divided down to whole seconds, cast to int and returned as a decimal
        // string.
        return (int) (System.currentTimeMillis() / 1000) + "";
    }

    /**
     * Joins the arguments in order, then appends the current second and the login key, and returns
     * the MD5 hex of the result. For example, ("a","b") at second 100 hashes "ab100" followed by
     * LOGINKEY.
     */
    public static String getHttpSing(String... strings) {
        String sing = "";
        for (String str : strings) {
            sing += str;
        }
        sing += getTime();
        return md5(sing + KyzhSpDatas.LOGINKEY);
    }

    public static String md5(String password) {
        try {
            // 得到一个信息摘要器
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(password.getBytes());
            StringBuilder buffer = new StringBuilder();
            // b & 0xff maps the signed byte into 0..255, so -1 prints as "ff". Values below 16,
            // such as 10 printing as "a", get a leading "0", which keeps the digest at 32
            // characters.
            for (byte b : result) {
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                if (str.length() < 2) {
                    buffer.append("0");
                }
                buffer.append(str);
            }

            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String aesEcb(String sSrc) {//加密
        String sKey = "AES_KEY_16_BYTES";//16位
        String result = "";
        SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(sSrc.getBytes());
            result = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If encryption failed, result is still empty. '/' and '=' are left as Base64 produced
        // them.
        return result.replace("+", "_");
    }

    public static String aesEcbDecode(String sSrc) {//解密
        String result = "";
        // Undoes aesEcb's swap. The decode sits outside the try, so malformed Base64 throws to the
        // caller instead of returning empty.
        sSrc = sSrc.replace("_", "+");
        byte[] encrypted1 = Base64.decode(sSrc, Base64.NO_WRAP);
        String sKey = "AES_KEY_16_BYTES";//16位
        SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] original = cipher.doFinal(encrypted1);
            result = new String(original);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
