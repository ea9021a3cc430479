/*
 * Lets the user enter a name and add a sub account through UserRequest.addNum. Empty input shows
 * the field's hint as a toast. A successful request toasts the server message and pops this
 * screen, while a failed one toasts the error and leaves the screen open for another try. The
 * close button on the title pops the screen without sending a request.
 */
package com.tellerel.sdk2.pager.login.fragment.small;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.weight.TitleView;

public class AddSmallFragment extends BaseFragment {

    public static AddSmallFragment newInstance() {
        Bundle args = new Bundle();
        AddSmallFragment fragment = new AddSmallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_addnumlogin"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TitleView titleView = view.findViewById(CPResourceUtil.getId("title"));
        titleView.setTitle("添加小号", CPResourceUtil.getColorId("kyzh_font_33"), true, false);
        titleView.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Captured by the click listener below, so it must be found before that listener is set.
        EditText edtNum = view.findViewById(CPResourceUtil.getId("edtNum"));
        TextView tvSure = view.findViewById(CPResourceUtil.getId("tvSure"));
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input made only of spaces counts as empty and no request is
                // sent.
                String name = edtNum.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    // The hint text doubles as the prompt, so changing the layout's hint also
                    // changes this message.
                    ToastUtils.showL(getContext(), edtNum.getHint().toString());
                    return;
                }
                // The screen stays open until the request answers; only onSuccess pops the back
                // stack.
                UserRequest.addNum(name, new RequestListener<String>() {
                    @Override
                    public void onSuccess(String message) {
                        ToastUtils.showL(getContext(), message);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                    @Override
                    public void error(String error) {
                        ToastUtils.showL(getContext(), error);
                    }
                });
            }
        });
    }
}
