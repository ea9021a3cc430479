/*
 * Lists notices one page at a time and opens a detail screen for a tapped item. onViewCreated
 * builds the adapter, attaches it with a "load more" footer, requests page 1 and then wires item
 * clicks. Each footer tap increments the shared page counter and requests that page. A page-1
 * response replaces the adapter's list, and later pages append to it. The footer stays visible
 * only while the current page is below the server's page count, and a failed request steps the
 * counter back.
 */
package com.tellerel.sdk2.pager.weal.fragment.notice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.beans.NoticeBean;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.weal.WealRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.NavUtils;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.ViewUtils;
import com.tellerel.sdk2.weight.TitleView;

import java.util.ArrayList;

/**
 * 资讯公告
 */
public class NoticeFragment extends BaseFragment {
    private LinearLayout empty;
    private ListView listView;
    private NoticeAdapter adapter;
    private View more;
    /**
     * Number of the page last requested; shared by the footer click, loadMoreData and its
     * callbacks.
     */
    private int page = 1;

    public static NoticeFragment newInstance(Nav nav) {
        Bundle args = new Bundle();
        args.putSerializable("nav", nav);
        NoticeFragment fragment = new NoticeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_notice"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Nav nav = (Nav) getArguments().getSerializable("nav");
        TitleView titleView = view.findViewById(CPResourceUtil.getId("titleView"));
        empty = view.findViewById(CPResourceUtil.getId("empty"));
        listView = view.findViewById(CPResourceUtil.getId("listView"));
        titleView.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nav.getBack())
                    getActivity().getSupportFragmentManager().popBackStack();
                else
                    getActivity().finish();
            }
        });
        titleView.setTitle("资讯公告", CPResourceUtil.getColorId("kyzh_font_33"), true, false);
        // The adapter must exist before initListView attaches it and before the first response
        // tries to fill it.
        adapter = new NoticeAdapter(getContext());
        initListView();
        loadMoreData();
        initClick();
    }

    public void initListView() {
        // Inflated with no parent, so the footer gets its layout params from the ListView when
        // added.
        more = LayoutInflater.from(getContext()).inflate(CPResourceUtil.getLayoutId("kyzh_loadmore"), null, false);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page++;
                loadMoreData();
            }
        });
        // Added before setAdapter, because the ListView wraps the adapter for header and footer
        // support at that point.
        listView.addFooterView(more);
        listView.setAdapter(adapter);
        // Shown while the notice adapter reports zero rows, that is, before the first page arrives
        // or when the server returns none.
        listView.setEmptyView(empty);
    }

    private void initClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the adapter's list directly because the list has no header
                // views. The new Nav is titled 公告详情, uses route code "SDK2003", and carries the
                // tapped notice's id with back set to true.
                NavUtils.jumpTo(getActivity(), new Nav.NavBuilder("公告详情", "SDK2003")
                        .setId(adapter.beans.get(position).getId())
                        .setBack(true)
                        .build());
            }
        });
    }

    private void loadMoreData() {
        WealRequest.getNotice(page, new RequestListener<NoticeBean>() {
            @Override
            public void onSuccess(NoticeBean data) {
                // Example: with max_p of 3, the footer stays after pages 1 and 2 and hides once
                // page 3 arrives.
                ViewUtils.setVisibility(page < data.getMax_p(), more);
                // Page 1 replaces the list. Later pages append through addData, which needs a list
                // already set by a page-1 response.
                if (page == 1)
                    adapter.setData(data.getData());
                else adapter.addData(data.getData());
            }

            @Override
            public void error(String error) {
                // The page that failed is asked for again on the next tap.
                page--;
                ToastUtils.showL(getContext(), error);
            }
        });
    }

    private class NoticeAdapter extends BaseAdapter {
        /**
         * Holds the response's list by reference, so addData grows the same list that setData
         * adopted. Package-visible so the item-click handler can read ids from it.
         */
        ArrayList<NoticeBean.Data> beans;
        private LayoutInflater mInflater;

        public NoticeAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<NoticeBean.Data> beans) {
            this.beans = beans;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Stays null until the first page arrives and counts as zero rows.
            return beans == null ? 0 : beans.size();
        }

        void addData(ArrayList<NoticeBean.Data> beans) {
            this.beans.addAll(beans);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are recycled. A new row is inflated once and its two text views are cached
            // in a ViewHolder tag, and reused rows recover that holder from the tag.
            if (convertView == null) {
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_news"), null, false);
                holder = new ViewHolder();
                holder.tvTitle = convertView.findViewById(CPResourceUtil.getId("tvTitle"));
                holder.tvTime = convertView.findViewById(CPResourceUtil.getId("tvTime"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NoticeBean.Data data = beans.get(position);
            holder.tvTitle.setText(data.getTitle());
            holder.tvTime.setText(data.getTime());
            return convertView;
        }

        class ViewHolder {
            TextView tvTime, tvTitle;
        }
    }


}
