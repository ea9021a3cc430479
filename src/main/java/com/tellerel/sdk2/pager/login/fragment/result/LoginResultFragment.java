/*
 * Shows the avatar and name cached in KyzhSpDatas and queues message 1 on a handler with a
 * two-second delay. When that message runs, the handler marks the session as logged in with the
 * float flag set, passes the token and uid of KyzhSpDatas.selectItem to KyzhLib.accountListener,
 * and finishes the hosting activity. The switch link pops the back stack and removes message 1, as
 * onDestroy also does, so leaving early means the listener is never called.
 */
package com.tellerel.sdk2.pager.login.fragment.result;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ImageUtils;
import com.tellerel.sdk2.utils.StyleUtil;

import java.lang.ref.WeakReference;

/**
 * Shows the chosen account for two seconds. It then reports success to the host's account listener
 * and finishes the activity, unless the user switches away or leaves the screen first.
 */
public class LoginResultFragment extends BaseFragment {
    private TextView tvName;
    private ImageView head;
    private TextView tvSwitch;
    private TextView tip;
    private MyHandler myHandler;

    public static LoginResultFragment newInstance() {
        Bundle args = new Bundle();
        LoginResultFragment fragment = new LoginResultFragment();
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
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_loginresult"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvName = view.findViewById(CPResourceUtil.getId("tvName"));
        head = view.findViewById(CPResourceUtil.getId("head"));
        tvSwitch = view.findViewById(CPResourceUtil.getId("tvSwitch"));
        tip = view.findViewById(CPResourceUtil.getId("tip"));
        // Created before initData, which posts the delayed message to this handler.
        myHandler = new MyHandler(LoginResultFragment.this);
        initData();
        initView();
        initClick();
    }

    private void initClick() {
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling message 1 is what stops the login from completing; onDestroy does
                // the same when the popped fragment goes.
                myHandler.removeMessages(1);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myHandler.removeMessages(1);
    }

    private void initData() {
        ImageUtils.loadImage(getActivity(), KyzhSpDatas.head, head);
        tvName.setText(KyzhSpDatas.userName);
        // The delay is 2000 milliseconds. What-code 1 is the only code this class sends or
        // removes, so removeMessages(1) cancels the pending completion.
        myHandler.sendEmptyMessageDelayed(1, 2000);
    }

    private void initView() {
        tvSwitch.setTextColor(StyleUtil.getBtnBgColor());
        tip.setTextColor(StyleUtil.getBtnBgColor());
    }

    /**
     * A static nested class, so a queued message keeps no implicit reference to the fragment. The
     * weak reference lets the fragment be collected while the message waits.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LoginResultFragment> weakReference;

        public MyHandler(LoginResultFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            LoginResultFragment loginResultFragment = weakReference.get();
            super.handleMessage(msg);
            // If the fragment has been collected, the listener gets an error with a fixed message
            // instead, and no activity is finished.
            if (loginResultFragment != null) {
                KyzhSpDatas.KYZH_ShowFloat = true;
                KyzhSpDatas.HASLOGIN = true;
                // Reads the entry that SmallFragment stores on an item click, so that entry must
                // be set before this screen is shown.
                KyzhLib.accountListener.success(KyzhSpDatas.selectItem.getToken(), KyzhSpDatas.selectItem.getUid());
            } else {
                KyzhLib.accountListener.error("登录失败");
            }
            if (loginResultFragment != null) {
                // Runs only after the listener has been notified.
                loginResultFragment.getActivity().finish();
            }
        }
    }
}
