/*
 * A list adapter for Nav entries that shows a name, a tip text and an icon. A click dispatches on
 * the entry's type string. "999" is opened through NavUtils.navH5Utils. Otherwise the adapter's
 * own type picks between opening KyzhWealActivity (type 0) and posting the entry as Gson JSON on
 * the EventBus. The entry object is changed in place before dispatch, so those changes stay in the
 * list.
 */
package com.tellerel.sdk2.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.pager.weal.KyzhWealActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.NavUtils;
import com.tellerel.sdk2.utils.eventbus.EventBus;

import java.util.ArrayList;

public class NavAdapter extends BaseAdapter {

    private Context context;
    ArrayList<Nav> beans;
    private LayoutInflater mInflater;
    private int type;//0时打开福利页面，否则发送事件

    public NavAdapter(Context context, int type) {
        this.context = context;
        // The only value that decides the non-"999" branch; any value other than 0 takes the
        // EventBus path.
        this.type = type;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<Nav> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (beans == null) return 0;
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses recycled rows through the ViewHolder tag. The click listener is rebound on each call
     * so it captures the current item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_ball_type1"), null, false);
            holder.tvTips = (TextView) convertView.findViewById(CPResourceUtil.getId("tvTips"));
            holder.tvName = (TextView) convertView.findViewById(CPResourceUtil.getId("tvName"));
            holder.ivBG = (ImageView) convertView.findViewById(CPResourceUtil.getId("ivBG"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Nav item = beans.get(position);
        holder.tvName.setText(item.getName());
        holder.tvTips.setText(item.getContent());
        ImageUtils.loadImage(item.getIcon(), holder.ivBG);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "3" entries get O set to "1" before any branch, so the flag is carried into
                // the page or the JSON payload. For example, a type "3" item in a type 0 adapter
                // ends with O "1" and back false, and opens the weal page.
                if(TextUtils.equals(item.getType(),"3")){
                    item.setO("1");
                }
                if (TextUtils.equals(item.getType(), "999")) {

                    // The cast requires this adapter to be built with an Activity context.
                    NavUtils.navH5Utils((Activity) context, item);

                }
                else if (type == 0) {
                    item.setBack(false);
                    KyzhWealActivity.startNav(context, item);
                } else {
                    item.setBack(true);
                    // The whole entry, with back set to true, is serialised with a fresh Gson and
                    // posted as a string.
                    EventBus.getInstance().post(new Gson().toJson(item));
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tvTips, tvName;
        ImageView ivBG;
    }
}
