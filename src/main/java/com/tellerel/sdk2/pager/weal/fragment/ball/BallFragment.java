/*
 * Shows the user panel: a profile, coin and bind rows, up to five server-supplied Nav lists and an
 * account switch button. The adapters are created once in onCreate and attached to the grids and
 * list in onViewCreated. Each onResume calls initView, which requests the panel data with the
 * stored token and refills every view on success. mUserBallBean holds the last successful response
 * and is null before it arrives, so the coin and bind handlers do nothing until then. Navigation
 * works by posting Nav JSON on the EventBus, where a subscriber such as KyzhWealActivity.onMessage
 * performs the jump.
 */
package com.tellerel.sdk2.pager.weal.fragment.ball;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellerel.sdk2.adapter.NavAdapter;
import com.tellerel.sdk2.adapter.NavAdapter1;
import com.tellerel.sdk2.adapter.NavAdapter2;
import com.tellerel.sdk2.adapter.NavAdapter3;
import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.beans.UserBallBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.ViewUtils;
import com.tellerel.sdk2.utils.dialog.QuickDialog;
import com.tellerel.sdk2.utils.eventbus.EventBus;
import com.tellerel.sdk2.weight.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class BallFragment extends BaseFragment {
    private TextView tvName, tvCoin, tvCoinName, tvCoinEnter, tvBind, tvBindName, tvBindEnter, tvTitle1, tvSwitch;
    private NavAdapter navAdapter;
    private NavAdapter1 navAdapter1, navAdapter4;
    private NavAdapter2 navAdapter2;
    private NavAdapter3 navAdapter3;
    /**
     * Argument key under which newInstance stores the UserBallBean.
     */
    private static final String userBall = "USERBALL";
    /**
     * Assigned only by a successful floatInfo response and read by the coin and bind click
     * handlers.
     */
    public UserBallBean mUserBallBean;
    private GridView grid1, grid2, grid3, grid4;
    private CircleImageView head;
    private LinearLayout linCoin;
    private ListView listView;
    private TextView tvAccount;

    public static BallFragment newInstance(UserBallBean userBallBean) {
        BallFragment fragment = new BallFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(userBall, userBallBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters belong to the fragment rather than to its view, so a recreated view
        // reattaches the same instances with their data.
        navAdapter = new NavAdapter(getActivity(), 1);
        navAdapter2 = new NavAdapter2(getActivity(), 1);
        navAdapter1 = new NavAdapter1(getActivity());
        navAdapter4 = new NavAdapter1(getActivity());
        navAdapter3 = new NavAdapter3(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_ball"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvSwitch = view.findViewById(CPResourceUtil.getId("tvSwitch"));
        head = view.findViewById(CPResourceUtil.getId("head"));
        tvName = view.findViewById(CPResourceUtil.getId("tvName"));
        tvCoin = view.findViewById(CPResourceUtil.getId("tvCoin"));
        tvCoinName = view.findViewById(CPResourceUtil.getId("tvCoinName"));
        tvCoinEnter = view.findViewById(CPResourceUtil.getId("tvCoinEnter"));

        tvBind = view.findViewById(CPResourceUtil.getId("tvBind"));
        tvBindName = view.findViewById(CPResourceUtil.getId("tvBindName"));
        tvBindEnter = view.findViewById(CPResourceUtil.getId("tvBindEnter"));

        grid1 = view.findViewById(CPResourceUtil.getId("grid1"));
        grid2 = view.findViewById(CPResourceUtil.getId("grid2"));
        grid3 = view.findViewById(CPResourceUtil.getId("grid3"));
        grid4 = view.findViewById(CPResourceUtil.getId("grid4"));
        listView = view.findViewById(CPResourceUtil.getId("listView"));
        tvTitle1 = view.findViewById(CPResourceUtil.getId("tvTitle1"));
        linCoin = view.findViewById(CPResourceUtil.getId("linCoin"));
        // grid2 and grid4 use two separate NavAdapter1 instances, so each grid keeps its own list.
        listView.setAdapter(navAdapter3);

        grid1.setAdapter(navAdapter);
        grid2.setAdapter(navAdapter1);
        grid3.setAdapter(navAdapter2);
        grid4.setAdapter(navAdapter4);
        tvAccount = view.findViewById(CPResourceUtil.getId("tvAccount"));
        initClick();
    }

    private void initClick() {
        tvCoinEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserBallBean == null) {
                    return;
                }
                // Builds a JSON object from the current balance and account name, such as
                // {"coin":"100","account":"abc"}, and sends it as the content of the SDK2004 Nav.
                Map<String, String> map = new HashMap();
                map.put("coin", mUserBallBean.getUser().getCoin());
                map.put("account", mUserBallBean.getUser().getUser_name());
                String param = new Gson().toJson(map);

                EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("充值平台币", "SDK2004").setBack(true).setContent(param).build()));
            }
        });
        tvBindEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserBallBean == null) {
                    return;
                }
                // The bind Nav carries the bind URL supplied by the server, with back set to true.
                EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("记录", "SDK2006").setBack(true).setUrl(mUserBallBean.getUser().getBind_url()).build()));

            }
        });
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KyzhLib.switchSmallListener != null) {
                    EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("切换小号", "SDK2002").setBack(true).build()));
                } else if (KyzhLib.logoutListener != null) {
                    new QuickDialog.Builder().setSureListener(new QuickDialog.buttonClick() {
                        @Override
                        public void click(AlertDialog dialog) {
                            // Stored SDK data is cleared before the host's logout callback runs,
                            // and then the panel's activity is closed.
                            KyzhLib.cleanData();
                            KyzhLib.logoutListener.success();
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }).setCancleListener(new QuickDialog.buttonClick() {
                        @Override
                        public void click(AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    }).setTitle("温馨提示").setContent("是否要切换账号").build(getContext()).show();
                } else {
                    // With no listener registered, finishAffinity closes this activity and the
                    // ones below it in the task that share its affinity, and then the process
                    // exits.
                    getActivity().finishAffinity();
                    System.exit(0);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the balance and the lists current after the user returns
        // from another screen.
        initView();
    }

    private void initView() {
        // The config flag shows or hides the whole coin row, while the per-user coin_pay flag
        // below controls only tvCoinEnter.
        ViewUtils.setVisibility(KyzhSpDatas.KYZHCONFIG.getIs_coin(), linCoin);
        // The request is asynchronous and the views are filled in its callback. An error only
        // shows a toast, leaving mUserBallBean and any earlier content unchanged.
        UserRequest.floatInfo(KyzhSpDatas.KYZHTOKEN, new RequestListener<UserBallBean>() {
            @Override
            public void onSuccess(UserBallBean data) {
                mUserBallBean = data;
                if (KyzhLib.switchSmallListener != null) {
                    tvSwitch.setText("切换小号");
                } else if (KyzhLib.logoutListener != null) {
                    tvSwitch.setText("切换账号");
                } else {
                    tvSwitch.setText("退出游戏");
                }
                ImageUtils.loadImage(getActivity(), data.getUser().getHead(), head);
                tvName.setText(data.getUser().getPet_name());
                tvCoinName.setText(data.getUser().getCoin_name());
                tvAccount.setText("账号：" + data.getUser().getUser_name());
                ViewUtils.setVisibility(data.getUser().getCoin_pay(), tvCoinEnter);
                tvBind.setText(data.getUser().getBind());
                tvBindName.setText(data.getUser().getBind_name());
                ViewUtils.setVisibility(data.getUser().getBind_pay(), tvBindEnter);
                tvCoin.setText(data.getUser().getCoin());
                // Each Nav list follows the same rule: a null or empty list hides its view, and
                // otherwise the view is shown and its adapter receives the list.
                if (data.getNav_1() != null && !data.getNav_1().isEmpty()) {
                    ViewUtils.setVisibility(true, grid1);
                    navAdapter.setData(data.getNav_1());
                } else {
                    ViewUtils.setVisibility(false, grid1);
                }
                if (data.getNav_2() != null && !data.getNav_2().isEmpty()) {
                    ViewUtils.setVisibility(true, grid2);
                    navAdapter1.setData(data.getNav_2());
                } else {
                    ViewUtils.setVisibility(false, grid2);
                }
                if (data.getNav_3() != null && !data.getNav_3().isEmpty()) {
                    ViewUtils.setVisibility(true, grid3);
                    navAdapter2.setData(data.getNav_3());
                } else {
                    ViewUtils.setVisibility(false, grid3);
                }
                if (data.getNav_4() != null && !data.getNav_4().isEmpty()) {
                    // With more than one entry, the list height is fixed at 45 dp per row; for
                    // example, 3 entries give 135 dp, converted to pixels. A single entry keeps
                    // the layout's own height.
                    if (data.getNav_4() != null && data.getNav_4().size() > 1) {
                        ViewUtils.setViewHeight(listView, ViewUtils.dpToPx(getContext(), data.getNav_4().size() * 45));
                    }
                    ViewUtils.setVisibility(true, listView);
                    navAdapter3.setPhone(data.getUser().getPhone());
                    navAdapter3.setData(data.getNav_4());
                } else {
                    ViewUtils.setVisibility(false, listView);
                }
                if (data.getNav_5() != null && !data.getNav_5().isEmpty()) {
                    // nav_title labels grid4 and is shown or hidden together with it.
                    tvTitle1.setText(data.getNav_title());
                    ViewUtils.setVisibility(true, grid4,tvTitle1);
                    navAdapter4.setData(data.getNav_5());
                } else {
                    ViewUtils.setVisibility(false, grid4,tvTitle1);
                }
            }

            @Override
            public void error(String msg) {
                ToastUtils.showL(getContext(), msg);
            }
        });
    }

}
