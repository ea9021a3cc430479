/*
 * Lists payment methods, each row with a name, a remotely loaded icon and a selection mark. The
 * select flag on each PayMent picks the style: when selected, the StyleUtil button colour fills
 * the select area and outlines the row, with a ticked image; otherwise resource colours and an
 * unticked image are used. The context given to the constructor must be an Activity, because each
 * bind casts it for ImageUtils.loadImage.
 */
package com.tellerel.sdk2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellerel.sdk2.beans.PayConfigBean.Data.PayMent;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.StyleUtil;

import java.util.ArrayList;

public class PayWayAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    ArrayList<PayMent> beans;
    private Context context;

    public PayWayAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Holds the caller's list as is and redraws.
     */
    public void setData(ArrayList<PayMent> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list means no rows.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // All five child views are looked up once per inflated row and kept in the tag for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_payway"), null, false);
            viewHolder = new ViewHolder();
            viewHolder.tvPayName = convertView.findViewById(CPResourceUtil.getId("tvPayName"));
            viewHolder.payIcon = convertView.findViewById(CPResourceUtil.getId("payIcon"));
            viewHolder.ivSelect = convertView.findViewById(CPResourceUtil.getId("ivSelect"));
            viewHolder.linSelect = convertView.findViewById(CPResourceUtil.getId("linSelect"));
            viewHolder.linRoot = convertView.findViewById(CPResourceUtil.getId("linRoot"));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PayMent item = beans.get(position);
        viewHolder.tvPayName.setText(item.getName());

        // Casts the context to Activity, so a non-Activity context makes this throw
        // ClassCastException.
        ImageUtils.loadImage((Activity) context, item.getIcon(), viewHolder.payIcon);

        // The layout backgrounds of linRoot and linSelect must be GradientDrawable, or these casts
        // throw. mutate() gives each row its own copy, so one row's colours do not reach the others.
        GradientDrawable rootBackground = (GradientDrawable) viewHolder.linRoot.getBackground().mutate();
        GradientDrawable selectBackground = (GradientDrawable) viewHolder.linSelect.getBackground().mutate();
        // Both branches set fill, stroke and image, so a recycled row never keeps the previous
        // item's state.
        if (item.getSelect()) {
            //选择后的样式
            selectBackground.setColor(StyleUtil.getBtnBgColor());
            // Stroke width is 1 pixel, since GradientDrawable takes it in pixels.
            rootBackground.setStroke(1, StyleUtil.getBtnBgColor());
            viewHolder.ivSelect.setImageDrawable(context.getResources().getDrawable(CPResourceUtil.getDrawableId("kyzh_ic_agree_bg")));

        } else {
            selectBackground.setColor(context.getResources().getColor(CPResourceUtil.getColorId("kyzh_00")));
            rootBackground.setStroke(1, context.getResources().getColor(CPResourceUtil.getColorId("kyzh_eeeeee")));
            viewHolder.ivSelect.setImageDrawable(context.getResources().getDrawable(CPResourceUtil.getDrawableId("kyzh_ic_noagree")));
        }
        return convertView;
    }

    /**
     * Child views of one row, kept as that row's tag.
     */
    class ViewHolder {
        TextView tvPayName;
        ImageView payIcon;
        ImageView ivSelect;
        LinearLayout linSelect;
        LinearLayout linRoot;
    }
}
