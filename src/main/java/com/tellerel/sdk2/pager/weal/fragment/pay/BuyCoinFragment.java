/*
 * Platform-coin top-up screen. It shows the account and coin balance parsed from the Nav's JSON
 * content, fetches preset amounts and payment methods, and lets the user pick one of each. The
 * chosen amount lives in money and comes either from a tapped preset or from typed text, and
 * taking one path clears the other's selection. On submit it checks that an amount and a method
 * are chosen, requests a payment URL and opens it on a new screen. initView must run before
 * initData because it creates the adapters the config callback fills.
 */
package com.tellerel.sdk2.pager.weal.fragment.pay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellerel.sdk2.adapter.PayMoneyAdapter;
import com.tellerel.sdk2.adapter.PayWayAdapter;
import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.beans.Goods;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.beans.PayConfigBean;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.pay.PayRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.NavUtils;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.weight.TitleView;

import java.util.ArrayList;

/**
 * 平台币充值
 */
public class BuyCoinFragment extends BaseFragment {

    private TextView tvAccount, tvCoid, tvSubmit;
    private EditText edtMoney;
    private GridView gridMoney, gridPayWay;
    /**
     * Replaced wholesale by the server's list on each config response; each entry carries its own
     * selected flag.
     */
    private ArrayList<PayConfigBean.Data.PayMent> payment = new ArrayList<>();
    /**
     * Preset amounts built from the config's goods names; a name string doubles as the amount
     * passed to payCoin.
     */
    private ArrayList<Goods> goods = new ArrayList<>();
    private PayMoneyAdapter payMoneyAdapter;
    private PayWayAdapter payWayAdapter;
    /**
     * Amount to charge, as text; null until the user types or taps a preset.
     */
    private String money;
    private Nav nav;

    public static BuyCoinFragment newInstance(Nav nav) {
        Bundle args = new Bundle();
        args.putSerializable("nav", nav);
        BuyCoinFragment fragment = new BuyCoinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_pay"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Kept in a field because initView reads its JSON content.
        nav = (Nav) getArguments().getSerializable("nav");
        TitleView titleView = view.findViewById(CPResourceUtil.getId("titleView"));
        gridMoney = view.findViewById(CPResourceUtil.getId("gridMoney"));
        gridPayWay = view.findViewById(CPResourceUtil.getId("gridPayWay"));
        edtMoney = view.findViewById(CPResourceUtil.getId("edtMoney"));
        tvSubmit = view.findViewById(CPResourceUtil.getId("tvSubmit"));
        tvAccount = view.findViewById(CPResourceUtil.getId("tvAccount"));
        tvCoid = view.findViewById(CPResourceUtil.getId("tvCoid"));
        titleView.setTitle("平台币充值", CPResourceUtil.getColorId("kyzh_font_33"), true, false);
        titleView.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nav.getBack())
                    getActivity().getSupportFragmentManager().popBackStack();
                else
                    getActivity().finish();
            }
        });
        initView();
        initData();
        // Drops focus from the amount box so the screen opens without it active.
        edtMoney.clearFocus();
    }

    private void initData() {
        PayRequest.payConfig(new RequestListener<PayConfigBean.Data>() {
            @Override
            public void onSuccess(PayConfigBean.Data data) {
                // Cleared first so a repeated config response replaces the presets instead of
                // duplicating them; every preset starts unselected.
                goods.clear();
                for (String name : data.getGoods()) {
                    Goods item = new Goods();
                    item.setName(name);
                    item.setSelect(false);
                    goods.add(item);
                }
                payment = data.getPayment();
                payMoneyAdapter.setData(goods);
                payWayAdapter.setData(payment);
            }

            @Override
            public void error(String error) {
                ToastUtils.showL(getContext(), error);
            }
        });
    }

    private void initView() {
        // The Nav content must be a JSON object holding "account" and "coin". toString gives each
        // value's JSON form, so a string such as "abc" keeps its quotes until replace removes
        // them.
        JsonObject value = new JsonParser().parse(nav.getContent()).getAsJsonObject();
        String account = value.get("account").toString().replace("\"", "");
        String coin = value.get("coin").toString().replace("\"", "");
        tvCoid.setText(coin);
        tvAccount.setText(account);
        /* 输入金额 */
        edtMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing updates money and the button label together, for example typing 50 shows
                // 确认充值：50元. Any highlighted preset is dropped.
                money = edtMoney.getText().toString().trim();
                tvSubmit.setText(String.format("确认充值：%s元", edtMoney.getText().toString().trim()));
                for (int i = 0; i < goods.size(); i++) {
                    goods.get(i).setSelect(false);
                }
                payMoneyAdapter.setData(goods);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focusing the box also clears preset highlights, even before anything is typed.
        edtMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    for (int i = 0; i < goods.size(); i++) {
                        goods.get(i).setSelect(false);
                    }
                    payMoneyAdapter.setData(goods);
                }
            }
        });
        payMoneyAdapter = new PayMoneyAdapter(getContext());
        gridMoney.setAdapter(payMoneyAdapter);
        payWayAdapter = new PayWayAdapter(getContext());
        gridPayWay.setAdapter(payWayAdapter);
        initClick();
    }

    private void initClick() {
        gridMoney.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the box fires onTextChanged, which empties money and deselects every
                // preset. The tapped preset is therefore marked and money set only afterwards.
                edtMoney.setText("");
                edtMoney.clearFocus();
                for (int i = 0; i < goods.size(); i++) {
                    goods.get(i).setSelect(false);
                }
                goods.get(position).setSelect(true);
                payMoneyAdapter.setData(goods);
                money = goods.get(position).getName();
                tvSubmit.setText(String.format("确认充值：%s元", money));
            }
        });
        gridPayWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one method is selected at a time: all flags are cleared, then the tapped
                // one is set.
                for (int i = 0; i < payment.size(); i++) {
                    payment.get(i).setSelect(false);
                }
                payment.get(position).setSelect(true);
                payWayAdapter.setData(payment);
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(money)) {
                    ToastUtils.showL(getContext(), "请选择要充值的金额");
                    return;
                }
                // Scans every method and keeps the last selected index, which the single-selection
                // click handler makes the only one.
                int selected = -1;
                for (int i = 0; i < payment.size(); i++) {
                    if (payment.get(i).getSelect())
                        selected = i;
                }
                if (selected == -1) {
                    ToastUtils.showL(getContext(), "请选择充值方式");
                    return;
                }
                // Sends the amount text and the chosen method's type. The returned URL opens on a
                // screen with route code "998" titled 平台币充值.
                PayRequest.payCoin(money, payment.get(selected).getType(), new RequestListener<String>() {
                    @Override
                    public void onSuccess(String url) {
                        NavUtils.jumpTo(getActivity(), new Nav.NavBuilder("平台币充值", "998")
                                .setUrl(url).build());
                    }

                    @Override
                    public void error(String error) {
                        ToastUtils.showL(getActivity(), error);
                    }
                });


            }
        });
    }

}
