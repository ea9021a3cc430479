/*
 * Static, mutable fields shared across the whole process: flags, keys and loaded objects that any
 * code can read or overwrite at any time, with no locking.
 */
package com.tellerel.sdk2.base;

import com.tellerel.sdk2.beans.Config;
import com.tellerel.sdk2.beans.SmallBean;

public class KyzhSpDatas {
    public static boolean KYZH_ShowFloat = false;
    public static String KyzhSdkVersion = "V-1.0.0";
    public static Boolean HASAPPINIT = false;
    public static Boolean HASINIT = false;
    public static Boolean HASLOGIN = false;
    /**
     * These four start null until assigned, while most strings start empty.
     */
    public static String userName;
    public static String head;
    public static String COID = "";
    public static String AUTHOR = "";
    public static String PACKGAE_NAME = "";
    public static  String KYZHTOKEN="";
    public static String APPID = "";
    public static String LOGINKEY = "";
    public static String PAYKEY = "";
    public static Config.Data KYZHCONFIG;
    public static SmallBean.Data.Small_list selectItem;
}
