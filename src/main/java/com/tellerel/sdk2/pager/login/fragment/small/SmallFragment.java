/*
 * Shows the signed-in user's name and avatar with a list of sub accounts fetched by
 * UserRequest.getSmallList, requested again on every onResume. Navigation works by posting a Nav,
 * serialised to JSON with Gson, on the EventBus with a title and a screen code. Tapping a row
 * stores that entry in KyzhSpDatas.selectItem before asking for the login result screen, which
 * reads it. The switch link clears session data and asks for the first login screen, and the add
 * link, visible only when KYZHCONFIG.getSmalluser() is true, opens the add screen.
 */
package com.tellerel.sdk2.pager.login.fragment.small;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.beans.SmallBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.SPUtils;
import com.tellerel.sdk2.utils.StyleUtil;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class SmallFragment extends Fragment {
    /**
     * Replaced, not filled, when a fetch succeeds. The same list object is handed to the adapter,
     * so a tapped position indexes the row the user sees.
     */
    private ArrayList<SmallBean.Data.Small_list> list = new ArrayList<>();
    private ListView listSmall;
    private TextView tvAdd;
    private ImageView head;
    private TextView tvName;
    private TextView tvSwitch;
    private HashMap<String, Object> info = new HashMap<>();
    private SmallAdapter adapter;

    public static SmallFragment newInstance() {
        Bundle args = new Bundle();
        SmallFragment fragment = new SmallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_small"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvAdd = view.findViewById(CPResourceUtil.getId("tvAdd"));
        listSmall = view.findViewById(CPResourceUtil.getId("listSmall"));
        head = view.findViewById(CPResourceUtil.getId("head"));
        tvName = view.findViewById(CPResourceUtil.getId("tvName"));
        tvSwitch = view.findViewById(CPResourceUtil.getId("tvSwitch"));
        initView();
        initClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched here rather than in onViewCreated, so the list and profile reload whenever the
        // fragment resumes.
        initData();
    }

    private void initView() {
        // Set up in onViewCreated, which runs before onResume, so the adapter exists when the
        // fetch callback calls setData.
        adapter = new SmallAdapter(getActivity());
        listSmall.setAdapter(adapter);
        StyleUtil.setTextStyle(tvAdd);
        if (KyzhSpDatas.KYZHCONFIG.getSmalluser()) {
            tvAdd.setVisibility(View.VISIBLE);
        } else {
            tvAdd.setVisibility(View.GONE);
        }
    }

    private void initClick() {
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Session data is cleared before the navigation event is posted. This is the only
                // navigation here built with setBack(false).
                KyzhLib.cleanData();
                EventBus.getInstance().post(new Gson().toJson(
                        new Nav.NavBuilder("首选登录", "SDK0000")
                                .setBack(false).build()
                ));
            }
        });
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(new Gson().toJson(
                        new Nav.NavBuilder("添加小号", "SDK1004")
                                .setBack(true).build()
                ));
            }
        });
        listSmall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before the first fetch succeeds, the list is empty and the adapter reports no
                // rows, so there is nothing to tap.
                KyzhSpDatas.selectItem = list.get(position);
                EventBus.getInstance().post(new Gson().toJson(
                        new Nav.NavBuilder("登录结果", "SDK1007").setBack(true).build()
                ));
            }
        });
    }

    private void initData() {
        // Keeps the in-memory token and the stored one in step. An empty in-memory token is loaded
        // from storage; otherwise the in-memory value overwrites the stored one before the
        // request.
        if (TextUtils.isEmpty(KyzhSpDatas.KYZHTOKEN)) {
            KyzhSpDatas.KYZHTOKEN = SPUtils.getSPAccountToken();
        } else {
            SPUtils.setSPAccountToken(KyzhSpDatas.KYZHTOKEN);
        }
        UserRequest.getSmallList(new RequestListener<SmallBean.Data>() {
            @Override
            public void onSuccess(SmallBean.Data data) {
                tvName.setText(data.getPet_name());
                // Cached for LoginResultFragment, which shows these two values while the selected
                // sub account logs in.
                KyzhSpDatas.head = data.getFace();
                KyzhSpDatas.userName = data.getPet_name();
                ImageUtils.loadImage(getActivity(), data.getFace(), head);
                list = data.getSmall_list();
                adapter.setData(list);
            }

            @Override
            public void error(String error) {
                ToastUtils.showL(getActivity(), error);
            }
        });
    }

    private class SmallAdapter extends BaseAdapter {

        ArrayList<SmallBean.Data.Small_list> beans;
        Context context;
        private LayoutInflater mInflater;

        public SmallAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<SmallBean.Data.Small_list> beans) {
            this.beans = beans;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero until setData is first called, since beans starts out null.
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
            final ViewHolder viewHolder;
            // A null convertView means a new row, so it is inflated and its views are kept in a
            // ViewHolder tag. Recycled rows reuse the holder and skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_smalllist"), null, false);
                viewHolder = new ViewHolder();
                viewHolder.tvNum = convertView.findViewById(CPResourceUtil.getId("tvNum"));
                viewHolder.tvName = convertView.findViewById(CPResourceUtil.getId("tvName"));
                viewHolder.tvTag = convertView.findViewById(CPResourceUtil.getId("tvTag"));
                viewHolder.tvEnter = convertView.findViewById(CPResourceUtil.getId("tvEnter"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            SmallBean.Data.Small_list bean = beans.get(position);
            // Rows are numbered from 1: position 0 shows 1, and position 4 shows 5.
            viewHolder.tvNum.setText(String.valueOf(position + 1));
            // The casts need the layout backgrounds to be GradientDrawable. Each one gets a 1
            // pixel stroke in the button colour from StyleUtil.
            GradientDrawable numBackground = (GradientDrawable) viewHolder.tvNum.getBackground();
            numBackground.setStroke(1, StyleUtil.getBtnBgColor());
            GradientDrawable tagBackground = (GradientDrawable) viewHolder.tvTag.getBackground();
            tagBackground.setStroke(1, StyleUtil.getBtnBgColor());
            viewHolder.tvNum.setBackground(numBackground);
            viewHolder.tvTag.setBackground(tagBackground);
            viewHolder.tvName.setText(bean.getUser_name());
            // Both branches set visibility because a recycled row keeps the state of the entry it
            // showed before. Only an is_login value of exactly 1 shows the tag.
            if (bean.getIs_login() == 1) {
                viewHolder.tvTag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvTag.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvNum, tvName, tvTag, tvEnter;
        }
    }
}
