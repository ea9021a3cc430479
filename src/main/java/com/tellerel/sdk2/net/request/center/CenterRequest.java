/*
 * Each method builds a parameter map, picks a Gson type for the Code envelope it expects back, and
 * passes both to post. post sends the request on a BaseTask worker and decodes the answer on the
 * main thread. Values from KyzhSpDatas are read when each method is called. The envelope's code
 * decides the outcome: 1 passes data to onSuccess, 100 ends the session, and any other code passes
 * message to error. sendEmail has to come before bindEmail or unbindEmail, which need the session
 * id it returns.
 */
package com.tellerel.sdk2.net.request.center;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.AccountLogin;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.beans.Coupon;
import com.tellerel.sdk2.beans.Gift;
import com.tellerel.sdk2.beans.PhoneCode;
import com.tellerel.sdk2.beans.Service;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.BaseTask;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.net.HttpUtilsHttpURLConnection;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.log.LogU;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the ui/* screens that net/request has no action for: country codes, guest account,
 * email binding, coupons, gifts and service info. Each answer's data reaches the listener.
 */
public class CenterRequest {

    public static void countryCodes(RequestListener<ArrayList<PhoneCode>> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", KyzhSpDatas.COID);
        // The anonymous TypeToken subclass keeps the full type Code<ArrayList<PhoneCode>> at
        // runtime, which Gson needs to build the list elements.
        post(HttpUrl.countryCode, params, new TypeToken<Code<ArrayList<PhoneCode>>>() {
        }.getType(), listener);
    }

    /**
     * Sends appid and member_id but no token.
     */
    public static void guest(RequestListener<AccountLogin> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", KyzhSpDatas.APPID);
        params.put("member_id", KyzhSpDatas.COID);
        post(HttpUrl.guest, params, new TypeToken<Code<AccountLogin>>() {
        }.getType(), listener);
    }

    /**
     * data = the session id sent with bindEmail / unbindEmail.
     */
    public static void sendEmail(String email, RequestListener<String> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("member_id", KyzhSpDatas.COID);
        params.put("token", KyzhSpDatas.KYZHTOKEN);
        post(HttpUrl.sendEmail, params, new TypeToken<Code<String>>() {
        }.getType(), listener);
    }

    /**
     * Uses the same parameters as unbindEmail, with only the endpoint different; sessionid must be
     * the data that sendEmail returned.
     */
    public static void bindEmail(String email, String code, String sessionid, RequestListener<String> listener) {
        post(HttpUrl.bindEmail, emailParams(email, code, sessionid), new TypeToken<Code<String>>() {
        }.getType(), listener);
    }

    public static void unbindEmail(String email, String code, String sessionid, RequestListener<String> listener) {
        post(HttpUrl.removeEmail, emailParams(email, code, sessionid), new TypeToken<Code<String>>() {
        }.getType(), listener);
    }

    /**
     * userParams(null) leaves the id field out, so the list request carries only appid, member_id
     * and token.
     */
    public static void coupons(RequestListener<ArrayList<Coupon>> listener) {
        post(HttpUrl.coupon, userParams(null), new TypeToken<Code<ArrayList<Coupon>>>() {
        }.getType(), listener);
    }

    public static void getCoupon(String id, RequestListener<String> listener) {
        post(HttpUrl.couponGet, userParams(id), new TypeToken<Code<String>>() {
        }.getType(), listener);
    }

    public static void gifts(RequestListener<ArrayList<Gift>> listener) {
        post(HttpUrl.gift, userParams(null), new TypeToken<Code<ArrayList<Gift>>>() {
        }.getType(), listener);
    }

    /**
     * data = the gift code.
     */
    public static void getGift(String id, RequestListener<String> listener) {
        post(HttpUrl.giftGet, userParams(id), new TypeToken<Code<String>>() {
        }.getType(), listener);
    }

    public static void service(RequestListener<Service> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", KyzhSpDatas.APPID);
        params.put("member_id", KyzhSpDatas.COID);
        post(HttpUrl.service, params, new TypeToken<Code<Service>>() {
        }.getType(), listener);
    }

    /**
     * email, code and sessionid are not sent as separate fields; they are packed into one JSON
     * object and sent as value, alongside member_id and token.
     */
    private static Map<String, Object> emailParams(String email, String code, String sessionid) {
        HashMap<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("code", code);
        data.put("sessionid", sessionid);
        Map<String, Object> params = new HashMap<>();
        // Gson turns the map into text of the form {"email":…,"code":…,"sessionid":…} before
        // RequestUtils.aesEcb is applied; key order follows the HashMap.
        params.put("value", RequestUtils.aesEcb(new Gson().toJson(data)));
        params.put("member_id", KyzhSpDatas.COID);
        params.put("token", KyzhSpDatas.KYZHTOKEN);
        return params;
    }

    private static Map<String, Object> userParams(String id) {
        Map<String, Object> params = new HashMap<>();
        // A null id is left out rather than sent, which lets the list requests share this builder
        // with the single-item ones.
        if (id != null) {
            params.put("id", id);
        }
        params.put("appid", KyzhSpDatas.APPID);
        params.put("member_id", KyzhSpDatas.COID);
        params.put("token", KyzhSpDatas.KYZHTOKEN);
        return params;
    }

    /**
     * Shared sender: action is appended to HttpUrl.Baseurl, and type must describe Code<T> for the
     * envelope to parse.
     */
    private static <T> void post(final String action, final Map<String, Object> params, final Type type, final RequestListener<T> listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int taskId, Object paramsData) {
                LogU.getInstance("NET").e("onTaskPrepare: " + action);
            }

            @Override
            public Object onTaskRunning(int taskId, Object paramsData) {
                // Starts as empty text, so a failed request still returns a string; that empty
                // answer parses to a null Code, whose code read throws and is reported as a parse
                // error.
                String httpPost = "";
                try {
                    httpPost = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + action, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpPost;
            }

            @Override
            public void onTaskProgress(int taskId, Object... values) {
                LogU.getInstance("NET").e("onTaskProgress: " + values);
            }

            @Override
            public void onTaskResult(int taskId, Object resultData) {
                LogU.getInstance("NET").e("onTaskResult: " + action + " " + resultData);
                try {
                    // Gson builds the envelope from type; the assignment to Code<T> is unchecked.
                    Code<T> code = new Gson().fromJson(resultData.toString(), type);
                    // Example: {"code":1,"data":"ABC"} delivers ABC to onSuccess, while
                    // {"code":0,"message":"x"} delivers x to error.
                    if (code.code == 1) {
                        // Runs inside the try, so an exception thrown by onSuccess is caught below
                        // and also reported to error.
                        listener.onSuccess(code.data);
                    } else if (code.code == 100) {
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    } else {
                        listener.error(code.message);
                    }
                } catch (Exception e) {
                    // Any Exception, whether from parsing or not, is logged and then passed to
                    // error with the 解析异常 prefix.
                    LogU.getInstance("NET").e("解析异常: " + action + " " + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int taskId) {

            }
        });
        baseTask.execute();
    }
}
