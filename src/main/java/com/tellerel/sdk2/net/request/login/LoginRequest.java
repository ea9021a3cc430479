/*
 * Handles login and registration calls, each run on one BaseTask whose listener builds a request,
 * posts it with HttpUtilsHttpURLConnection.HttpPost and turns the JSON reply into a
 * RequestListener callback. The four login and register methods put user fields plus time, appid,
 * member_id and a sign from RequestUtils.getHttpSing into a map. They serialize that map with
 * Gson, pass it through RequestUtils.aesEcb and post only the result, under the single key value.
 * createUser posts member_id alone, with no encryption. A reply with code 1 goes to onSuccess; any
 * other code, or a failure while parsing, goes to error.
 */
package com.tellerel.sdk2.net.request.login;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.BaseTask;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.net.HttpUtilsHttpURLConnection;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录注册相关网络请求
 */
public class LoginRequest {
    /**
     * Logs in with a token alone, sent under the key uid. The sign covers only the token and
     * KyzhSpDatas.APPID, so time and member_id are in the payload but not in the sign. The method
     * is void, so the outcome arrives only through loginBeanRequestListener.
     */
    public static void FastLogin(final String token, final RequestListener<LoginBean.Data> loginBeanRequestListener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int taskId, Object paramsData) {
                // Only logs; nothing is prepared for the request here.
                LogU.getInstance("NET").e("onTaskPrepare: " + paramsData);
            }

            @Override
            public Object onTaskRunning(int taskId, Object paramsData) {
                String httpPost = "";
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("uid", token);
                    params.put("time", RequestUtils.getTime());
                    params.put("appid", KyzhSpDatas.APPID);
                    params.put("member_id", KyzhSpDatas.COID);
                    // The sign is computed before encryption and becomes one more entry in the
                    // map, so it is encrypted along with everything else rather than sent as a
                    // separate field.
                    params.put("sign", RequestUtils.getHttpSing(token, KyzhSpDatas.APPID));
                    // The whole map, sign included, becomes one JSON string that
                    // RequestUtils.aesEcb turns into the string posted as value, so mp holds no
                    // other field.
                    String aes = RequestUtils.aesEcb(new Gson().toJson(params));
                    Map<String, Object> mp = new HashMap<>();
                    mp.put("value", aes);
                    httpPost = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.fastLogin, mp);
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
                LogU.getInstance("NET").e("onTaskResult: " + resultData);
                try {
                    // If resultData is an empty string, Gson returns null, so getCode throws a
                    // NullPointerException that the catch below reports as a parse error. A null
                    // resultData fails the same way at toString.
                    LoginBean loginBean = new Gson().fromJson(resultData.toString(), LoginBean.class);
                    // Only code 1 counts as success. Any other value, 100 included, goes to error
                    // with the server message, while the pay calls treat 100 as a session end.
                    if (loginBean.getCode() == 1){
                        loginBeanRequestListener.onSuccess(loginBean.getData());
                    }else{
                        loginBeanRequestListener.error(loginBean.getMessage());
                    }
                } catch (Exception e) {
                    // The text is the fixed prefix plus the exception message, which may be null
                    // for a NullPointerException and then prints as null.
                    loginBeanRequestListener.error("解析异常: " + e.getMessage());
                    LogU.getInstance("NET").e("解析异常: " + e.getMessage());
                }
            }

            // Does nothing on cancel; no listener method is called from here.
            @Override
            public void onTaskCancelled(int taskId) {

            }
        });
        // setListener runs first so the callbacks are in place when execute is called.
        baseTask.execute();
    }

    /**
     * Logs in with a phone number and verification code, and codetoken goes out under the key
     * sessionid. The sign takes phone, codetoken, code, APPID and COID in that order and leaves
     * out time, although time is in the payload.
     */
    public static void PhoneLogin(final String phone, final String code, final String codetoken, final RequestListener<LoginBean.Data> loginBeanRequestListener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int taskId, Object paramsData) {
                LogU.getInstance("NET").e("onTaskPrepare: " + paramsData);
            }

            @Override
            public Object onTaskRunning(int taskId, Object paramsData) {
                String httpPost = "";
                try {
                    Map<String, Object> params = new HashMap<>();
                    // time is read once so the map holds a single value taken for this request.
                    String time = RequestUtils.getTime();
                    params.put("phone", phone);
                    params.put("code", code);
                    params.put("sessionid", codetoken);
                    params.put("member_id", KyzhSpDatas.COID);
                    params.put("time", time);
                    params.put("appid", KyzhSpDatas.APPID);
                    params.put("sign", RequestUtils.getHttpSing(phone,codetoken,code,KyzhSpDatas.APPID,KyzhSpDatas.COID));
                    String aes = RequestUtils.aesEcb(new Gson().toJson(params));

                    Map<String,Object> mp = new HashMap<>();
                    mp.put("value",aes);
                    // Posts the encrypted value to Baseurl + phoneLogin; the reply is handled the
                    // same way as in FastLogin.
                    httpPost = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.phoneLogin, mp);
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
                LogU.getInstance("NET").e("onTaskResult: " + resultData);
                try {
                    LoginBean loginBean = new Gson().fromJson(resultData.toString(), LoginBean.class);
                    // Code 1 hands getData to onSuccess as Gson filled it, so it is null when the
                    // reply has no data field. Any other code hands getMessage to error.
                    if (loginBean.getCode() == 1){
                        loginBeanRequestListener.onSuccess(loginBean.getData());
                    }else{
                        loginBeanRequestListener.error(loginBean.getMessage());
                    }
                } catch (Exception e) {
                    loginBeanRequestListener.error("解析异常: " + e.getMessage());
                    LogU.getInstance("NET").e("解析异常: " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int taskId) {

            }
        });
        baseTask.execute();
    }

    /**
     * Logs in with user name and password, both inside the encrypted payload. The sign takes user,
     * pwd and APPID but neither member_id nor time.
     */
    public static void UserLogin(final String user, final String pwd, final RequestListener<LoginBean.Data> loginBeanRequestListener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int taskId, Object paramsData) {
                LogU.getInstance("NET").e("onTaskPrepare: " + paramsData);
            }

            @Override
            public Object onTaskRunning(int taskId, Object paramsData) {
                String httpPost = "";
                try {
                    Map<String, Object> params = new HashMap<>();
                    String time = RequestUtils.getTime();
                    params.put("user_name", user);
                    params.put("passwd", pwd);
                    params.put("time", time);
                    params.put("appid", KyzhSpDatas.APPID);
                    params.put("member_id", KyzhSpDatas.COID);
                    params.put("sign", RequestUtils.getHttpSing(user, pwd, KyzhSpDatas.APPID));
                    String aes = RequestUtils.aesEcb(new Gson().toJson(params));
                    Map<String, Object> mp = new HashMap<>();
                    mp.put("value", aes);
                    // Posts to Baseurl + userLogin with only the encrypted value.
                    httpPost = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.userLogin, mp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns the reply text, or the empty string if anything above threw.
                return httpPost;
            }

            @Override
            public void onTaskProgress(int taskId, Object... values) {
                LogU.getInstance("NET").e("onTaskProgress: " + values);

            }

            @Override
            public void onTaskResult(int taskId, Object resultData) {
                LogU.getInstance("NET").e("onTaskResult: " + resultData);
                try {
                    LoginBean loginBean = new Gson().fromJson(resultData.toString(), LoginBean.class);
                    if (loginBean.getCode() == 1){
                        loginBeanRequestListener.onSuccess(loginBean.getData());
                    }else{
                        loginBeanRequestListener.error(loginBean.getMessage());
                    }
                } catch (Exception e) {
                    loginBeanRequestListener.error("解析异常: " + e.getMessage());
                    LogU.getInstance("NET").e("解析异常: " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int taskId) {

            }
        });
        baseTask.execute();
    }

    /**
     * Registers a new account and reports back with the same LoginBean.Data type as the logins.
     * pwd is written to both passwd and repasswd, so the two always match, and getHttpSing
     * receives pwd twice, followed by APPID and COID.
     */
    public static void UserRegister(final String user, final String pwd, final RequestListener<LoginBean.Data> loginBeanRequestListener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int taskId, Object paramsData) {
                LogU.getInstance("NET").e("onTaskPrepare: " + paramsData);
            }

            @Override
            public Object onTaskRunning(int taskId, Object paramsData) {
                String httpPost = "";
                try {
                    Map<String, Object> params = new HashMap<>();
                    String time = RequestUtils.getTime();
                    params.put("repasswd", pwd);
                    params.put("user_name", user);
                    params.put("passwd", pwd);
                    params.put("time", time);
                    params.put("appid", KyzhSpDatas.APPID);
                    params.put("member_id", KyzhSpDatas.COID);
                    // Argument order is user, pwd, pwd, APPID, COID; time is sent but not part of
                    // the sign.
                    params.put("sign", RequestUtils.getHttpSing(user, pwd, pwd, KyzhSpDatas.APPID, KyzhSpDatas.COID));
                    String aes = RequestUtils.aesEcb(new Gson().toJson(params));
                    Map<String, Object> mp = new HashMap<>();
                    mp.put("value", aes);
                    // Posts the encrypted value to Baseurl + userRegister.
                    httpPost = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.userRegister, mp);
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
                LogU.getInstance("NET").e("onTaskResult: " + resultData);
                try {
                    LoginBean loginBean = new Gson().fromJson(resultData.toString(), LoginBean.class);
                    // The registration reply is read with LoginBean, so its data reaches onSuccess
                    // in the same form as a login result.
                    if (loginBean.getCode() == 1){
                        loginBeanRequestListener.onSuccess(loginBean.getData());
                    }else{
                        loginBeanRequestListener.error(loginBean.getMessage());
                    }
                } catch (Exception e) {
                    loginBeanRequestListener.error("解析异常: " + e.getMessage());
                    LogU.getInstance("NET").e("解析异常: " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int taskId) {

            }
        });
        baseTask.execute();
    }

    /**
     * Asks the server to create a user for KyzhSpDatas.COID. Unlike the other calls here, nothing
     * is encrypted or signed: the params map itself, holding only member_id, is posted. The reply
     * is parsed as Code, and its data string goes to onSuccess when the code is 1.
     */
    public static void createUser(final RequestListener<String> listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int taskId, Object paramsData) {
                LogU.getInstance("NET").e("onTaskPrepare: " + paramsData);
            }

            @Override
            public Object onTaskRunning(int taskId, Object paramsData) {
                // Starts empty, so a failed post below makes the method return the empty string.
                String httpPost = "";
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("member_id", KyzhSpDatas.COID);
                    httpPost = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.createUser, params);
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
                LogU.getInstance("NET").e("onTaskResult: " + resultData);
                try {
                    // Code carries the code, the message and a data value that is passed on as a
                    // String without further parsing.
                    Code code = new Gson().fromJson(resultData.toString(), Code.class);
                    if (code.getCode()==1){
                        listener.onSuccess(code.getData());
                    }else{
                        listener.error(code.getMessage());
                    }
                } catch (Exception e) {
                    // Parse failures reach the caller through error, never through onSuccess.
                    listener.error("解析异常: " + e.getMessage());
                    LogU.getInstance("NET").e("解析异常: " + e.getMessage());
                }
            }

            // Does nothing on cancel; no listener method is called from here.
            @Override
            public void onTaskCancelled(int taskId) {

            }
        });
        baseTask.execute();
    }
}
