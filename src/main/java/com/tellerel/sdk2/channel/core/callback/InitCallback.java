package com.tellerel.sdk2.channel.core.callback;

/**
 * 初始化回调接口
 */
public interface InitCallback {
    /**
     * 初始化成功
     * 
     * @param channelName 渠道名称
     * @param message 初始化成功信息
     */
    void onSuccess(String channelName, String message);

    /**
     * 初始化失败
     * 
     * @param channelName 渠道名称
     * @param errorCode 错误码
     * @param message 错误信息
     */
    void onFailure(String channelName, int errorCode, String message);

    /**
     * 初始化进度回调
     * 
     * @param channelName 渠道名称
     * @param progress 进度百分比
     * @param message 进度信息
     */
    void onProgress(String channelName, int progress, String message);
}
