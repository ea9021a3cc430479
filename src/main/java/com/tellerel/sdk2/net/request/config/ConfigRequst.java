/*
 * Points the SDK at its server and fetches the remote configuration. When usekehu is true, getUrl
 * sets HttpUrl.Baseurl and KyzhSpDatas.PACKGAE_NAME and then reports true to its listener.
 * GetConfig posts the config action to Baseurl through a BaseTask and hands the parsed Config data
 * or an error message to its listener. Because GetConfig reads Baseurl when its task runs, it uses
 * the value getUrl last set, or HttpUrl's initial value if getUrl has not run.
 */
package com.tellerel.sdk2.net.request.config;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Config;
import com.tellerel.sdk2.listener.BooleanListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.BaseTask;
import com.tellerel.sdk2.net.HttpUrl;
import com.tellerel.sdk2.net.HttpUtilsHttpURLConnection;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

public class ConfigRequst {
    /**
     * When false, getUrl does nothing and never calls its listener.
     */
    public static boolean usekehu = true;

    public static void getUrl(final BooleanListener listener) {
        if (usekehu) {
            // This value has no trailing slash, unlike the initial value in HttpUrl. The system
            // property kyzh.baseurl points it elsewhere (a local stand-in).
            HttpUrl.Baseurl = System.getProperty("kyzh.baseurl", "https://api.sdkhost.example");
            KyzhSpDatas.PACKGAE_NAME = "example.sdkapp.combo";
            listener.result(true);
        }
    }

    public static void GetConfig(final RequestListener<Config.Data> listener) {

        final BaseTask task = new BaseTask();
        task.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int taskId, Object paramsData) {
                LogU.getInstance("NET").e("onTaskPrepare:GetConfig " + paramsData);
            }

            @Override
            public Object onTaskRunning(int taskId, Object paramsData) {
                // Stays empty if anything in the try throws, and onTaskResult then reports it as
                // an error.
                String data = "";
                try {
                    HashMap<String, Object> keyValues = new HashMap<>();
                    keyValues.put("ct", "sdk2023");
                    keyValues.put("ac", "config");
                    // ct and ac go as form fields, not as a query string appended to Baseurl. A
                    // null COID or APPID makes MapToGetStr throw, and HttpPost then returns the
                    // exception's text.
                    keyValues.put("member_id", KyzhSpDatas.COID);
                    keyValues.put("appid", KyzhSpDatas.APPID);
                    data = HttpUtilsHttpURLConnection.HttpPost(HttpUrl.Baseurl, keyValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onTaskProgress(int taskId, Object... values) {
                LogU.getInstance("NET").e("onTaskProgress: " + values);
            }

            @Override
            public void onTaskResult(int taskId, Object resultData) {
                LogU.getInstance("NET").e("onTaskResult:GetConfig " + resultData);
                try {

                    Gson gson = new Gson();
                    // An empty string makes fromJson return null, and non-JSON text such as
                    // HttpPost's exception text makes it throw. Both cases land in the catch
                    // below, so the listener gets error rather than onSuccess.
                    Config config = gson.fromJson(resultData.toString(), Config.class);

                    // Only code 1 counts as success; any other code passes the server's message to
                    // error.
                    if (config.getCode() == 1) {
                        //成功
                        listener.onSuccess(config.getData());
                    } else {
                        listener.error(config.getMessage());
                    }
                } catch (Exception e) {
                    listener.error("get config error" + e.getMessage());
                }
            }

            @Override
            public void onTaskCancelled(int taskId) {

            }
        });
        task.execute();


    }


}
