/*
 * Lists news entries by title and time and opens the detail screen for the tapped one. onCreate
 * builds the views; setupListView then attaches an empty NewsAdapter and a click handler before
 * loadNews asks ApiClient.fetchNews for page 1. The callback stores the same list in newsList,
 * which the click handler reads, and in the adapter, which renders it, so a row position points to
 * the same entry in both.
 */
package com.tellerel.sdk2.ui.usercenter.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.beans.NewsListItem.News;
import com.tellerel.sdk2.listener.NewsListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.weight.TitleView;

import com.tellerel.sdk2.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain 官网动态界面
 */

public class KyzhNewsActivity extends KyzhBaseActivity {



    /**
     * Starts the list screen with no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, KyzhNewsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Holds the last fetched list for the click handler; it is the same reference handed to the
     * adapter.
     */
    private List<News> newsList;

    private NewsAdapter adapter;
    private ListView newsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_news"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText(getResources().getString(CPResourceUtil.getStringId("news")));
        newsListView = findViewById(CPResourceUtil.getId("rvNews"));
        View emptyView = findViewById(CPResourceUtil.getId("rl_empty"));
        newsListView.setEmptyView(emptyView);
        // The adapter must exist before loadNews, because the fetch callback calls
        // adapter.setNews.
        setupListView();
        loadNews();
    }


    private void setupListView() {
        adapter = new NewsAdapter(this);
        newsListView.setAdapter(adapter);
        // Rows exist only after the callback has set both newsList and the adapter's list, so a
        // click always finds newsList filled.
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                News newsItem = newsList.get(position);
                // Only the entry's id is passed on; the detail screen fetches the full content
                // itself.
                KyzhNewsDetailActivity.launch(KyzhNewsActivity.this, newsItem.id);
            }
        });
    }


    public class NewsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Null until setNews runs; getCount then reports zero rows and the empty view shows.
         */
        private ArrayList<News> news;

        public NewsAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setNews(ArrayList<News> news) {
            this.news = news;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return news == null ? 0 : news.size();
        }

        @Override
        public Object getItem(int i) {
            return news.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            NewsViewHolder holder;
            // A null view means a new row is inflated and its two text views are cached in a
            // holder tag; a reused row takes its holder back and only has its texts replaced.
            if (view == null) {
                view = inflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_news"), null, false);
                holder = new NewsViewHolder();
                holder.title = view.findViewById(CPResourceUtil.getId("tvTitle"));
                holder.time = view.findViewById(CPResourceUtil.getId("tvTime"));
                view.setTag(holder);
            } else {
                holder = (NewsViewHolder) view.getTag();
            }
            News newsItem = news.get(i);
            holder.title.setText(newsItem.title);
            holder.time.setText(newsItem.time);
            return view;
        }

        class NewsViewHolder {
            TextView title;
            TextView time;
        }
    }

    private void loadNews() {
        requestNews(this);
    }

    /**
     * Always asks for page 1; the total count and page number in the callback are not used, so
     * only that first page is listed.
     */
    private void requestNews(Activity activity) {
        ApiClient.fetchNews(activity, 1, new NewsListener() {
            @Override
            public void listener(int count, int page, ArrayList<News> news) {
                newsList = news;
                adapter.setNews(news);
            }
        });
    }
}
