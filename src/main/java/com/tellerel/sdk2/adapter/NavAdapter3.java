/*
 * Fills a list of Nav entries into rows, each showing a title, an icon and either a text value or
 * a switch, chosen by the entry's type string. Switch rows for types 13 and 14 read and write
 * stored flags through SPUtils, while other rows show their content with a grey right arrow.
 * Tapping a row posts a Gson JSON form of a Nav on the shared EventBus, except type 999, which
 * goes to NavUtils.navH5Utils. Callers hand the list in through setData and the phone through
 * setPhone.
 */
package com.tellerel.sdk2.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.NavUtils;
import com.tellerel.sdk2.utils.SPUtils;
import com.tellerel.sdk2.utils.ViewUtils;
import com.tellerel.sdk2.utils.dialog.QuickDialog;
import com.tellerel.sdk2.utils.eventbus.EventBus;

import java.util.ArrayList;

public class NavAdapter3 extends BaseAdapter {
    private LayoutInflater mInflater;
    ArrayList<Nav> beans;
    Context context;
    /**
     * Phone placed as content in the Nav posted for types 11 and 12; it stays null until setPhone
     * is called.
     */
    private String phone;

    public NavAdapter3(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws; later edits to that list
     * show only after another notifyDataSetChanged.
     */
    public void setData(ArrayList<Nav> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows exist before setData.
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
        // Inflates only when no recycled view is offered; the holder kept in the tag spares the
        // findViewById lookups when a row is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_ball_type4"), null, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = convertView.findViewById(CPResourceUtil.getId("tvTitle"));
            viewHolder.icon = convertView.findViewById(CPResourceUtil.getId("icon"));
            viewHolder.sw = convertView.findViewById(CPResourceUtil.getId("sw"));
            viewHolder.tvEdit = convertView.findViewById(CPResourceUtil.getId("tvEdit"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Nav item = beans.get(position);
        viewHolder.tvTitle.setText(item.getName());
        viewHolder.tvEdit.setText(item.getContent());
        ImageUtils.loadImage(item.getIcon(), viewHolder.icon);
        // A fresh listener replaces the one a recycled row kept, so switch changes act on this
        // position's item; it is attached before setChecked below, so that call can reach it too.
        viewHolder.sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (TextUtils.equals("13", item.getType())) {
                    //悬浮球开关
                    SPUtils.setFloatShow(isChecked);
                    // Turning the float switch off also shows a one-button dialog whose button
                    // only closes it.
                    if (!isChecked) {
                        new QuickDialog.Builder()
                                .setContent("摇一摇即可打开悬浮球")
                                .setRightText("确定")
                                .setSureListener(new QuickDialog.buttonClick() {
                                    @Override
                                    public void click(AlertDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .build(context)
                                .show();

                    }

                } else if (TextUtils.equals("14", item.getType())) {
                    //免密登录
                    SPUtils.setSPAutoLogin(isChecked);

                }
            }
        });

        // Every branch sets both visibilities, so a recycled switch row bound as a text row, or
        // the reverse, does not keep its old layout.
        if (TextUtils.equals("13", item.getType())) {
            //悬浮球开关
            viewHolder.sw.setChecked(SPUtils.getFloatShow());
            ViewUtils.setVisibility(false, viewHolder.tvEdit);
            ViewUtils.setVisibility(true, viewHolder.sw);
        } else if (TextUtils.equals("14", item.getType())) {
            //免密登录
            viewHolder.sw.setChecked(SPUtils.getSPAutoLogin());
            ViewUtils.setVisibility(false, viewHolder.tvEdit);
            ViewUtils.setVisibility(true, viewHolder.sw);
        } else {
            ViewUtils.setVisibility(true, viewHolder.tvEdit);
            ViewUtils.setVisibility(false, viewHolder.sw);
        }
        // The captured item is this position's entry; getView runs again on each rebinding, so the
        // listener is replaced along with it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Activity cast needs the adapter to have been built with an Activity context.
                if (TextUtils.equals(item.getType(), "999")) {
                    //外链
                    NavUtils.navH5Utils((Activity) context, item);
                } else if (TextUtils.equals(item.getType(), "11") || TextUtils.equals(item.getType(), "12")) {
                    // Types 11 and 12 post a new Nav rather than the item, carrying the type, the
                    // stored phone as content and back set to true.
                    EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("手机号/密码", item.getType())
                            .setContent(phone)
                            .setBack(true)
                            .build()));
                } else {
                    // Other types set back on the list entry itself, so the change stays in the
                    // shared list, and then post that entry as JSON.
                    item.setBack(true);
                    EventBus.getInstance().post(new Gson().toJson(item));
                }
            }
        });
        //免密、悬浮球不显示右箭头，其他都显示
        if (TextUtils.equals("13", item.getType()) || TextUtils.equals("14", item.getType())) {
            setDrawable(false, viewHolder.tvEdit);
        } else {
            setDrawable(true, viewHolder.tvEdit);
        }
        return convertView;
    }

    /**
     * Puts a grey-tinted right arrow at the end of tvEdit, or clears all compound drawables; the
     * arrow is fetched anew on each call.
     */
    void setDrawable(Boolean hasDrawable, TextView tvEdit) {
        if (hasDrawable) {
            Drawable drawable = context.getResources().getDrawable(CPResourceUtil.getDrawableId("kyzh_ic_right"));
            drawable.setTint(Color.parseColor("#cccccc"));
            tvEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            tvEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvEdit;
        ImageView icon;
        Switch sw;
    }
}
