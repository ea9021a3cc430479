/*
 * Shows the signed-in user's payment records as a list that loads one page at a time.
 * onViewCreated finds the views, builds the adapter, adds a tappable footer and an empty view to
 * the ListView, then requests the first page. Each footer tap raises page and requests the next
 * page. A successful response replaces the list on page 1, appends to it on later pages, and hides
 * the footer once max_p is reached. The page field is the state shared by the footer listener and
 * both request callbacks.
 */
package com.tellerel.sdk2.pager.weal.fragment.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.beans.PayRecordBean;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.pay.PayRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.ViewUtils;
import com.tellerel.sdk2.weight.TitleView;

import java.util.ArrayList;

public class PayRecordFragment extends BaseFragment {

    /**
     * One-based number of the page last requested. An error lowers it by one, so if the very first
     * load fails it becomes 0 and the next footer tap asks for page 1 again.
     */
    private int page = 1;

    /**
     * The Nav is stored under the "nav" key, and onViewCreated reads it back from that key. Its
     * back flag decides what the close button does.
     */
    public static PayRecordFragment newInstance(Nav nav) {
        Bundle args = new Bundle();
        args.putSerializable("nav",nav);

        PayRecordFragment fragment = new PayRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_payrecord"),container,false);
    }

    private TextView tvNum, tvMoney;
    private ListView listView;
    private LinearLayout empty;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getArguments only holds a Nav when the fragment was built through newInstance.
        Nav nav = (Nav) getArguments().getSerializable("nav");
        TitleView titleView = view.findViewById(CPResourceUtil.getId("titleView"));
        empty = view.findViewById(CPResourceUtil.getId("empty"));
        tvMoney = view.findViewById(CPResourceUtil.getId("tvMoney"));
        tvNum = view.findViewById(CPResourceUtil.getId("tvNum"));
        listView = view.findViewById(CPResourceUtil.getId("listView"));

        titleView.setTitle("充值记录", CPResourceUtil.getColorId("kyzh_font_33"), true, false);
        // The adapter has to exist before initListView runs, because that method hands
        // it to the ListView.
        adapter = new PayRecordAdapter(getContext());
        initListView();

        // First load runs with page == 1, so the result goes through setData rather than addData.
        loadMoreData();

        titleView.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A back flag of true pops only this fragment off the stack; otherwise the whole
                // host activity is closed.
                if (nav.getBack())
                    getActivity().getSupportFragmentManager().popBackStack();
                else
                    getActivity().finish();
            }
        });
    }

    private PayRecordAdapter adapter;


    private View more;

    public void initListView() {
        // The footer is inflated with no parent; the ListView takes it over in addFooterView.
        more = LayoutInflater.from(getContext()).inflate(CPResourceUtil.getLayoutId("kyzh_loadmore"), null, false);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is advanced before the request, because loadMoreData reads page when it
                // builds the call.
                page++;
                loadMoreData();
            }
        });
        // The footer goes in before setAdapter because platform versions before API 19 reject
        // footers added after an adapter is set.
        listView.addFooterView(more);
        listView.setAdapter(adapter);

        // The empty layout replaces the list whenever the adapter reports zero records, which
        // includes the time before the first response arrives.
        listView.setEmptyView(empty);
    }

    /**
     * Sends whatever page currently holds; the callbacks compare that same field to decide between
     * replacing and appending.
     */
    private void loadMoreData() {
        PayRequest.payRecord(page, new RequestListener<PayRecordBean>() {
            @Override
            public void onSuccess(PayRecordBean data) {
                // The footer is shown only while pages remain. For example, page=2 with max_p=3 keeps
                // it; page=3 hides it.
                ViewUtils.setVisibility(page < data.getMax_p(), more);
                if (page == 1) {
                    adapter.setData(data.getData());
                } else {
                    adapter.addData(data.getData());
                }

            }

            @Override
            public void error(String error) {
                // The page that failed is asked for again on the next tap.
                page--;
                ToastUtils.showL(getContext(), error);
            }
        });
    }


    /**
     * addData appends into the very list object that setData stored, so the page-1 list grows with
     * each later page.
     */
    private class PayRecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;
        private ArrayList<PayRecordBean.Order> beans;

        public PayRecordAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        void setData(ArrayList<PayRecordBean.Order> beans) {
            this.beans = beans;
            notifyDataSetChanged();
        }

        void addData(ArrayList<PayRecordBean.Order> beans) {
            this.beans.addAll(beans);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Until the first successful load beans is null, and the adapter reports zero rows.
            if (beans == null) {
                return 0;
            } else {
                return beans.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position, since the records expose no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated only when there is nothing to recycle; its holder is kept in
            // the view's tag so reused rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_payhistory"), null, false);
                holder = new ViewHolder();
                holder.iv1 = convertView.findViewById(CPResourceUtil.getId("iv1"));
                holder.tv1 = convertView.findViewById(CPResourceUtil.getId("tv1"));
                holder.tv2 = convertView.findViewById(CPResourceUtil.getId("tv2"));
                holder.tv3 = convertView.findViewById(CPResourceUtil.getId("tv3"));
                holder.tv4 = convertView.findViewById(CPResourceUtil.getId("tv4"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PayRecordBean.Order bean = beans.get(position);
            // The cast needs the constructor's context to be an Activity; the fragment passes
            // getContext(), which is its host.
            ImageUtils.loadImage((Activity) context, bean.getIcon(), holder.iv1);
            holder.tv1.setText(bean.getPayment());
            holder.tv2.setText(bean.getMoney());
            holder.tv3.setText(bean.getOrder_time());
            holder.tv4.setText(bean.getStatus());


            return convertView;
        }

        class ViewHolder {
            ImageView iv1;
            TextView tv1, tv2, tv3, tv4;
        }
    }


}
