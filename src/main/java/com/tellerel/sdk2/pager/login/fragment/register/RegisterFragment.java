/*
 * Shows the account registration screen. On open it requests a generated username and fills
 * edtName with it. The Register button checks the form and submits it; on success it saves a
 * snapshot of reRoot to the gallery, stores the token and posts navigation. onViewCreated binds
 * the views before calling initView, initSpan, initClick and initData, so the username request
 * starts only once the views exist. After registering, the screen posts the same JSON Nav events
 * on EventBus as the login screen; the back button pops this fragment off the activity's back
 * stack.
 */
package com.tellerel.sdk2.pager.login.fragment.register;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.login.LoginRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.PactUtils;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.SPUtils;
import com.tellerel.sdk2.utils.StyleUtil;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.eventbus.EventBus;

public class RegisterFragment extends BaseFragment {

    public static RegisterFragment newInstance() {
        Bundle args = new Bundle();
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private EditText edtName, edtPwd;
    private TextView tvRegister, tv10;
    private CheckBox cbphone;
    private ImageView ivBack;
    private FrameLayout reRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_register"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edtName = view.findViewById(CPResourceUtil.getId("edtName"));
        reRoot = view.findViewById(CPResourceUtil.getId("reRoot"));
        edtPwd = view.findViewById(CPResourceUtil.getId("edtPwd"));
        tvRegister = view.findViewById(CPResourceUtil.getId("tvRegister"));
        tv10 = view.findViewById(CPResourceUtil.getId("tv10"));
        cbphone = view.findViewById(CPResourceUtil.getId("cbphone"));
        ivBack = view.findViewById(CPResourceUtil.getId("ivBack"));
        initView();
        initSpan();
        initClick();
        initData();
    }


    //根据当前视图生成bitmap并保存到相册
    private void saveViewSnapshot(View  view){
        // The drawing cache must be enabled for getDrawingCache to return the rendered view; the
        // bitmap is built from it before caching is turned off again.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        // The image is inserted through MediaStore with RequestUtils.getTime() as its title and an
        // empty description, and the toast is shown whatever the insert returns.
        MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),bitmap, RequestUtils.getTime(),"");
        ToastUtils.showL(getActivity(),"已保存到相册");
    }


    private void initData() {
        // Runs on each view creation; on success the generated name replaces whatever edtName
        // holds, and the user can still edit it before registering.
        LoginRequest.createUser(new RequestListener<String>() {
            @Override
            public void onSuccess(String userName) {
                edtName.setText(userName);
            }

            @Override
            public void error(String error) {
                ToastUtils.showL(getActivity(), error);
            }
        });
    }

    private void initView() {
        StyleUtil.setTextStyle(tvRegister);
    }

    private void initSpan() {
        PactUtils.setSpan(getActivity(), tv10);
    }

    private void initClick() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top entry of the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check order as the login screen: agreement first, then the trimmed name and
                // password, with an empty field's hint used as the toast.
                if (!cbphone.isChecked()) {
                    ToastUtils.showL(getContext(), "请先阅读用户协议与隐私政策");
                    return;
                }
                final String name = edtName.getText().toString().trim();
                final String pwd = edtPwd.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showL(getActivity(), edtName.getHint().toString());
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showL(getActivity(), edtPwd.getHint().toString());
                    return;
                }
                // The button stays disabled while the request runs; both callbacks enable it
                // again.
                tvRegister.setEnabled(false);

                LoginRequest.UserRegister(name, pwd, new RequestListener<LoginBean.Data>() {
                    @Override
                    public void onSuccess(LoginBean.Data data) {
                        // The snapshot of reRoot is taken first, while the registered name and
                        // password are still on screen.
                        saveViewSnapshot(reRoot);
                        tvRegister.setEnabled(true);
                        // SPUtils.clean is called before the token from the response is written to
                        // the static KYZHTOKEN field.
                        SPUtils.clean();
                        KyzhSpDatas.KYZHTOKEN = data.getSdk_token();

                        // Same branch as after login: an idcard_verify of 1 goes to sub-account
                        // selection, and any other value goes to real-name verification.
                        if (data.getIdcard_verify() == 1) {
                            EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("小号选择", "SDK1006").build()));
                        } else {
                            EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("实名认证", "3").setO("0").build()));
                        }
                    }

                    @Override
                    public void error(String error) {
                        ToastUtils.showL(getActivity(), error);
                        tvRegister.setEnabled(true);
                    }
                });
            }
        });
    }

}
