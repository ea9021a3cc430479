/*
 * Adapts the bean that PayRequest.payRecord returns to the PayHistoryListener shape, and shows a
 * toast instead when the request fails.
 */
package com.tellerel.sdk2.request;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellerel.sdk2.beans.PayHistory;
import com.tellerel.sdk2.beans.PayRecordBean;
import com.tellerel.sdk2.listener.PayHistoryListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.pay.PayRequest;
import com.tellerel.sdk2.utils.ToastUtils;

import java.util.ArrayList;

public class PayRequests {
    /**
     * Pay records (PayRequest.payRecord); pagesize is the number of orders on this page.
     */
    public static void getPayHistory(final Activity activity, final int page, final PayHistoryListener listener) {
        PayRequest.payRecord(page, new RequestListener<PayRecordBean>() {
            @Override
            public void onSuccess(PayRecordBean bean) {
                // Round-trips getData through Gson JSON to rebuild it as a list of
                // PayHistory.Order, whatever element type the bean holds.
                ArrayList<PayHistory.Order> orders = new Gson().fromJson(new Gson().toJson(bean.getData()), new TypeToken<ArrayList<PayHistory.Order>>() {
                }.getType());
                // pagesize is the count actually returned: 7 orders on page 2 gives page 2 and
                // pagesize 7.
                listener.payHistory(bean.getSum(), bean.getPublic_name(), page, orders.size(), orders);
            }

            @Override
            public void error(String msg) {
                // On error only a toast is shown, and the listener gets no call at all.
                ToastUtils.showL(activity, msg);
            }
        });
    }
}
