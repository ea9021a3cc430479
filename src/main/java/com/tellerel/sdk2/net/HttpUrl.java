/*
 * Holds the server's base address and the query strings that select each server action. Every
 * action string starts with "?" and pairs a ct value with an ac value naming the action. All
 * fields are public, static and non-final, so any code can reassign them, and ConfigRequst.getUrl
 * does replace Baseurl at run time.
 */
package com.tellerel.sdk2.net;

public class HttpUrl {
    /**
     * Initial value only: ConfigRequst.getUrl overwrites it with an address that has no trailing
     * slash, so code that joins a path or query to it should not rely on the slash shown here.
     */
    public static String Baseurl = "https://api.sdkhost.example/";

    /**
     * Each value already begins with "?", so it forms a complete query string on its own.
     */
    public static String news = "?ct=sdk2023&ac=news";
    public static String newsInfo = "?ct=sdk2023&ac=news_info";
    public static String userLogin = "?ct=sdk2023&ac=login";
    public static String userRegister = "?ct=sdk2023&ac=reg";
    public static String userBall = "?ct=sdk2023&ac=user";
    public static String sendMsg = "?ct=sdk2023&ac=sendsms";
    public static String phoneLogin = "?ct=sdk2023&ac=Mobile_login";
    public static String fastLogin = "?ct=sdk2023&ac=AppLogin";
    public static String Retrieve = "?ct=sdk2023&ac=Retrieve";
    public static String smallList = "?ct=sdk2023&ac=Small_list";
    public static String addNum = "?ct=sdk2023&ac=Small_add";
    public static String createUser = "?ct=sdk2023&ac=username";
    public static String idcard = "?ct=sdk2023&ac=Idcard";
    public static String idCardInfo = "?ct=sdk2023&ac=idcard_info";
    public static String editIdCard = "?ct=sdk2023&ac=edit_idcard";
    public static String notice = "?ct=sdk2023&ac=checkwhuid";
    public static String bindPhone = "?ct=sdk2023&ac=BindMobile";
    public static String removePhone = "?ct=sdk2023&ac=SignMobile";
    public static String refresh = "?ct=sdk2023&ac=user_token";


    public static String payConfig = "?ct=sdk2023&ac=paycoin";
    public static String payCoin = "?ct=sdk2023&ac=paycoin_go";
    public static String payRecord = "?ct=sdk2023&ac=pay";

    /**
     * Unlike the other action strings, this one uses ct=sdk rather than ct=sdk2023.
     */
    public static String payUserInfo = "?ct=sdk&ac=wallet";
    public static String role = "?ct=sdk2023&ac=role";

    // Actions of the ui/* screens (net/request/center/CenterRequest).
    public static String countryCode = "?ct=sdk2023&ac=country_code";
    public static String guest = "?ct=sdk2023&ac=guest";
    public static String sendEmail = "?ct=sdk2023&ac=sendemail";
    public static String bindEmail = "?ct=sdk2023&ac=BindEmail";
    public static String removeEmail = "?ct=sdk2023&ac=SignEmail";
    public static String coupon = "?ct=sdk2023&ac=coupon";
    public static String couponGet = "?ct=sdk2023&ac=coupon_get";
    public static String gift = "?ct=sdk2023&ac=gift";
    public static String giftGet = "?ct=sdk2023&ac=gift_get";
    public static String service = "?ct=sdk2023&ac=service";
}
