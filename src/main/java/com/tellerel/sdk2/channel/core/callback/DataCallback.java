package com.tellerel.sdk2.channel.core.callback;

/**
 * 数据回调接口
 */
public interface DataCallback {
    /**
     * 成功
     * 
     * @param eventName 事件名称
     * @param message 成功信息
     */
    void onSuccess(String eventName, String message);

    /**
     * 失败
     * 
     * @param eventName 事件名称
     * @param errorCode 错误码
     * @param message 错误信息
     */
    void onFailure(String eventName, int errorCode, String message);

    /**
     * 进度回调
     * 
     * @param eventName 事件名称
     * @param progress 进度百分比
     */
    void onProgress(String eventName, int progress);
}
