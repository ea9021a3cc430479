/*
 * Runs one unit of work on a new thread and hands its result back to the main looper through
 * TaskListener. BaseTask itself calls only onTaskPrepare, onTaskRunning and onTaskResult; it never
 * calls onTaskProgress or onTaskCancelled.
 */
package com.tellerel.sdk2.net;

import android.os.Handler;
import android.os.Looper;

/**
 * 异步任务：onTaskPrepare 在调用线程，onTaskRunning 在后台线程，onTaskResult 回到主线程
 */
public class BaseTask {
    private final int taskId = 0;          // 未使用，仅供日志
    private final Object paramsData = null; // 未使用，仅供日志
    private TaskListener listener;

    public BaseTask() {
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * setListener must come first, because onTaskPrepare is called at once on the calling thread
     * and would fail on a null listener.
     */
    public void execute() {
        listener.onTaskPrepare(taskId, paramsData);
        // Bound to the main looper, so the result reaches the UI thread no matter which thread
        // called execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here is not caught, so the thread ends and onTaskResult is
                // never posted.
                final Object result = listener.onTaskRunning(taskId, paramsData);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTaskResult(taskId, result);
                    }
                });
            }
        }).start();
    }

    public interface TaskListener {
        void onTaskPrepare(int taskId, Object paramsData);

        Object onTaskRunning(int taskId, Object paramsData);

        void onTaskProgress(int taskId, Object... values);

        void onTaskResult(int taskId, Object resultData);

        void onTaskCancelled(int taskId);
    }
}
