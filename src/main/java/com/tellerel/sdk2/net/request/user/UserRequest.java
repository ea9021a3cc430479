/*
 * Sends the SDK's user-account requests: ID-card details, the small list, SMS codes, token
 * refresh, floating-ball info, adding a name, phone binding, password reset, role reporting and
 * notices. Each public static method builds a fresh BaseTask and gives it an anonymous
 * TaskListener. In onTaskRunning it builds a form map, posts it with
 * HttpUtilsHttpURLConnection.HttpPost to HttpUrl.Baseurl plus one endpoint, and returns the reply
 * string. onTaskResult parses the result it is handed with Gson and reports to the caller's
 * listener. The only shared state is read from KyzhSpDatas (token, member id, app id, login key,
 * selected account), plus KyzhLib.logoutListener.
 */
package com.tellerel.sdk2.net.request.user;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.beans.SmallBean;
import com.tellerel.sdk2.beans.UserBallBean;
import com.tellerel.sdk2.beans.VerifyInfoBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.NoticeListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.BaseTask;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.net.HttpUtilsHttpURLConnection;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

/**
 * Holds no fields and no state between calls, so concurrent calls do not share anything here. Each
 * method creates its own BaseTask and its own Gson instances. Results reach the caller only
 * through the listener passed in, never through a return value.
 */
public class UserRequest {


    /**
     * Sends a name and ID-card number for the current session. A reply code of 1 gives the
     * server's message to onSuccess. Every other code, including 100, goes to error, because this
     * method has no logout branch.
     */
    public static void setIdCard(final String username, final String idcard, final RequestListener<String> listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int requestCode, Object param) {
                LogU.getInstance("NET").e("onTaskPrepare: setIdCard" + param);
            }

            @Override
            public Object onTaskRunning(int requestCode, Object param) {
                // Starting from an empty string means a failed post still returns a string. Gson
                // parses empty input to null, so the later getCode call throws, and the caller
                // receives error rather than no callback at all.
                String response = "";
                try {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("name", username);
                    data.put("idcard", idcard);
                    // The name and ID number travel only inside this value string. The JSON built
                    // from the map is passed through RequestUtils.aesEcb, so neither field appears
                    // as a plain form parameter.
                    String value = RequestUtils.aesEcb(new Gson().toJson(data));
                    HashMap<String, String> map = new HashMap<>();
                    // KYZHTOKEN and COID are read when the task runs, not when setIdCard is
                    // called. If they are still unset at that moment, whatever they hold is what
                    // gets posted.
                    map.put("token", KyzhSpDatas.KYZHTOKEN);
                    map.put("value", value);
                    map.put("member_id", KyzhSpDatas.COID);
                    response = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.idcard, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;

            }

            @Override
            public void onTaskProgress(int requestCode, Object... params) {
                LogU.getInstance("NET").e("onTaskProgress: setIdCard" + params);
            }

            @Override
            public void onTaskResult(int requestCode, Object result) {
                LogU.getInstance("NET").e("onTaskResult: setIdCard" + result);
                try {
                    Code code = new Gson().fromJson(result.toString(), Code.class);
                    // Success is tested only against code 1. On success the listener gets
                    // getMessage, not getData.
                    if (code.getCode() == 1) {
                        listener.onSuccess(code.getMessage());
                    } else {
                        listener.error(code.getMessage());
                    }
                } catch (Exception e) {
                    // Unlike the other methods, the raw exception message is passed on without the
                    // parse-error prefix. A caller matching on error text should expect both
                    // forms.
                    listener.error(e.getMessage());
                    LogU.getInstance("NET").e("解析异常:setIdCard " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int requestCode) {

            }
        });
        // The listener is attached before execute, so the callbacks are in place when the task
        // starts. Each call to setIdCard starts exactly one task.
        baseTask.execute();

    }

    /**
     * Fetches the small list for the logged-in session and hands the parsed SmallBean.Data to the
     * listener. This is the first method with the code-100 logout branch that most of the later
     * methods repeat.
     */
    public static void getSmallList(final RequestListener<SmallBean.Data> listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int requestCode, Object param) {
                LogU.getInstance("NET").e("onTaskPrepare: getSmallList" + param);
            }

            @Override
            public Object onTaskRunning(int requestCode, Object param) {
                String response = "";
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("token", KyzhSpDatas.KYZHTOKEN);
                    map.put("member_id", KyzhSpDatas.COID);
                    // This post carries no encrypted value field. Only the token and member id
                    // identify the request.
                    response = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.smallList, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;

            }

            @Override
            public void onTaskProgress(int requestCode, Object... params) {
                LogU.getInstance("NET").e("onTaskProgress: getSmallList" + params);
            }

            @Override
            public void onTaskResult(int requestCode, Object result) {
                LogU.getInstance("NET").e("onTaskResult: " + result);
                try {
                    // Parsing straight into SmallBean, rather than the generic Code bean, lets the
                    // success branch pass the typed data without a second Gson step.
                    SmallBean smallBean = new Gson().fromJson(result.toString(), SmallBean.class);
                    if (smallBean.getCode() == 1) {
                        listener.onSuccess(smallBean.getData());
                    } else if (smallBean.getCode() == 100) {
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            // System.exit(0) comes after cleanData, so the stored data is cleared
                            // before the process ends. Code placed after this line in the branch
                            // would never run.
                            System.exit(0);
                        }
                    } else {
                        listener.error(smallBean.getMessage());
                    }
                } catch (Exception e) {
                    // Parse failures, including the null produced by an empty reply, reach the
                    // caller prefixed with the parse-error text.
                    listener.error("解析异常: " + e.getMessage());
                    LogU.getInstance("NET").e("解析异常:getSmallList " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int requestCode) {

            }
        });
        baseTask.execute();

    }

    /**
     * Requests an SMS for a phone number and a type. No token is sent, so this can run before any
     * login. The authentication is a signature built from the fields plus a fixed key string.
     */
    public static void sendMsg(final String phone, final String type, final RequestListener<String> listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int requestCode, Object param) {
                LogU.getInstance("NET").e("onTaskPrepare: " + param);
            }

            @Override
            public Object onTaskRunning(int requestCode, Object param) {
                String response = "";
                try {
                    HashMap<String, String> map = new HashMap<>();
                    // The time is fetched once and reused in both the form and the signature, so
                    // the two always match. Calling getTime twice could produce different values
                    // and a signature the server rejects.
                    String time = RequestUtils.getTime();
                    map.put("phone", phone);
                    map.put("time", time);
                    map.put("type", type);
                    // The signature is MD5 of phone, type and time joined with no separators, then
                    // the fixed key string. For example, phone "100", type "2" and time "1700"
                    // hash "10021700" followed by the key. The server must join them in the same
                    // order.
                    map.put("sign", RequestUtils.md5(phone + type + time + "YOUR_SIGN_KEY"));
                    map.put("member_id", KyzhSpDatas.COID);
                    response = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.sendMsg, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;

            }

            @Override
            public void onTaskProgress(int requestCode, Object... params) {
                LogU.getInstance("NET").e("onTaskProgress: sendMsg" + params);
            }

            @Override
            public void onTaskResult(int requestCode, Object result) {
                LogU.getInstance("NET").e("onTaskResult: " + result);
                try {
                    Code code = new Gson().fromJson(result.toString(), Code.class);
                    if (code.getCode() == 1) {
                        // For this endpoint a success delivers getData, not getMessage, so the
                        // listener receives whatever data string the server returns.
                        listener.onSuccess(code.getData());

                    } else if (code.getCode() == 100) {
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    } else {
                        listener.error(code.getMessage());
                    }
                } catch (Exception e) {
                    listener.error("解析异常: " + e.getMessage());
                    LogU.getInstance("NET").e("解析异常: sendMsg" + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int requestCode) {

            }
        });
        baseTask.execute();
    }

    /**
     * refresh token
     */
    public static void refreshToken(final String token, final RequestListener<LoginBean.Data> loginBeanRequestListener) {
        // The token comes from the caller rather than KyzhSpDatas.KYZHTOKEN, so a stored token can
        // be refreshed without first copying it into shared state.
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int requestCode, Object param) {
                LogU.getInstance("NET").e("onTaskPrepare: " + param);
            }

            @Override
            public Object onTaskRunning(int requestCode, Object param) {
                String response = "";
                try {
                    HashMap<String, String> map = new HashMap<>();
                    // Only the given token and the member id are posted. The body is not passed
                    // through aesEcb.
                    map.put("token", token);
                    map.put("member_id", KyzhSpDatas.COID);
                    response = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.refresh, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public void onTaskProgress(int requestCode, Object... params) {
                LogU.getInstance("NET").e("onTaskProgress: refreshToken" + params);
            }

            @Override
            public void onTaskResult(int requestCode, Object result) {
                // No result is logged here. The reply is parsed into LoginBean so that a success
                // returns the typed LoginBean.Data.
                try {

                    LoginBean code = new Gson().fromJson(result.toString(), LoginBean.class);

                    // There is no code-100 branch. A failed refresh, whatever its code, reaches
                    // the listener's error and never triggers logout or process exit.
                    if (code.getCode() == 1) {
                        loginBeanRequestListener.onSuccess(code.getData());
                    } else {
                        loginBeanRequestListener.error(code.getMessage());
                    }


                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常:refreshToken " + e.getMessage());
                    loginBeanRequestListener.error("解析异常:refreshToken " + e.getMessage());

                }
            }

            @Override
            public void onTaskCancelled(int requestCode) {

            }
        });
        baseTask.execute();

    }

    /**
     * Fetches the user's floating-ball info using the caller's token. The reply's data field is a
     * string that must be decoded before it becomes a UserBallBean.
     */
    public static void floatInfo(final String token, final RequestListener<UserBallBean> listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int requestCode, Object param) {
                LogU.getInstance("NET").e("onTaskPrepare:floatInfo " + param);
            }

            @Override
            public Object onTaskRunning(int requestCode, Object param) {
                String response = "";
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("token", token);
                    map.put("member_id", KyzhSpDatas.COID);
                    response = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.userBall, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public void onTaskProgress(int requestCode, Object... params) {
                LogU.getInstance("NET").e("onTaskProgress:floatInfo " + params);
            }

            @Override
            public void onTaskResult(int requestCode, Object result) {
                try {
                    // Gson first reads only the outer envelope. The inner data stays an opaque
                    // string until code 1 is confirmed.
                    Code code = new Gson().fromJson(result.toString(), Code.class);
                    if (code.getCode() == 1) {
                        // The data string is passed through RequestUtils.aesEcbDecode, and the
                        // resulting text is parsed a second time into UserBallBean. If decoding or
                        // the second parse throws, the catch below reports it as an error.
                        String decode = RequestUtils.aesEcbDecode(code.getData());
                        // This log line holds the decoded payload, which is what to compare
                        // against the UserBallBean fields when the mapping fails.
                        LogU.getInstance("NET").e("floatInfo: " + decode);
                        UserBallBean data = new Gson().fromJson(decode, UserBallBean.class);
                        listener.onSuccess(data);
                    } else if (code.getCode() == 100) {
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    } else {
                        listener.error(code.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常:floatInfo " + e.getMessage());
                    listener.error("解析异常:floatInfo " + e.getMessage());
                }

            }

            @Override
            public void onTaskCancelled(int requestCode) {

            }
        });
        baseTask.execute();
    }


    /**
     * Sends one name under the key user_name, inside the encrypted value. A success returns the
     * server's message.
     */
    public static void addNum(final String xiaohao, final RequestListener<String> listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int requestCode, Object param) {
                LogU.getInstance("NET").e("onTaskPrepare:addNum " + param);
            }

            @Override
            public Object onTaskRunning(int requestCode, Object param) {
                String response = "";
                try {
                    HashMap<String, String> map = new HashMap<>();
                    HashMap<String, String> data = new HashMap<>();
                    data.put("user_name", xiaohao);
                    // The value string carries only the user_name entry. The token and member id
                    // stay as plain form fields next to it.
                    map.put("value", RequestUtils.aesEcb(new Gson().toJson(data)));
                    map.put("member_id", KyzhSpDatas.COID);
                    map.put("token", KyzhSpDatas.KYZHTOKEN);

                    response = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.addNum, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public void onTaskProgress(int requestCode, Object... params) {
                LogU.getInstance("NET").e("onTaskProgress:addNum " + params);
            }

            @Override
            public void onTaskResult(int requestCode, Object result) {
                LogU.getInstance("NET").e("onTaskResult:addNum " + result);
                try {
                    Code code = new Gson().fromJson(result.toString(), Code.class);
                    if (code.getCode() == 1) {
                        // Code 1 passes getMessage to onSuccess. Callers get a text message, not a
                        // structured result.
                        listener.onSuccess(code.getMessage());
                    } else if (code.getCode() == 100) {
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    } else {
                        listener.error(code.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常:addNum " + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
                }

            }

            @Override
            public void onTaskCancelled(int requestCode) {

            }
        });
        baseTask.execute();
    }


    /**
     * Reads the ID-card details on record for the session. It parses straight into VerifyInfoBean
     * so that onSuccess receives VerifyInfoBean.Data.
     */
    public static void IdCardInfo(final RequestListener<VerifyInfoBean.Data> listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int requestCode, Object param) {
                LogU.getInstance("NET").e("onTaskPrepare:IdCardInfo " + param);
            }

            @Override
            public Object onTaskRunning(int requestCode, Object param) {
                String response = "";
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("token", KyzhSpDatas.KYZHTOKEN);
                    map.put("member_id", KyzhSpDatas.COID);

                    // Like getSmallList, this post sends only the session token and member id,
                    // with no encrypted value.
                    response = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.idCardInfo, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public void onTaskProgress(int requestCode, Object... params) {
                LogU.getInstance("NET").e("onTaskProgress: " + params);
            }

            @Override
            public void onTaskResult(int requestCode, Object result) {
                LogU.getInstance("NET").e("onTaskResult:IdCardInfo " + result);

                try {
                    VerifyInfoBean verifyInfoBean = new Gson().fromJson(result.toString(), VerifyInfoBean.class);
                    // A code of 1 delivers getData. The data may still be null if the server omits
                    // it, and that null is passed through unchanged.
                    if (verifyInfoBean.getCode() == 1) {
                        listener.onSuccess(verifyInfoBean.getData());
                    } else if (verifyInfoBean.getCode() == 100) {
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    } else {
                        listener.error(verifyInfoBean.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常:IdCardInfo " + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int requestCode) {

            }
        });
        baseTask.execute();
    }


    /**
     * Updates the name and ID number. The password is sent as well, so the server can check the
     * account owner before changing the record.
     */
    public static void editIdCard(final String name, final String idcard, final String psw, final RequestListener<String> listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int requestCode, Object param) {
                LogU.getInstance("NET").e("onTaskPrepare:editIdCard " + param);
            }

            @Override
            public Object onTaskRunning(int requestCode, Object param) {
                String response = "";
                try {
                    HashMap<String, String> map = new HashMap<>();
                    HashMap<String, String> data = new HashMap<>();
                    data.put("name", name);
                    data.put("idcard", idcard);
                    data.put("passwd", psw);
                    // Name, ID number and password are serialized together and passed through
                    // aesEcb. None of them is sent as a separate plain form field.
                    map.put("value", RequestUtils.aesEcb(new Gson().toJson(data)));
                    map.put("member_id", KyzhSpDatas.COID);
                    map.put("token", KyzhSpDatas.KYZHTOKEN);

                    response = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.editIdCard, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public void onTaskProgress(int requestCode, Object... params) {
                LogU.getInstance("NET").e("onTaskProgress:editIdCard " + params);
            }

            @Override
            public void onTaskResult(int requestCode, Object result) {
                LogU.getInstance("NET").e("onTaskResult: " + result);

                try {
                    Code code = new Gson().fromJson(result.toString(), Code.class);
                    if (code.getCode() == 1) {
                        listener.onSuccess(code.getMessage());
                    } else if (code.getCode() == 100) {
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    } else {
                        listener.error(code.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常:editIdCard " + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int requestCode) {

            }
        });
        baseTask.execute();
    }


    /**
     * Moves the account to a new phone number. It sends the old phone, the new phone, the SMS code
     * and the session id that the code was issued under, all inside one encrypted value.
     */
    public static void bindPhone(final String oldPhone, final String phone, final String code, final String sessionid, final RequestListener<String> listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int requestCode, Object param) {
                LogU.getInstance("NET").e("onTaskPrepare:bindPhone " + param);
            }

            @Override
            public Object onTaskRunning(int requestCode, Object param) {
                String response = "";
                try {
                    HashMap<String, String> map = new HashMap<>();
                    HashMap<String, String> data = new HashMap<>();
                    data.put("phone", phone);
                    data.put("code", code);
                    data.put("old_phone", oldPhone);
                    // Sessionid is sent alongside the code, so the server can match the code to
                    // the SMS request it came from.
                    data.put("sessionid", sessionid);
                    map.put("value", RequestUtils.aesEcb(new Gson().toJson(data)));
                    map.put("member_id", KyzhSpDatas.COID);
                    map.put("token", KyzhSpDatas.KYZHTOKEN);

                    response = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.bindPhone, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public void onTaskProgress(int requestCode, Object... params) {
                LogU.getInstance("NET").e("onTaskProgress:bindPhone " + params);
            }

            @Override
            public void onTaskResult(int requestCode, Object result) {
                LogU.getInstance("NET").e("onTaskResult:bindPhone " + result);

                try {
                    // The reply is named code1 so it stays separate from the captured code
                    // parameter, which holds the SMS code.
                    Code code1 = new Gson().fromJson(result.toString(), Code.class);
                    if (code1.getCode() == 1) {
                        listener.onSuccess(code1.getMessage());
                    } else if (code1.getCode() == 100) {
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    } else {
                        listener.error(code1.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常:bindPhone " + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int requestCode) {

            }
        });
        baseTask.execute();
    }


    /**
     * Sends phone, SMS code and session id to the HttpUrl.removePhone endpoint. Only code 1 counts
     * as success.
     */
    public static void signPhone(final String phone, final String code, final String sessionid, final RequestListener<String> listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int requestCode, Object param) {
                LogU.getInstance("NET").e("onTaskPrepare:signPhone " + param);
            }

            @Override
            public Object onTaskRunning(int requestCode, Object param) {
                String response = "";
                try {
                    HashMap<String, String> map = new HashMap<>();
                    HashMap<String, String> data = new HashMap<>();
                    data.put("phone", phone);
                    data.put("code", code);
                    data.put("sessionid", sessionid);
                    map.put("value", RequestUtils.aesEcb(new Gson().toJson(data)));
                    map.put("member_id", KyzhSpDatas.COID);
                    map.put("token", KyzhSpDatas.KYZHTOKEN);

                    // The endpoint is HttpUrl.removePhone even though the method is signPhone.
                    // Match the server route by this field, not by the method name.
                    response = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.removePhone, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public void onTaskProgress(int requestCode, Object... params) {
                LogU.getInstance("NET").e("onTaskProgress:signPhone " + params);
            }

            @Override
            public void onTaskResult(int requestCode, Object result) {
                LogU.getInstance("NET").e("onTaskResult: " + result);

                try {
                    Code code1 = new Gson().fromJson(result.toString(), Code.class);
                    // A success returns the server's message. Code 100 goes to logout handling,
                    // and any other code goes to error with the server's message.
                    if (code1.getCode() == 1) {
                        listener.onSuccess(code1.getMessage());
                    } else if (code1.getCode() == 100) {
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    } else {
                        listener.error(code1.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常:signPhone " + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int requestCode) {

            }
        });
        baseTask.execute();
    }


    /**
     * Resets the password for a phone number, using an SMS code and its session id. Time and
     * signature travel inside the encrypted payload, not as plain form fields as in sendMsg.
     */
    public static void changePsw(final String phone, final String code, final String sessionid, final String psw, final RequestListener<String> listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int requestCode, Object param) {
                LogU.getInstance("NET").e("onTaskPrepare: changePsw" + param);
            }

            @Override
            public Object onTaskRunning(int requestCode, Object param) {
                String response = "";
                try {
                    HashMap<String, String> map = new HashMap<>();
                    String time = RequestUtils.getTime();
                    HashMap<String, String> data = new HashMap<>();
                    data.put("phone", phone);
                    data.put("code", code);
                    data.put("sessionid", sessionid);
                    data.put("passwd", psw);
                    data.put("time", time);
                    // The signing order here is phone, password, session id, code, time, then the
                    // key. For example, phone "100", password "p", session "s", code "9" and time
                    // "1700" hash "100ps91700" followed by the key.
                    data.put("sign", RequestUtils.md5(phone + psw + sessionid + code + time + "YOUR_SIGN_KEY"));
                    map.put("value", RequestUtils.aesEcb(new Gson().toJson(data)));
                    map.put("member_id", KyzhSpDatas.COID);
                    map.put("token", KyzhSpDatas.KYZHTOKEN);
                    response = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.Retrieve, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public void onTaskProgress(int requestCode, Object... params) {
                LogU.getInstance("NET").e("onTaskProgress:changePsw " + params);
            }

            @Override
            public void onTaskResult(int requestCode, Object result) {
                // No reply is logged before parsing. A failure shows up only through the catch log
                // and the listener's error.
                try {
                    Code code1 = new Gson().fromJson(result.toString(), Code.class);
                    if (code1.getCode() == 1) {
                        listener.onSuccess(code1.getMessage());
                    } else if (code1.getCode() == 100) {
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    } else {
                        listener.error(code1.getMessage());
                    }

                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常:changePsw " + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());

                }
            }

            @Override
            public void onTaskCancelled(int requestCode) {

            }
        });
        baseTask.execute();
    }


    /**
     * Reports a game role's name, id, level, power and server to the backend. It relies on
     * KyzhSpDatas.selectItem, the selected account, being set.
     */
    public static void pushRoleInfo(final String roleName, final String charId, final String level
            , final String power, final String serverId, final String serverName,
                                    final RequestListener<String> listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int requestCode, Object param) {
                LogU.getInstance("NET").e("onTaskPrepare: pushRoleInfo" + param);
            }

            @Override
            public Object onTaskRunning(int requestCode, Object param) {
                String response = "";
                try {
                    HashMap<String, String> map = new HashMap<>();
                    HashMap<String, String> data = new HashMap<>();
                    // APPID is placed inside the encrypted payload, not as a form field, so the
                    // server learns the app only after it decodes the value.
                    data.put("appid", KyzhSpDatas.APPID);
                    data.put("role_name", roleName);
                    data.put("charid", charId);
                    data.put("level", level);
                    data.put("power", power);
                    data.put("serverid", serverId);
                    data.put("servername", serverName);
                    // The signature is MD5 of the selected account's uid, charId, level and power,
                    // followed by LOGINKEY. For example, uid "7", charId "3", level "10" and power
                    // "50" hash "731050" and then the key. roleName and the server fields are not
                    // signed.
                    data.put("sign", RequestUtils.md5(KyzhSpDatas.selectItem.getUid() + charId + level + power + KyzhSpDatas.LOGINKEY));
                    map.put("value", RequestUtils.aesEcb(new Gson().toJson(data)));
                    map.put("member_id", KyzhSpDatas.COID);
                    // The token comes from selectItem, not KYZHTOKEN. If selectItem is null, the
                    // exception is caught above, the empty response is returned, and the listener
                    // gets a parse error.
                    map.put("token", KyzhSpDatas.selectItem.getToken());
                    response = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.role, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public void onTaskProgress(int requestCode, Object... params) {
                LogU.getInstance("NET").e("onTaskProgress:pushRoleInfo " + params);
            }

            @Override
            public void onTaskResult(int requestCode, Object result) {
                LogU.getInstance("NET").e("onTaskResult: " + result);

                try {
                    Code code = new Gson().fromJson(result.toString(), Code.class);
                    if (code.getCode() == 1) {
                        listener.onSuccess(code.getMessage());
                    } else if (code.getCode() == 100) {
                        if (KyzhLib.logoutListener != null) {
                            KyzhLib.logoutListener.success();
                        } else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    } else {
                        listener.error(code.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常: pushRoleInfo" + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int requestCode) {

            }
        });
        baseTask.execute();
    }


    /**
     * Asks the server for notice state for the selected account. The NoticeListener gets a bare
     * success() with no payload, or error with a message.
     */
    public static void noticeID(final NoticeListener listener) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int requestCode, Object param) {
                LogU.getInstance("NET").e("onTaskPrepare: pushRoleInfo" + param);
            }

            @Override
            public Object onTaskRunning(int requestCode, Object param) {
                String response = "";
                try {
                    HashMap<String, String> map = new HashMap<>();
                    // The uid is posted as a plain form field next to the token, with no aesEcb
                    // value. Like pushRoleInfo, this requires selectItem to be set.
                    map.put("uid", KyzhSpDatas.selectItem.getUid());
                    map.put("member_id", KyzhSpDatas.COID);
                    map.put("token", KyzhSpDatas.selectItem.getToken());
                    response = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.notice, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public void onTaskProgress(int requestCode, Object... params) {
                LogU.getInstance("NET").e("onTaskProgress:pushRoleInfo " + params);
            }

            @Override
            public void onTaskResult(int requestCode, Object result) {
                LogU.getInstance("NET").e("onTaskResult: " + result);

                try {
                    Code code = new Gson().fromJson(result.toString(), Code.class);
                    // Only code 1 counts as success. Code 100 has no logout branch here and
                    // reaches error like any other failure code.
                    if (code.getCode() == 1) {
                        listener.success();
                    } else {
                        listener.error(code.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常: pushRoleInfo" + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int requestCode) {

            }
        });
        baseTask.execute();
    }


}
