/*
 * Payment operations of a channel, reached through ChannelManager.getPayProvider; only pay needs
 * an Activity, and the order, restore, consume and product calls key on string IDs or tokens, all
 * answering through PayCallback.
 */
package com.tellerel.sdk2.channel.core.interfaces;

import android.app.Activity;

import com.tellerel.sdk2.channel.core.callback.PayCallback;
import com.tellerel.sdk2.channel.core.model.PayMethod;
import com.tellerel.sdk2.channel.core.model.PayRequest;

import java.util.List;

public interface IPayProvider {
    boolean isPaySupported();

    List<PayMethod> getSupportedPayMethods();

    /**
     * PayMethod equality compares methodId only.
     */
    boolean isPayMethodAvailable(PayMethod payMethod);

    void pay(Activity activity, PayRequest payRequest, PayCallback callback);

    void queryOrderStatus(String orderId, PayCallback callback);

    void supplementOrder(String orderId, PayCallback callback);

    void restorePurchases(PayCallback callback);

    void consumePurchase(String purchaseToken, PayCallback callback);

    void getProductDetails(String productId, PayCallback callback);
}
