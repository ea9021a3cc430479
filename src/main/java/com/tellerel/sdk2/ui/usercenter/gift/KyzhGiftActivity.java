/*
 * Shows a list of gifts fetched from the server, one row per gift with an icon, name, description
 * and a claim button. onCreate inflates the layout by resource name, attaches an empty view and a
 * GiftAdapter that starts with no data, then asks ApiClient.loadGifts for the list. The callback
 * hands the result to the adapter, which redraws. Pressing a row's button passes that gift's id to
 * ApiClient.receiveGift.
 */
package com.tellerel.sdk2.ui.usercenter.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.beans.Gift;
import com.tellerel.sdk2.listener.GiftListAdapter;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.weight.TitleView;

import com.tellerel.sdk2.api.ApiClient;

import java.util.ArrayList;

/**
 * @explain 礼包页面
 */

public class KyzhGiftActivity extends KyzhBaseActivity {

    /**
     * Starts this screen from the given Context with no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, KyzhGiftActivity.class);
        context.startActivity(intent);
    }

    private ListView giftList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_gift"));
        giftList = findViewById(CPResourceUtil.getId("rvGift"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText(getResources().getString(CPResourceUtil.getStringId("gift")));
        View emptyView = findViewById(CPResourceUtil.getId("rl_empty"));
        // While the adapter reports zero rows, the ListView shows rl_empty in its place, so the
        // screen has visible content before the gift list arrives or when it is empty.
        giftList.setEmptyView(emptyView);
        GiftAdapter adapter = new GiftAdapter(this);
        giftList.setAdapter(adapter);
        // The callback captures the local adapter, which is effectively final, and swaps in the
        // whole received list.
        ApiClient.loadGifts(this, new GiftListAdapter() {
            @Override
            public void getListGift(ArrayList<Gift> gifts) {
                adapter.setGifts(gifts);
            }
        });
    }


    public class GiftAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Stays null until setGifts runs; getCount treats null as zero rows.
         */
        private ArrayList<Gift> gifts;

        public GiftAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the caller's list reference as given, then notifies the ListView so it queries
         * getCount and getView again.
         */
        public void setGifts(ArrayList<Gift> gifts) {
            this.gifts = gifts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list and an empty list both give 0 rows, e.g. before the callback; a list of
            // 3 gifts gives 3 rows.
            return gifts == null ? 0 : gifts.size();
        }

        @Override
        public Object getItem(int i) {
            return gifts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so an id only matches a gift while the list stays
            // the same.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GiftViewHolder holder;
            // A null view means no row is available for reuse, so a new row is inflated and its
            // child views are looked up once and cached in a holder stored as the tag.
            if (view == null) {
                view = inflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_gift"), null, false);
                holder = new GiftViewHolder();
                holder.icon = view.findViewById(CPResourceUtil.getId("iv1"));
                holder.title = view.findViewById(CPResourceUtil.getId("tv1"));
                holder.content = view.findViewById(CPResourceUtil.getId("tv2"));
                holder.button = view.findViewById(CPResourceUtil.getId("btGet"));
                view.setTag(holder);
            } else {
                holder = (GiftViewHolder) view.getTag();
            }
            // A reused row still shows its previous gift, so the image, both texts and the click
            // listener are all reassigned here.
            Gift gift = gifts.get(i);
            // The cast holds because onCreate builds the adapter with the activity itself.
            ImageUtils.loadImage(((Activity) context), gift.header, holder.icon);
            holder.title.setText(gift.cardname);
            holder.content.setText(gift.content);
            // A new listener is set on every bind and captures this row's gift, so a reused button
            // claims the gift it now shows.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApiClient.receiveGift(((Activity) context), gift.id);
                }
            });
            return view;
        }

        class GiftViewHolder {
            ImageView icon;
            TextView title;
            TextView content;
            Button button;
        }


    }
}
