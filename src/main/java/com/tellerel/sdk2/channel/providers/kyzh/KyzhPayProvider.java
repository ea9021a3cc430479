/*
 * Sends payments through KyzhLib.startPay, mapping a PayRequest's fields onto its string arguments
 * and passing the PayListener outcome on to the channel PayCallback. The supported methods are a
 * fixed list of ALIPAY, WECHAT and CHANNEL_PAY built in the constructor; the config extra
 * "supportedPayMethods" is read but leaves that list as it is. Order query and product detail
 * calls only write logs. supplementOrder, consumePurchase and restorePurchases report success at
 * once, with amount 0.0 and currency "CNY".
 */
package com.tellerel.sdk2.channel.providers.kyzh;

import android.app.Activity;
import android.content.Context;

import com.tellerel.sdk2.channel.core.callback.PayCallback;
import com.tellerel.sdk2.channel.core.interfaces.IPayProvider;
import com.tellerel.sdk2.channel.core.model.ChannelConfig;
import com.tellerel.sdk2.channel.core.model.PayMethod;
import com.tellerel.sdk2.channel.core.model.PayRequest;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.PayListener;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.ArrayList;
import java.util.List;

/**
 * Kyzh SDK的支付提供者实现
 */
public class KyzhPayProvider implements IPayProvider {

    private static final String TAG = "KyzhPayProvider";
    private static final LogU logU = LogU.getInstance(TAG);

    private Context context;
    private ChannelConfig config;
    /**
     * Built once in the constructor and returned directly by getSupportedPayMethods, so any change
     * a caller makes to the returned list also changes later isPayMethodAvailable results.
     */
    private List<PayMethod> supportedPayMethods;

    public KyzhPayProvider(Context context, ChannelConfig config) {
        this.context = context;
        this.config = config;
        // Must run after config is assigned, because it reads a config extra.
        initSupportedPayMethods();
    }

    @Override
    public boolean isPaySupported() {
        // Kyzh SDK支持支付功能
        return true;
    }

    @Override
    public void pay(Activity activity, PayRequest payRequest, PayCallback callback) {
        // payRequest is used before the try block, so pay needs a non-null request; a null one
        // throws out of pay instead of reaching the callback.
        logU.d("开始支付，订单ID: " + payRequest.getOrderId() + ", 金额: " + payRequest.getAmount());

        try {
            createPayListener(payRequest, callback);

            // 通过KyzhLib.startPay发起支付
            KyzhLib.startPay(activity,
                payRequest.getOrderId(),
                payRequest.getServerId() != null ? payRequest.getServerId() : "1",
                String.valueOf(payRequest.getAmount()),
                payRequest.getRoleId() != null ? payRequest.getRoleId() : "1",
                payRequest.getProductDescription() != null ? payRequest.getProductDescription() : payRequest.getProductName(),
                new PayListener() {
                    @Override
                    public void success(String orderId) {
                        logU.d("原始支付成功，订单ID: " + orderId);
                        if (callback != null) {
                            // The order id returned by the SDK is used as both the order id and
                            // the transaction id, while amount and currency come from the request.
                            callback.onPaySuccess(orderId, orderId, payRequest.getAmount(), payRequest.getCurrency());
                        }
                    }

                    @Override
                    public void error(String errorMessage) {
                        logU.e("原始支付失败: " + errorMessage);
                        if (callback != null) {
                            // A failure reports the request's own order id with code -1.
                            callback.onPayFailure(payRequest.getOrderId(), -1, errorMessage);
                        }
                    }
                }
            );

        } catch (Exception e) {
            logU.e("支付异常", e);
            if (callback != null) {
                // An exception thrown while starting the payment is reported in the same way,
                // keyed by the request's order id.
                callback.onPayFailure(payRequest.getOrderId(), -1, "支付异常: " + e.getMessage());
            }
        }
    }

    @Override
    public List<PayMethod> getSupportedPayMethods() {
        return supportedPayMethods;
    }

    @Override
    public boolean isPayMethodAvailable(PayMethod payMethod) {
        // A null method is unavailable. Otherwise the first entry with an equal methodId decides
        // through its isSupported(), and an id not in the list gives false.
        if (payMethod == null) {
            return false;
        }

        for (PayMethod supportedMethod : supportedPayMethods) {
            if (supportedMethod.getMethodId().equals(payMethod.getMethodId())) {
                return supportedMethod.isSupported();
            }
        }

        return false;
    }

    @Override
    public void queryOrderStatus(String orderId, PayCallback callback) {
        LogU.getInstance("").d("查询订单状态: " + orderId);

        // 不实际查询订单，只记录日志
        if (callback != null) {
            logU.d("订单查询成功（模拟）: " + orderId);
        }
    }

    @Override
    public void supplementOrder(String orderId, PayCallback callback) {
        LogU.getInstance("").d("补单处理: " + orderId);

        // The transaction id has "supplement_" put in front of the order id; for example, order
        // "A1" gives "supplement_A1".
        if (callback != null) {
            // 模拟补单成功
            callback.onPaySuccess(orderId, "supplement_" + orderId, 0.0, "CNY");
        }
    }

    @Override
    public void consumePurchase(String orderId, PayCallback callback) {
        LogU.getInstance("").d("消费商品: " + orderId);

        // Reports success with the order id as both ids.
        if (callback != null) {
            callback.onPaySuccess(orderId, orderId, 0.0, "CNY");
        }
    }

    @Override
    public void getProductDetails(String productId, PayCallback callback) {
        LogU.getInstance("").d("获取商品详情: " + productId);

        // 不实际查询商品详情，只记录日志
        if (callback != null) {
            logU.d("商品详情查询成功（模拟）: " + productId);
        }
    }

    @Override
    public void restorePurchases(PayCallback callback) {
        LogU.getInstance("").d("恢复购买");

        // Uses fixed ids rather than real purchase records.
        if (callback != null) {
            callback.onPaySuccess("restore", "restore_transaction", 0.0, "CNY");
        }
    }

    /**
     * 初始化支持的支付方式
     */
    private void initSupportedPayMethods() {
        // Each call starts a new list, so the three methods appear exactly once, in this order.
        supportedPayMethods = new ArrayList<>();

        supportedPayMethods.add(PayMethod.ALIPAY);
        supportedPayMethods.add(PayMethod.WECHAT);
        supportedPayMethods.add(PayMethod.CHANNEL_PAY);

        // 读取配置中的支付方式，目前不用于过滤
        String supportedMethodIds = (String) config.getExtraParam("supportedPayMethods", "");
        if (!supportedMethodIds.isEmpty()) {
        }
    }

    /**
     * 创建支付监听器（创建后未被注册）
     */
    private void createPayListener(PayRequest payRequest, PayCallback callback) {
        new PayListener() {
            @Override
            public void success(String orderId) {
                LogU.getInstance("").d("支付成功，订单ID: " + orderId);

                if (callback != null) {
                    callback.onPaySuccess(orderId, orderId, payRequest.getAmount(), payRequest.getCurrency());
                }
            }

            @Override
            public void error(String errorMessage) {
                logU.e("支付失败，错误: " + errorMessage);

                if (callback != null) {
                    callback.onPayFailure(payRequest.getOrderId(), -1, errorMessage);
                }
            }
        };
    }

}
