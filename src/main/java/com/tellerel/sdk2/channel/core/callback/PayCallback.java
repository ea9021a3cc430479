package com.tellerel.sdk2.channel.core.callback;

/**
 * 支付回调接口
 */
public interface PayCallback {
    /**
     * 支付成功
     * 
     * @param orderId 订单号
     * @param transactionId 交易号
     * @param amount 支付金额
     * @param currency 货币类型
     */
    void onPaySuccess(String orderId, String transactionId, double amount, String currency);

    /**
     * 支付失败
     * 
     * @param orderId 订单号
     * @param errorCode 错误码
     * @param message 错误信息
     */
    void onPayFailure(String orderId, int errorCode, String message);

    /**
     * 支付取消
     * 
     * @param orderId 订单号
     */
    void onPayCancel(String orderId);

    /**
     * 支付进度回调
     * 
     * @param orderId 订单号
     * @param progress 进度信息
     */
    void onPayProgress(String orderId, String progress);
}
