package com.tellerel.sdk2.config;

/**
 * Session of the ui/* screens. The game id, base url and login key are the program's own:
 * KyzhSpDatas.APPID, HttpUrl.Baseurl, KyzhSpDatas.LOGINKEY.
 */
public class AppConfig {
    public static String token = "";
    /**
     * The token saved by the last login, offered again when the login screen opens.
     */
    public static String preToken = "";
    public static String uid = "";
    public static String userName = "";
    public static String password = "";
    public static String lastAccount = "";
    public static String lastPassword = "";
    /**
     * Real-name verified.
     */
    public static boolean verified;
    /**
     * Shows the country code picker beside the phone fields.
     */
    public static boolean countryCodeEnabled = true;
}
