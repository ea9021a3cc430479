/*
 * Sends one POST of a parameter map to a full URL and turns the text answer into a typed body
 * through Gson. BaseTask runs the request off the main thread and delivers the result back on it.
 */
package com.tellerel.sdk2.http;

import com.google.gson.Gson;
import com.tellerel.sdk2.net.BaseTask;
import com.tellerel.sdk2.net.HttpUtilsHttpURLConnection;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * One POST whose answer is parsed as type.
 */
public class ApiCall<T> {
    private final String url;
    private final Map<String, Object> params;
    /**
     * Target type for Gson, so a generic body such as a list needs a TypeToken type rather than a
     * raw class.
     */
    private final Type type;

    public ApiCall(String url, Map<String, Object> params, Type type) {
        this.url = url;
        this.params = params;
        this.type = type;
    }

    /**
     * Posts on a worker thread; the callback runs on the main thread. An answer that is not JSON
     * goes to onFailure.
     */
    public void enqueue(final ApiCallback<T> callback) {
        BaseTask baseTask = new BaseTask();
        baseTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onTaskPrepare(int taskId, Object paramsData) {
            }

            @Override
            public Object onTaskRunning(int taskId, Object paramsData) {
                return HttpUtilsHttpURLConnection.HttpPost(url, params);
            }

            @Override
            public void onTaskProgress(int taskId, Object... values) {
            }

            @Override
            public void onTaskResult(int taskId, Object resultData) {
                T body;
                try {
                    // A null result throws on toString, and text Gson cannot map throws too; both
                    // are caught and sent to onFailure, while empty text parses to a null body.
                    body = new Gson().fromJson(resultData.toString(), type);
                } catch (Exception e) {
                    callback.onFailure(ApiCall.this, e);
                    return;
                }
                // Called outside the try, so an exception thrown inside onResponse does not become
                // an onFailure call.
                callback.onResponse(ApiCall.this, new ApiResponse<T>(body));
            }

            @Override
            public void onTaskCancelled(int taskId) {
            }
        });
        baseTask.execute();
    }
}
