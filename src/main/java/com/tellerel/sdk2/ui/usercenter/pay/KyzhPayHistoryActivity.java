/*
 * Shows the user's payment history as a list. onCreate binds the views, attaches an empty-state
 * view, installs the adapter, then loadHistory requests a page through PayRequests. The callback
 * fills the name and total texts and hands the orders to the adapter, which redraws the list.
 * start launches the screen from any Context.
 */
package com.tellerel.sdk2.ui.usercenter.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.beans.PayHistory;
import com.tellerel.sdk2.listener.PayHistoryListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.weight.TitleView;

import com.tellerel.sdk2.request.PayRequests;

import java.util.ArrayList;

public class KyzhPayHistoryActivity extends KyzhBaseActivity {
    /**
     * Page number sent with the history request; nothing here changes it, so only page 1 is
     * fetched.
     */
    public int page = 1;
    public int pageSize = 2;
    public ListView listView;
    public PayHistoryAdapter adapter;
    public TextView nameText;
    public TextView sumText;

    public static void start(Context context){
        Intent intent = new Intent(context, KyzhPayHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_payhistory"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText(getResources().getString(CPResourceUtil.getStringId("record")));
        nameText = findViewById(CPResourceUtil.getId("tv1"));
        sumText = findViewById(CPResourceUtil.getId("tv2"));
        listView = findViewById(CPResourceUtil.getId("rvPayHistory"));
        View emptyView = findViewById(CPResourceUtil.getId("rl_empty"));
        // The empty view shows whenever the adapter count is 0, including before the first
        // response arrives.
        listView.setEmptyView(emptyView);
        setupAdapter();
        initOptions();
        loadHistory();
    }

    public final void setupAdapter() {
        adapter = new PayHistoryAdapter(this);
        listView.setAdapter(adapter);
    }

    public final void initOptions() {
    }

    public final void loadHistory() {
        PayRequests.getPayHistory(this, page, new PayHistoryListener() {
            @Override
            public void payHistory(String sum, String public_name, int page, int pagesize, ArrayList<PayHistory.Order> orders) {
                nameText.setText(public_name);
                // Localized label, two spaces, the sum and a trailing space, e.g. label "Total"
                // and sum "100" give "Total  100 ".
                sumText.setText(getResources().getString(CPResourceUtil.getStringId("sum")) + "  " + sum + " ");
                // Replaces the whole list rather than appending to it.
                adapter.updateOrders(orders);
            }
        });
    }

    public class PayHistoryAdapter extends BaseAdapter {

        /**
         * getView casts this to Activity for image loading, so it must be an Activity; here it is
         * the enclosing screen.
         */
        public Context context;
        public ArrayList<PayHistory.Order> orders;
        public LayoutInflater inflater;

        public PayHistoryAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given list reference and asks the ListView to redraw every row.
         */
        public void updateOrders(ArrayList<PayHistory.Order> orders) {
            this.orders = orders;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list can be drawn before any data is loaded.
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            // Assumes orders is set; the ListView asks only for positions below getCount.
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across updates.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view and caches its child views in the
            // tag, so reused rows skip the findViewById calls.
            if (convertView == null) {
                // Inflated without a parent and without attaching; the ListView adds the row
                // itself.
                convertView = inflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_payhistory"), null, false);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(CPResourceUtil.getId("iv1"));
                holder.payment = convertView.findViewById(CPResourceUtil.getId("tv1"));
                holder.money = convertView.findViewById(CPResourceUtil.getId("tv2"));
                holder.orderTime = convertView.findViewById(CPResourceUtil.getId("tv3"));
                holder.status = convertView.findViewById(CPResourceUtil.getId("tv4"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PayHistory.Order order = orders.get(position);
            ImageUtils.loadImage((Activity) context, order.icon, holder.icon);
            holder.payment.setText(order.payment);
            holder.money.setText(order.money);
            holder.orderTime.setText(order.order_time);
            holder.status.setText(order.status);
            return convertView;
        }

        /**
         * Holds one row's child views so that recycled rows can be refilled directly.
         */
        public class ViewHolder {
            public ImageView icon;
            public TextView payment;
            public TextView money;
            public TextView orderTime;
            public TextView status;
        }
    }
}
