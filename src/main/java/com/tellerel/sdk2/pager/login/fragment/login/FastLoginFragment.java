/*
 * Shows the quick login screen: it inflates a layout looked up by name, loads the app icon from
 * the stored config, and shows or hides the other login entries according to the config's login
 * flags. Taps on register, phone login and username login each build a Nav, serialize it to JSON
 * with Gson and post the string on the EventBus singleton, leaving the screen change to the
 * subscriber. The main login button only calls KyzhLoginUtils.loginByApp once the agreement
 * checkbox is ticked.
 */
package com.tellerel.sdk2.pager.login.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.KyzhLoginUtils;
import com.tellerel.sdk2.utils.PactUtils;
import com.tellerel.sdk2.utils.StyleUtil;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.eventbus.EventBus;

/**
 * 快速登录
 */
public class FastLoginFragment extends BaseFragment {

    /**
     * Arguments are an empty Bundle; nothing in this fragment reads them.
     */
    public static FastLoginFragment newInstance() {
        Bundle args = new Bundle();
        FastLoginFragment fragment = new FastLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is resolved from its resource name at runtime, and attachToRoot is false
        // because the fragment manager attaches the returned view itself.
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_fastlogin"), container, false);
    }

    private ImageView icon;
    private TextView tvRegister,tvLogin,tvPhoneLogin,tvUserLogin,tv10;
    private CheckBox cbphone;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view is resolved by resource name, so a renamed id in the layout gives null here
        // and fails at first use.
        icon = (ImageView) view.findViewById(CPResourceUtil.getId("icon"));
        tvRegister = (TextView) view.findViewById(CPResourceUtil.getId("tvRegister"));
        tvLogin = (TextView) view.findViewById(CPResourceUtil.getId("tvLogin"));
        tvPhoneLogin = (TextView) view.findViewById(CPResourceUtil.getId("tvPhoneLogin"));
        tvUserLogin = (TextView) view.findViewById(CPResourceUtil.getId("tvUserLogin"));
        tv10 =  (TextView) view.findViewById(CPResourceUtil.getId("tv10"));
        cbphone =  (CheckBox) view.findViewById(CPResourceUtil.getId("cbphone"));

        ImageUtils.loadImage(getActivity(), KyzhSpDatas.KYZHCONFIG.getAppicon(), icon);

        // Runs only after all the lookups above, because the listeners, the span and the
        // visibility calls use those fields.
        initClick();
        initSpan();
        initView();
    }

    /**
     * GONE rather than INVISIBLE, so a hidden entry also gives up its layout space; show is
     * unboxed, so a null flag throws here.
     */
    private void viewShow(View v,Boolean show){
        if(show){
            v.setVisibility(View.VISIBLE);
        }else{
            v.setVisibility(View.GONE);
        }
    }

    private void initView(){
        StyleUtil.setTextStyle(tvLogin);
        viewShow(tvPhoneLogin,KyzhSpDatas.KYZHCONFIG.getLogin().getMobile());
        viewShow(tvUserLogin,KyzhSpDatas.KYZHCONFIG.getLogin().getUsername());
        // Register follows the username flag, not a flag of its own, so turning off username login
        // also hides register.
        viewShow(tvRegister,KyzhSpDatas.KYZHCONFIG.getLogin().getUsername());
    }

    private void initSpan(){
        PactUtils.setSpan(getActivity(), tv10);
    }

    private void initClick(){
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Nav carries the title "注册" and the code "SDK1003" and travels as a JSON
                // string, not as an object.
                EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("注册", "SDK1003").build()));
            }
        });
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement checkbox must be ticked first; otherwise only a toast is shown and
                // no login starts.
                if(!cbphone.isChecked()){
                    ToastUtils.showL(getContext(),"请先阅读用户协议与隐私政策");
                }else{
                    KyzhLoginUtils.loginByApp(getActivity());
                }

            }
        });
        tvPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("手机号登录", "SDK1000").build()));
            }
        });
        tvUserLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("用户登录", "SDK1001").build()));
            }
        });

    }
}
