/*
 * Wraps one SharedPreferences file, "kyzhSp", holding the account token, the saved-account JSON,
 * device identifiers, the auto-login flag and the first-show flag. The preferences and editor are
 * static and shared by the static and instance methods, so init must run before any read or write.
 * Every write commits straight away. The float-window flag is the exception: it only reads and
 * sets KyzhSpDatas.KYZH_ShowFloat in memory and never reaches the file.
 */
package com.tellerel.sdk2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellerel.sdk2.base.KyzhSpDatas;

public class SPUtils {
    public static String KYZH_Account_TOKEN = "KYZH_ACCOUNT_TOKEN";
    public static String KYZH_MEMBER = "KYZH_MEMBER";
    public static String KYZH_Mac = "KYZH_Mac";
    public static String KYZH_PseudoID = "KYZH_PseudoID";
    public static String KYZH_Auto_Login = "KYZH_AUTO_LOGIN";
    public static String KYZH_Save = "KYZH_SAVE";
    public static String KYZH_FIRSTSHOW = "KYZH_FIRSTSHOW";
    public static String KYZH_UPID = "KYZH_UPID";
    public static String KYZH_APPNAME = "KYZH_APPNAME";
    public static String KYZH_VERSION = "KYZH_VERSION";
    public static String KYZH_CPU = "KYZH_CPU";
    public static String KYZH_CPUNum = "KYZH_CPUNum";
    public static String KYZH_PRE_TOKEN = "KYZH_PRE_TOKEN";
    public static String KYZH_UID = "KYZH_UID";
    /**
     * These stay null until init runs, and every accessor dereferences them without a check.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    /**
     * Only calls init; the instance keeps no state of its own.
     */
    public SPUtils(Context mContext) {
        init(mContext);
    }

    public static void init(Context mContext) {
        preferences = mContext.getSharedPreferences("kyzhSp", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Resets just the account token to an empty string; all other keys are kept.
     */
    public static void clean(){
        putString(KYZH_Account_TOKEN,"");
    }



    /**
     * The whole saved-account list is stored as one JSON string that replaces the previous value.
     */
    public static void saveAccount(String accountsJson) {
        putString(KYZH_Save,accountsJson);
    }
    public static String getSaveAccount() {
        return getString(KYZH_Save,"");
    }

    /**
     * mac和pseudo
     * @param mac
     */
    public static void  setSPMac(String mac) {
        putString(KYZH_Mac,mac);
    }
    public static String  getSPMac() {
        return getString(KYZH_Mac,"");
    }
    public static void  setSPPseudoID(String pseudoId) {
        putString(KYZH_PseudoID,pseudoId);
    }
    public static String  getSPPseudoID() {
        return getString(KYZH_PseudoID,"");
    }

    /**
     * CPU
     * @param cpu
     */
    public static void  setCPU(String cpu) {
        putString(KYZH_CPU,cpu);
    }
    public static String  getSPCPU() {
        return getString(KYZH_CPU,"");
    }

    public static void  setCPUNum(String cpuNum) {
        putString(KYZH_CPUNum,cpuNum);
    }
    public static String  getSPCPUNum() {
        return getString(KYZH_CPUNum,"");
    }


    /**
     * 自动登录Auto
     * @param autoLogin
     */
    public static void  setSPAutoLogin(Boolean autoLogin) {
        putBoolean(KYZH_Auto_Login,autoLogin);
    }
    public static Boolean  getSPAutoLogin() {
        // Defaults to true, so auto-login counts as on until false is stored.
        return getBoolean(KYZH_Auto_Login,true);
    }

    /**
     * 浮窗显示Show
     * @param show
     */
    public static void  setFloatShow(Boolean show) {
        // Goes into a static field rather than the preferences file, so it does not survive a
        // process restart.
        KyzhSpDatas.KYZH_ShowFloat=show;
    }
    public static Boolean  getFloatShow() {
        return KyzhSpDatas.KYZH_ShowFloat;
    }



    /**
     * PUT AccountToken
     * @param token
     */
    public static void setSPAccountToken(String token) {
        putString(KYZH_Account_TOKEN,token);
    }
    public static String getSPAccountToken() {
       return getString(KYZH_Account_TOKEN,"");
    }

    /**
     * PUT first show
     */
    public static void setSPFirstShow() {
        // Stores false. Because the getter defaults to true, getSPFirstShow returns true until
        // this has run once.
        putBoolean(KYZH_FIRSTSHOW,false);
    }
    public static Boolean getSPFirstShow() {
       return getBoolean(KYZH_FIRSTSHOW,true);
    }


    public static void putString(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Unlike putString and putBoolean, these are instance methods, but they still use the shared
     * static editor.
     */
    public void putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 清空数据
     */
    public void clear() {
        // Removes every key in the file, including the token and the saved accounts.
        editor.clear();
        editor.commit();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * 是都存在这个Key
     * @param key
     * @return
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
