/*
 * Payment calls for the current account, each run as a BaseTask that posts appid, member_id and a
 * token with HttpUtilsHttpURLConnection.HttpPost and parses the JSON reply into a bean. Replies
 * have three outcomes: code 1 goes to onSuccess, code 100 ends the session, and any other code
 * goes to error with the server message. On code 100 the caller's listener is not called.
 * KyzhLib.logoutListener.success() runs if that listener is set; otherwise KyzhLib.cleanData()
 * runs and System.exit(0) stops the process. Only payCoin encrypts anything, and none of the four
 * calls adds a sign or time.
 */
package com.tellerel.sdk2.net.request.pay;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.beans.PayConfigBean;
import com.tellerel.sdk2.beans.PayRecordBean;
import com.tellerel.sdk2.beans.PayUserInfoBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.BaseTask;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.net.HttpUtilsHttpURLConnection;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付相关网络请求
 */
public class PayRequest {

    /**
     * Fetches one page of payment records, sent under the key p, and hands the whole PayRecordBean
     * to onSuccess rather than only its data. The token comes from KyzhSpDatas.KYZHTOKEN, whereas
     * the other three calls read KyzhSpDatas.selectItem.getToken().
     */
    public static void payRecord(final int page, final RequestListener<PayRecordBean> listener) {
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
                    // The int is boxed and sent unchecked, so zero or negative page numbers go to
                    // the server as given.
                    params.put("p", page);
                    params.put("appid", KyzhSpDatas.APPID);
                    params.put("member_id", KyzhSpDatas.COID);
                    params.put("token", KyzhSpDatas.KYZHTOKEN);
                    httpPost = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.payRecord, params);
                } catch (Exception e) {
                    // A failure leaves httpPost empty, and an empty reply makes Gson return null,
                    // which then ends as a parse error in onTaskResult.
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
                // Unlike the login calls, the reply is not logged before parsing; only parse
                // failures are logged.
                try {
                    PayRecordBean payRecordBean = new Gson().fromJson(resultData.toString(), PayRecordBean.class);
                    if (payRecordBean.getCode() == 1){
                        listener.onSuccess(payRecordBean);
                    }else if (payRecordBean.getCode() == 100){
                        if (KyzhLib.logoutListener != null){
                            KyzhLib.logoutListener.success();
                        }else {
                            KyzhLib.cleanData();
                            // System.exit(0) ends the whole process right after cleanData, so
                            // nothing after this point in the app runs.
                            System.exit(0);
                        }
                    }else{
                        listener.error(payRecordBean.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常: " + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
                }
            }
            @Override
            public void onTaskCancelled(int taskId) {

            }
        });
        baseTask.execute();
    }

    /**
     * Fetches the pay info for the current account. The token is read from KyzhSpDatas.selectItem,
     * so if selectItem is null the getToken call throws inside the try. The post is then skipped,
     * and the empty reply ends as a parse error.
     */
    public static void payUserInfo(final RequestListener<PayUserInfoBean.Data> listener) {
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
                    params.put("appid", KyzhSpDatas.APPID);
                    params.put("member_id", KyzhSpDatas.COID);
                    params.put("token", KyzhSpDatas.selectItem.getToken());
                    httpPost = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.payUserInfo, params);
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
                try {
                    PayUserInfoBean payUserInfoBean = new Gson().fromJson(resultData.toString(), PayUserInfoBean.class);
                    if (payUserInfoBean.getCode() == 1){
                        // Only the Data part of PayUserInfoBean reaches onSuccess; the code and
                        // message stay here.
                        listener.onSuccess(payUserInfoBean.getData());
                    }else if (payUserInfoBean.getCode() == 100){
                        // Session end is handled as in payRecord: a set logoutListener is used in
                        // place of cleanData and exit.
                        if (KyzhLib.logoutListener != null){
                            KyzhLib.logoutListener.success();
                        }else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    }else{
                        listener.error(payUserInfoBean.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常: " + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
                }
            }
            @Override
            public void onTaskCancelled(int taskId) {
            }
        });
        baseTask.execute();
    }

    /**
     * Fetches the payment configuration with the same fields and token source as payUserInfo,
     * posting to Baseurl + payConfig.
     */
    public static void payConfig(final RequestListener<PayConfigBean.Data> listener) {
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
                    params.put("appid", KyzhSpDatas.APPID);
                    params.put("member_id", KyzhSpDatas.COID);
                    params.put("token", KyzhSpDatas.selectItem.getToken());
                    httpPost = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.payConfig, params);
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
                try {
                    PayConfigBean payConfigBean = new Gson().fromJson(resultData.toString(), PayConfigBean.class);
                    if (payConfigBean.getCode() == 1){
                        // getData is null when the reply has no data field, and it is passed on
                        // unchanged.
                        listener.onSuccess(payConfigBean.getData());
                    }else if (payConfigBean.getCode() == 100){
                        if (KyzhLib.logoutListener != null){
                            // On code 100 listener hears nothing; logoutListener alone is told.
                            KyzhLib.logoutListener.success();
                        }else {
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    }else{
                        listener.error(payConfigBean.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常: " + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int taskId) {

            }
        });
        baseTask.execute();
    }

    /**
     * Starts a coin payment. money and type, both strings, are the only encrypted fields: they are
     * serialized to JSON, passed through RequestUtils.aesEcb and sent as value. appid, member_id
     * and token are sent next to value without encryption.
     */
    public static void payCoin(final String money, final String type, final RequestListener<String> listener) {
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
                    Map<String, Object> data = new HashMap<>();
                    data.put("money", money);
                    data.put("type", type);
                    String aes = RequestUtils.aesEcb(new Gson().toJson(data));
                    Map<String, Object> params = new HashMap<>();
                    params.put("appid", KyzhSpDatas.APPID);
                    params.put("member_id", KyzhSpDatas.COID);
                    params.put("value", aes);
                    // If selectItem is null, this throws, the post is skipped, and the caller
                    // receives a parse error rather than a server reply.
                    params.put("token", KyzhSpDatas.selectItem.getToken());
                    httpPost = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl + HttpUrl.payCoin, params);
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
                try {
                    // The reply is read as Code, and its data string is handed to onSuccess as it
                    // is.
                    Code code = new Gson().fromJson(resultData.toString(), Code.class);
                    if (code.getCode() == 1){
                        listener.onSuccess(code.getData());
                    }else if (code.getCode() == 100){
                        if (KyzhLib.logoutListener != null){
                            KyzhLib.logoutListener.success();
                        }else {
                            KyzhLib.cleanData();
                            // The process exits here, so listener is never called on this path.
                            System.exit(0);
                        }
                    }else{
                        listener.error(code.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常: " + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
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
