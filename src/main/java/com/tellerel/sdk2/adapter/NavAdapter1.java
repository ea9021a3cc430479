/*
 * An icon-only list adapter for Nav entries. Each click first sets back to true on the entry, even
 * for "999". It then either opens the "999" entry through NavUtils.navH5Utils or posts the entry
 * as Gson JSON on the EventBus. Unlike the other Nav adapters, it has no mode flag, so any entry
 * other than "999" always goes to the EventBus.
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

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.NavUtils;
import com.tellerel.sdk2.utils.eventbus.EventBus;

import java.util.ArrayList;

public class NavAdapter1 extends BaseAdapter {

    ArrayList<Nav> beans;
    private LayoutInflater mInflater;
    Context context;

    public NavAdapter1(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<Nav> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    /**
     * 返回item的个数
     */
    @Override
    public int getCount() {
        if (beans == null) return 0;
        return beans.size();
    }

    /**
     * 返回列表项
     */
    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses recycled rows through the ViewHolder tag and loads the icon on each bind, so recycled
     * rows show the current item's image.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_ball_type3"), null, false);
            holder.ivIcon = convertView.findViewById(CPResourceUtil.getId("ivIcon"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Nav item = beans.get(position);
        ImageUtils.loadImage(item.getIcon(), holder.ivIcon);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the branch, so the "999" path also receives an entry marked back.
                item.setBack(true);
                if (TextUtils.equals(item.getType(), "999")) {
                    // The cast requires an Activity context when the adapter is constructed.
                    NavUtils.navH5Utils((Activity) context, item);
                }
                else
                    EventBus.getInstance().post(new Gson().toJson(item));
            }
        });
        return convertView;
    }


    class ViewHolder {
        ImageView ivIcon;
    }
}
