/*
 * Lists the user's sub-accounts and lets one be chosen to switch to. initData fetches the list and
 * stores the same object in the list field and in the adapter, so row positions index both. There
 * are two ways to choose. Tapping a row asks for confirmation in a dialog. The switch button
 * instead uses the last entry whose select flag is set. Either way the choice is written to the
 * shared KyzhSpDatas.selectItem, its token and uid go to KyzhLib.switchSmallListener, and the host
 * activity finishes. The title's right button posts a Nav as JSON on the EventBus.
 */
package com.tellerel.sdk2.pager.weal.fragment.small;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.beans.SmallBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.StyleUtil;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.dialog.QuickDialog;
import com.tellerel.sdk2.utils.eventbus.EventBus;
import com.tellerel.sdk2.weight.TitleView;

import java.util.ArrayList;

public class ChangeNumFragment extends BaseFragment {

    private TitleView titleView;
    private SmallAdapter adapter;
    /**
     * Starts as an empty list, so taps made before the data loads find no entries; initData
     * replaces it with the list from the server.
     */
    private ArrayList<SmallBean.Data.Small_list> list = new ArrayList<>();

    private ListView listView;
    private TextView tvSwitch;
    private Nav nav;

    public static ChangeNumFragment newInstance(Nav nav) {
        Bundle args = new Bundle();
        args.putSerializable("nav",nav);

        ChangeNumFragment fragment = new ChangeNumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_changenum"),container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Nav supplies the title text and, through its back flag, the close behaviour.
        nav = (Nav) getArguments().getSerializable("nav");
        titleView = view.findViewById(CPResourceUtil.getId("title"));
        listView = view.findViewById(CPResourceUtil.getId("grid"));
        tvSwitch = view.findViewById(CPResourceUtil.getId("tvSwitch"));
        // initClick uses titleView, listView and tvSwitch, so it must run after they are found
        // above.
        initClick();
        titleView.setTitle(nav.getName(), CPResourceUtil.getColorId("kyzh_font_33"), true, true);
        // The right-hand title slot is the entry point for adding a sub-account; initClick has
        // already attached its listener.
        titleView.setRight("添加小号","kyzh_ic_addsmall");
        titleView.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nav.getBack())
                    getActivity().getSupportFragmentManager().popBackStack();
                else
                    getActivity().finish();
            }
        });

        // It is safe to create the adapter after initClick, because the listeners read the list
        // field and not the adapter.
        adapter = new SmallAdapter(getContext());
        listView.setAdapter(adapter);

        initData();
    }

    private void initData() {
        UserRequest.getSmallList(new RequestListener<SmallBean.Data>() {
            @Override
            public void onSuccess(SmallBean.Data data) {
                // The field and the adapter share one list object, so list.get(position) in the
                // row click matches the row the user tapped.
                list = data.getSmall_list();
                adapter.setData(list);
            }

            @Override
            public void error(String error) {
                // On failure the previous list stays, both in the field and on screen.
                ToastUtils.showL(getActivity(),error);
            }
        });
    }

    private void initClick() {

        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new placeholder stands in when no entry is flagged. The loop keeps the last
                // flagged entry; for example, if rows 2 and 4 are both selected, row 4 is used.
                SmallBean.Data.Small_list item = new SmallBean.Data.Small_list();
                for (SmallBean.Data.Small_list entry : list) {
                    if (entry.getSelect()) {
                        item = entry;
                    }
                }

                // A choice without a token cannot be switched to, so the user is asked to pick one
                // and nothing else happens.
                if (item == null || item.getToken().isEmpty()) {
                    ToastUtils.showL(getContext(), "请选择要切换的小号");
                    return;
                }
                // The global selection is set before the listener is called, so any code reading
                // it during the callback sees the new account.
                KyzhSpDatas.selectItem = item;
                // The token and uid are reported as a success only while the fragment is still
                // attached to an activity; otherwise the listener gets an error.
                if (getActivity() != null) {
                    KyzhLib.switchSmallListener.success(KyzhSpDatas.selectItem.getToken(), KyzhSpDatas.selectItem.getUid());
                } else {
                    KyzhLib.switchSmallListener.error("登录失败");
                }
                getActivity().finish();
            }
        });

        titleView.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is the Nav serialized to a JSON string, carrying a title, a code and a
                // back flag of true.
                EventBus.getInstance().post(new Gson().toJson(
                        new Nav.NavBuilder("添加小号","SDK2001")
                                .setBack(true).build()));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is captured as a final value so the dialog's confirm callback still
                // switches to the row that was tapped.
                final SmallBean.Data.Small_list item = list.get(position);
                new QuickDialog.Builder().setSureListener(new QuickDialog.buttonClick() {
                    @Override
                    public void click(AlertDialog dialog) {
                        // Confirming takes the same steps as the switch button but checks neither
                        // the token nor whether an activity is attached.
                        KyzhSpDatas.selectItem = item;
                        KyzhLib.switchSmallListener.success(KyzhSpDatas.selectItem.getToken(), KyzhSpDatas.selectItem.getUid());
                        dialog.dismiss();
                        getActivity().finish();
                    }
                }).setCancleListener(new QuickDialog.buttonClick() {
                    @Override
                    public void click(AlertDialog dialog) {
                        // Cancelling only closes the dialog; the selection and the screen stay as
                        // they were.
                        dialog.dismiss();
                    }
                }).setTitle("温馨提示").setContent("是否选择此小号：" + item.getUser_name())
                        .build(getContext()).show();
            }
        });
    }

    /**
     * Binds each sub-account to a row with a one-based number, the user name and a tag shown only
     * for the logged-in account.
     */
    private class SmallAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;
        ArrayList<SmallBean.Data.Small_list> beans;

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
            if (beans == null) {
                return 0;
            } else {
                return beans.size();
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(CPResourceUtil.getLayoutId("kyzh_item_smalllist"), null, false);
                holder = new ViewHolder();
                holder.tvNum = convertView.findViewById(CPResourceUtil.getId("tvNum"));
                holder.tvName = convertView.findViewById(CPResourceUtil.getId("tvName"));
                holder.tvTag = convertView.findViewById(CPResourceUtil.getId("tvTag"));
                holder.tvEnter = convertView.findViewById(CPResourceUtil.getId("tvEnter"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SmallBean.Data.Small_list bean = beans.get(position);

            // Row numbers count from 1, so position 0 shows "1".
            holder.tvNum.setText(String.valueOf(position + 1));

            // The cast requires the row layout's backgrounds to be shape drawables. Each bind
            // strokes them one pixel wide in the current style colour.
            GradientDrawable numBackground = (GradientDrawable) holder.tvNum.getBackground();
            numBackground.setStroke(1, StyleUtil.getBtnBgColor());
            GradientDrawable tagBackground = (GradientDrawable) holder.tvTag.getBackground();
            tagBackground.setStroke(1, StyleUtil.getBtnBgColor());
            holder.tvNum.setBackground(numBackground);
            holder.tvTag.setBackground(tagBackground);

            holder.tvName.setText(bean.getUser_name());

            // The tag shows only when is_login is exactly 1; it is hidden for every other value,
            // which also resets recycled rows.
            if (bean.getIs_login()==1) {
                holder.tvTag.setVisibility(View.VISIBLE);
            } else {
                holder.tvTag.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvNum, tvName, tvTag, tvEnter;
        }
    }
}
