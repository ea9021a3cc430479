/*
 * Shows a real-name identity screen whose mode comes from the Nav argument's O value: 0 leaves the
 * fields as laid out, 1 shows saved details read-only, and any other value makes the fields
 * editable, with 2 also showing a password row. onViewCreated parses the mode and binds the views,
 * then initView applies the mode before any data arrives, and initData fetches the saved details
 * and applies it again. The edit button switches to mode 2 and back leaves it, while submit
 * validates the input and calls editIdCard in mode 2 or setIdCard otherwise. While resumed, the
 * host activity's right view is disabled.
 */
package com.tellerel.sdk2.pager.login.fragment.verify;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.tellerel.sdk2.beans.Nav;
import com.tellerel.sdk2.beans.VerifyInfoBean;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.pager.weal.KyzhWealActivity;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.StyleUtil;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.ViewUtils;
import com.tellerel.sdk2.utils.dialog.VerifyDialog;
import com.tellerel.sdk2.utils.eventbus.EventBus;

public class VerifyFragment extends Fragment {
    private ImageView ivBack;
    private TextView tvText,tvText1,tvVerifyDetail;
    private TextView tvEdit,tvSubmit;
    private EditText edtName,edtIDCard,edtPsd;
    private Nav nav;
    private LinearLayout linPsd;
    /**
     * Parsed from the Nav argument; stays 0 if parsing fails, and only the edit button and back
     * button change it afterwards (to 2 and back to 1).
     */
    private int editStatus=0;
    /**
     * Null until IdCardInfo succeeds; while null, mode 1 keeps the edit button hidden instead of
     * asking getEdit.
     */
    private VerifyInfoBean.Data verifyInfo;
    /**
     * Set only when the host is a KyzhWealActivity, so the resume and pause hooks do nothing under
     * any other host.
     */
    private KyzhWealActivity kyzhWealActivity;

    /**
     * Last name and ID number returned by the server; mode 1 refills the fields from these, so
     * cancelling an edit brings the server values back.
     */
    private String name,IDcard;

    /**
     * The Nav goes in the arguments under "nav" and is read back in onViewCreated, so it must be
     * Serializable and this factory is the way to pass it.
     */
    public static VerifyFragment newInstance(Nav nav){
        Bundle bundle=new Bundle();
        VerifyFragment fragment=new VerifyFragment();
        bundle.putSerializable("nav",nav);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_verify"),container,false);
    }

    /**
     * Paired with onPause so the host's right view is off only while this fragment is in the
     * resumed state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (kyzhWealActivity!=null){
            kyzhWealActivity.rightViewEnable(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (kyzhWealActivity!=null){
            kyzhWealActivity.rightViewEnable(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // O is converted with toString and parsed, e.g. "2" gives edit mode; a null or non-numeric
        // O shows a toast and finishes the activity, but setup below still runs with mode 0.
        nav= (Nav) getArguments().getSerializable("nav");
        try {
            editStatus= Integer.parseInt(nav.getO().toString());
        }catch (Exception e){
            ToastUtils.showL(getContext(),"状态异常");
            getActivity().finish();
        }
        if (getActivity() instanceof KyzhWealActivity){
            kyzhWealActivity=(KyzhWealActivity)getActivity();
        }
        edtPsd=view.findViewById(CPResourceUtil.getId("edtPsd"));
        linPsd=view.findViewById(CPResourceUtil.getId("linPsd"));
        ivBack=view.findViewById(CPResourceUtil.getId("ivBack"));
        edtName=view.findViewById(CPResourceUtil.getId("edtName"));
        edtIDCard=view.findViewById(CPResourceUtil.getId("edtIDCard"));
        tvEdit=view.findViewById(CPResourceUtil.getId("tvEdit"));
        tvText=view.findViewById(CPResourceUtil.getId("tvText"));
        tvText1=view.findViewById(CPResourceUtil.getId("tvText1"));
        tvVerifyDetail=view.findViewById(CPResourceUtil.getId("tvVerifyDetail"));
        tvSubmit=view.findViewById(CPResourceUtil.getId("tvSubmit"));
        // Views must be bound before initView and initClick dereference them, and initData runs
        // last so its callback finds every view in place.
        initView();
        initClick();
        initData();
    }

    private void initView(){
        StyleUtil.setTextStyle(tvVerifyDetail);
        StyleUtil.setTextStyle(tvSubmit);
        // On this first call verifyInfo is still null, so mode 1 keeps the edit button hidden
        // until the fetch returns.
        showEditStatus();
    }


    private void initData(){
        // On success the fields and stored values are filled and the mode is applied again; in
        // mode 2 that second pass clears the fields it has just filled.
        UserRequest.IdCardInfo(new RequestListener<VerifyInfoBean.Data>() {
            @Override
            public void onSuccess(VerifyInfoBean.Data data) {
                verifyInfo=data;
                tvText.setText(data.getText());
                // The second and third lines of server text are joined with a newline into one
                // view.
                tvText1.setText(data.getText1()+"\n"+data.getText2());
                edtName.setText(data.getName());
                edtIDCard.setText(data.getIdcard());
                name=data.getName();
                IDcard=data.getIdcard();
                showEditStatus();
            }

            @Override
            public void error(String error) {
                ToastUtils.showL(getContext(),error);
                // The request failed, so fixed notice text is shown and the edit button is hidden
                // whatever the mode.
                tvText.setText("根据国家相关规定，请完成实名认证；" +
                        "末成年玩家将受到以下游戏健康限制：");
                tvText1.setText("1.某些游戏时间段将受到限制\n" +
                        "2.游戏充值金额将受到限制");
                ViewUtils.setVisibility(false,tvEdit);
            }
        });
    }

    /**
     * Applies editStatus to the views; it can run repeatedly, and each run resets the state of the
     * fields and buttons for the current mode.
     */
    private void showEditStatus(){
        // The password row is visible only in mode 2, because only the edit request sends a
        // password.
        ViewUtils.setVisibility(editStatus==2,linPsd);
        if(editStatus==0){
            ViewUtils.setVisibility(false,tvEdit);
        }else if (editStatus==1){
            edtName.setText(name);
            edtIDCard.setText(IDcard);
            edtName.setEnabled(false);
            edtIDCard.setEnabled(false);
            if (verifyInfo!=null){
                ViewUtils.setVisibility(verifyInfo.getEdit(),tvEdit);
            }else {
                ViewUtils.setVisibility(false,tvEdit);
            }
            ViewUtils.setVisibility(false,tvSubmit);
        }else {
            edtName.setText("");
            edtIDCard.setText("");
            edtName.setEnabled(true);
            edtIDCard.setEnabled(true);
            ViewUtils.setVisibility(false,tvEdit);
            ViewUtils.setVisibility(true,tvSubmit);
        }
    }

    private void initClick(){
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering edit mode clears and unlocks the fields and shows the password row and
                // submit button.
                editStatus=2;
                showEditStatus();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getBack true means the fragment sits in a back stack: in mode 2 back only
                // cancels the edit and returns to mode 1, otherwise it pops; with getBack false
                // the whole activity finishes.
                if (nav.getBack()){
                    if (editStatus==2){
                        editStatus=1;
                        showEditStatus();
                    }else {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }else {
                    getActivity().finish();
                }
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed, so "  " counts as empty and the field's hint text is shown as
                // the toast.
                String name=edtName.getText().toString().trim();
                String idCard=edtIDCard.getText().toString().trim();
                if (TextUtils.isEmpty(name)){
                    ToastUtils.showL(getActivity(),edtName.getHint().toString());
                    return;
                }
                if (TextUtils.isEmpty(idCard)){
                    ToastUtils.showL(getActivity(),edtIDCard.getHint().toString());
                    return;
                }
                // Submit stays disabled while a request is in flight; the empty-password exit and
                // both callbacks of each request enable it again.
                tvSubmit.setEnabled(false);
                if (editStatus==2){//修改
                    String psd=edtPsd.getText().toString().trim();
                    if (TextUtils.isEmpty(psd)){
                        tvSubmit.setEnabled(true);
                        ToastUtils.showL(getActivity(),edtPsd.getHint().toString());
                        return;
                    }
                    UserRequest.editIdCard(name, idCard, psd,new RequestListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            tvSubmit.setEnabled(true);
                            // The fragment may be detached by the time the reply arrives, in which
                            // case the result is dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            ToastUtils.showL(getActivity(),data);
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                        @Override
                        public void error(String error) {
                            tvSubmit.setEnabled(true);
                            ToastUtils.showL(getActivity(),error);
                        }
                    });
                }else{//添加
                    // Adding details needs no password; on success a dialog is shown and its
                    // notice callback posts a Nav, serialized to JSON, with code "SDK1006" and
                    // back disabled to the event bus.
                    UserRequest.setIdCard(name, idCard, new RequestListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            tvSubmit.setEnabled(true);
                            if (getActivity() == null) {
                                return;
                            }
                            VerifyDialog.showPactDialog(getActivity(), new EmptyListener() {
                                @Override
                                public void notice() {
                                    EventBus.getInstance().post(new Gson().toJson(new Nav.NavBuilder("小号选择","SDK1006").setBack(false).build()));
                                }
                            });
                        }

                        @Override
                        public void error(String error) {
                            tvSubmit.setEnabled(true);
                            ToastUtils.showL(getActivity(),error);
                        }
                    });
                }
            }
        });
    }

}
