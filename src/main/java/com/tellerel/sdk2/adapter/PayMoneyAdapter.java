/*
 * Shows a list of Goods as rows that hold only the item's name, styled by each item's select flag.
 * Selected rows take their look from StyleUtil.setTextStyle, while unselected rows get a light
 * grey background tint and the regular font colour from resources. The adapter reads the select
 * flag but never changes it.
 */
package com.tellerel.sdk2.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellerel.sdk2.beans.Goods;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.StyleUtil;

import java.util.ArrayList;

public class PayMoneyAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    ArrayList<Goods> beans;
    private Context context;

    public PayMoneyAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list, not a copy, and redraws every row.
     */
    public void setData(ArrayList<Goods> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
        // Only the name view is looked up; the holder kept in the tag avoids repeating that on
        // reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_paymoney"), null, false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = convertView.findViewById(CPResourceUtil.getId("tvPayMoney"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Goods item = beans.get(position);
        viewHolder.tvName.setText(item.getName());

        if (item.getSelect()) {
            StyleUtil.setTextStyle(viewHolder.tvName);
        } else {
            // Sets both the background tint and the text colour explicitly, so a recycled row does
            // not keep whatever an earlier selected item gave it.
            viewHolder.tvName.setBackgroundTintList(
                    ColorStateList.valueOf(
                            context.getResources().getColor(CPResourceUtil.getColorId("kyzh_f5f5f5"))
                    ));
            viewHolder.tvName.setTextColor(context.getColor(CPResourceUtil.getColorId("kyzh_font_33")));
        }

        return convertView;
    }

    class ViewHolder {
        TextView tvName;
    }
}
