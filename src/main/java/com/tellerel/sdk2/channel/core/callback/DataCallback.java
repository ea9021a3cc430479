package com.tellerel.sdk2.channel.core.callback;

/**
 * 数据回调接口
 */
public interface DataCallback {
    /**
     * 成功
     * 
     * @param channelName 渠道名称
     * @param message 成功信息
     */
    void onSuccess(String channelName, String message);

    /**
     * 失败
     * 
     * @param channelName 渠道名称
     * @param errorCode 错误码
     * @param message 错误信息
     */
    void onFailure(String channelName, int errorCode, String message);

    /**
     * 进度回调
     * 
     * @param channelName 渠道名称
     * @param progress 进度百分比
     */
    void onProgress(String channelName, int progress);
}
