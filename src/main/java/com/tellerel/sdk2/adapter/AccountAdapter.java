/*
 * A list adapter for stored member accounts that shows each account's name with a clickable icon.
 * Clicking the icon saves that account's name and password through AccountUtils. It then reports
 * success or error to the NoticeListener, depending on whether any saved accounts remain, and
 * redraws the list.
 */
package com.tellerel.sdk2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerel.sdk2.beans.MemberUserBean;
import com.tellerel.sdk2.listener.NoticeListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.account.AccountUtils;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Held by reference from setData; a null list makes getCount return 0.
	 */
	ArrayList<MemberUserBean> beans;
    private LayoutInflater mInflater;
    private NoticeListener listener;

	public AccountAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
    }
	
	public void setData(ArrayList<MemberUserBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }
    /**
     * Must be set before any icon is clicked, because the click handler calls the listener
     * directly.
     */
    public void setListener(NoticeListener listener) {
        this.listener = listener;
    }

	@Override
	public int getCount() {
        if(beans==null) return 0;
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
	 * Reuses recycled rows through the ViewHolder stored in the view tag, so inflating and finding
	 * views happens only for new rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_account"), null, false);
			holder.tv1 = convertView.findViewById(CPResourceUtil.getId("tv1"));
			holder.iv1 = convertView.findViewById(CPResourceUtil.getId("iv1"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        final MemberUserBean item = beans.get(position);
        holder.tv1.setText(item.getName());
        // A new listener is attached on every bind, so a recycled row always acts on its current
        // item rather than the one it first showed.
        holder.iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountUtils.save(item.getName(),item.getPassword(),true);//本地保存账号密码
                // After saving, an empty or null saved list counts as failure and reports error
                // with an empty message. Any saved entry reports success.
                if(AccountUtils.getSave()==null||AccountUtils.getSave().size()==0){
                    listener.error("");
                }else {
                    listener.success();
                }
                // Redraws the rows after the save, even though beans itself is not changed here.
                notifyDataSetChanged();
            }
        });
		return convertView;
	}
	
	class ViewHolder {
		TextView tv1;
		ImageView iv1;
	}
}
