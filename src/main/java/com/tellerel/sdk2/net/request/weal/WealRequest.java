/*
 * Fetches a page of notices or one notice's details by posting form parameters to the server, then
 * hands the parsed reply to a RequestListener. Both methods build a BaseTask with an anonymous
 * TaskListener. Its running step posts the page or id along with the app id and token from
 * KyzhSpDatas, read at the time the task runs. Its result step decodes the JSON with Gson. A code
 * of 1 goes to onSuccess, 100 goes to KyzhLib's logout handling, and any other code goes to
 * listener.error with the server message.
 */
package com.tellerel.sdk2.net.request.weal;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.NoticeBean;
import com.tellerel.sdk2.beans.NoticeInfoBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.BaseTask;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.net.HttpUtilsHttpURLConnection;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;
import java.util.Map;

public class WealRequest {

    /**
     * Sends the page number as "p". On code 1 the listener gets the whole NoticeBean, on other
     * codes the server message through error, and on code 100 the listener is not called at all.
     */
    public static void getNotice(final int page, final RequestListener<NoticeBean> listener) {
        BaseTask task = new BaseTask();
        task.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int id, Object params) {
                LogU.getInstance("NET").e("onTaskPrepare: " + params);
            }

            @Override
            public Object onTaskRunning(int id, Object params) {
                // Starts empty so that a failed post still returns a value. Gson turns an empty
                // string into no bean, so the result step then fails inside its try and reports a
                // parse error to the listener.
                String result = "";
                try {
                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("p", page);
                    paramsMap.put("appid", KyzhSpDatas.APPID);
                    paramsMap.put("token", KyzhSpDatas.KYZHTOKEN);
                    String url = HttpUrl.Baseurl + HttpUrl.news;
                    result = HttpUtilsHttpURLConnection.HttpPost(url, paramsMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onTaskProgress(int id, Object... progresses) {
                LogU.getInstance("NET").e("onTaskProgress: " + progresses);
            }

            @Override
            public void onTaskResult(int id, Object resultData) {
                try {
                    NoticeBean bean = new Gson().fromJson(resultData.toString(), NoticeBean.class);
                    if (bean.getCode() == 1) {
                        listener.onSuccess(bean);
                    } else if(bean.getCode()==100){
                        if(KyzhLib.logoutListener!=null){
                            KyzhLib.logoutListener.success();
                        }else{
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    }else{
                        listener.error(bean.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常: " + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int id) {

            }
        });
        task.execute();
    }

    /**
     * Same flow as getNotice, but posts the notice id and, on success, delivers only the data part
     * of NoticeInfoBean.
     */
    public static void getNoticeDetail(final String id, final RequestListener<NoticeInfoBean.Data> listener) {
        BaseTask task = new BaseTask();
        task.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int id, Object params) {
                LogU.getInstance("NET").e("onTaskPrepare: " + params);
            }

            @Override
            public Object onTaskRunning(int taskId, Object params) {
                String result = "";
                try {
                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("id", id);
                    paramsMap.put("appid", KyzhSpDatas.APPID);
                    paramsMap.put("token", KyzhSpDatas.KYZHTOKEN);
                    String url = HttpUrl.Baseurl + HttpUrl.newsInfo;
                    result = HttpUtilsHttpURLConnection.HttpPost(url, paramsMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onTaskProgress(int id, Object... progresses) {
                LogU.getInstance("NET").e("onTaskProgress: " + progresses);
            }

            @Override
            public void onTaskResult(int id, Object resultData) {
                try {
                    NoticeInfoBean bean = new Gson().fromJson(resultData.toString(), NoticeInfoBean.class);
                    if (bean.getCode() == 1) {
                        listener.onSuccess(bean.getData());
                    }  else if(bean.getCode()==100){
                        if(KyzhLib.logoutListener!=null){
                            KyzhLib.logoutListener.success();
                        }else{
                            KyzhLib.cleanData();
                            System.exit(0);
                        }
                    }else{
                        listener.error(bean.getMessage());
                    }
                } catch (Exception e) {
                    LogU.getInstance("NET").e("解析异常: " + e.getMessage());
                    listener.error("解析异常: " + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int id) {

            }
        });
        task.execute();
    }
}
