/*
 * Lists the user's coupons and lets the user claim them. onCreate sets up the list with an empty
 * view and calls loadCoupons, which installs a fresh CouponAdapter and asks
 * ApiClient.getCouponList for data; the callback hands the list to the adapter. Each row's button
 * claims its coupon through ApiClient.receiveCoupon, and on success the list is reloaded without a
 * dialog. A row whose num is exactly "0" gets a grey, unclickable button.
 */
package com.tellerel.sdk2.ui.usercenter.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.beans.Coupon;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.listener.ListCouponAdapter;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.weight.TitleView;

import com.tellerel.sdk2.api.ApiClient;

import java.util.ArrayList;

public class KyzhCouponActivity extends KyzhBaseActivity {

    private ListView listView;

    /**
     * Launches the screen from any Context with no extras; all data comes from the server request
     * in onCreate.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, KyzhCouponActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_coupon"));
        TitleView title = this.findViewById(CPResourceUtil.getId("titleView"));
        title.setText(getResources().getString(CPResourceUtil.getStringId("coupon")));
        listView = findViewById(CPResourceUtil.getId("rvCoupon"));

        View emptyView = findViewById(CPResourceUtil.getId("rl_empty"));
        // The ListView shows this view whenever the adapter count is 0, including before the first
        // response arrives, because a new adapter starts with no list.
        listView.setEmptyView(emptyView);

        // The first load passes true so ApiClient may show its dialog; reloads after a claim pass
        // false.
        loadCoupons(true);
    }

    private void loadCoupons(boolean isShowDialog){
        // Each call replaces the previous adapter, so the rows disappear and the empty view shows
        // until this request's callback delivers the new list.
        CouponAdapter adapter = new CouponAdapter(this);
        listView.setAdapter(adapter);
        ApiClient.getCouponList(this, isShowDialog, new ListCouponAdapter() {
            @Override
            public void getCouponList(ArrayList<Coupon> coupons) {
                // setCoupons calls notifyDataSetChanged, so the ListView asks for count and rows
                // again.
                adapter.setCoupons(coupons);
            }
        });
    }

    /**
     * A non-static inner class, so it can use the activity's getResources and call loadCoupons
     * from row clicks.
     */
    private class CouponAdapter extends BaseAdapter{
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<Coupon> coupons;

        public CouponAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setCoupons(ArrayList<Coupon> coupons){
            this.coupons = coupons;
            // Without this notification the ListView would keep showing the old row count.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // coupons stays null until the first callback, so the list reports zero rows and the
            // empty view is shown.
            if (coupons == null){
                return 0;
            }

            return coupons.size();
        }

        @Override
        public Object getItem(int i) {
            return coupons.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply its position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A recycled row already holds its ViewHolder in its tag, so inflating and
            // findViewById run only for new rows.
            if (view == null){
                view = inflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_coupon"), null, false);
                holder = new ViewHolder();
                holder.actionButton = view.findViewById(CPResourceUtil.getId("btGet"));
                holder.titleText = view.findViewById(CPResourceUtil.getId("tv2"));
                holder.nameText = view.findViewById(CPResourceUtil.getId("tv3"));
                holder.numText = view.findViewById(CPResourceUtil.getId("tv4"));
                holder.endTimeText = view.findViewById(CPResourceUtil.getId("tv5"));
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            // Every field is set on each call because a recycled view still shows the previous
            // row's values.
            Coupon coupon = coupons.get(i);
            holder.titleText.setText(coupon.jian);
            holder.nameText.setText(coupon.name);
            // The label is the prefix string, then num, then " 次"; for num "3" it reads prefix +
            // "3 次".
            holder.numText.setText(getResources().getString(CPResourceUtil.getStringId("shengyulingqu")) + coupon.num + " 次");
            holder.endTimeText.setText(getResources().getString(CPResourceUtil.getStringId("youxiaoqi")) + coupon.end_time);

            // TextUtils.equals handles null, but only the exact string "0" matches; "00" or null
            // fall to the claimable branch.
            if (TextUtils.equals(coupon.num, "0")){
                holder.actionButton.setBackgroundColor(getResources().getColor(CPResourceUtil.getColorId("bgF5")));
                // In this branch nameText is overwritten with the "getd" string, replacing the
                // coupon.name set above.
                holder.nameText.setText(getResources().getString(CPResourceUtil.getStringId("getd")));
                holder.actionButton.setTextColor(getResources().getColor(CPResourceUtil.getColorId("textColor")));
                // The listener is cleared because a recycled view may still carry the click
                // handler of an earlier claimable row.
                holder.actionButton.setOnClickListener(null);
            }else {
                // The claimable style is set again because a recycled view may still have the grey
                // style from a used-up row.
                holder.actionButton.setBackgroundResource(CPResourceUtil.getDrawableId("kyzh_login_button_bg_l_to_r"));
                holder.actionButton.setTextColor(getResources().getColor(CPResourceUtil.getColorId("white")));
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's coupon is captured here, so the claim sends that coupon's id
                        // even if the row is later reused.
                        ApiClient.receiveCoupon(KyzhCouponActivity.this, coupon.id, new EmptyListener() {
                            @Override
                            public void notice() {
                                // On success the whole list is reloaded quietly, which swaps in a
                                // new adapter and refreshes the remaining counts.
                                loadCoupons(false);
                            }
                        });
                    }
                });
            }
            return view;
        }

        /**
         * Caches the five row views so getView does not look them up again on reuse.
         */
        public class ViewHolder{
            TextView actionButton;
            TextView titleText;
            TextView nameText;
            TextView numText;
            TextView endTimeText;
        }
    }
}
