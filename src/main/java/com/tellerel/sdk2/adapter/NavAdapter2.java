/*
 * A list adapter for Nav entries that shows a title and an icon. Clicks dispatch like NavAdapter,
 * without its type "3" step: "999" entries go to NavUtils.navH5Utils, and the others either open
 * KyzhWealActivity when the adapter's type is 0 or are posted as Gson JSON on the EventBus. The
 * back flag is set on the entry in place before it is handed on.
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

public class NavAdapter2 extends BaseAdapter {

    ArrayList<Nav> beans;
    private LayoutInflater mInflater;
    /**
     * Checked only for entries whose type is not "999".
     */
    private int type;//0时打开福利页面，否则发送事件
    Context context;


    public NavAdapter2(Context context, int type) {
        this.type = type;
        this.context = context;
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
     * Reuses recycled rows through the ViewHolder tag. The title, click listener and icon are all
     * rebound per call, so a recycled row never keeps the previous item's data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_ball_type2"), null, false);
            holder.tvTitle = (TextView) convertView.findViewById(CPResourceUtil.getId("tvTitle"));
            holder.ivIcon = (ImageView) convertView.findViewById(CPResourceUtil.getId("ivIcon"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Nav item = beans.get(position);
        holder.tvTitle.setText(item.getName());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(item.getType(), "999")) {

                    // The back flag is left as it was for "999" entries. The cast needs the
                    // adapter to hold an Activity context.
                    NavUtils.navH5Utils((Activity) context, item);
                } else if (type == 0) {
                    item.setBack(false);
                    // With type 0, back is false and the weal page opens directly, for example
                    // when a welfare list is used outside the floating menu.
                    KyzhWealActivity.startNav(context, item);
                } else {
                    item.setBack(true);
                    // Serialises the whole entry with back true and posts it as a JSON string for
                    // EventBus subscribers to handle.
                    EventBus.getInstance().post(new Gson().toJson(item));
                }
            }
        });

        // Loaded after the listener is set; the order has no effect on the click behaviour.
        ImageUtils.loadImage(item.getIcon(), holder.ivIcon);
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        ImageView ivIcon;
    }
}
