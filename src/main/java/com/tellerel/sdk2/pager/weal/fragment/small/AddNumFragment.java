/*
 * Lets the user create a sub-account by entering a name. A blank entry shows the field's hint as a
 * toast and sends nothing. Otherwise UserRequest.addNum is called. On success the server's message
 * is toasted and the fragment pops itself off the back stack; on failure the error is toasted and
 * the form stays open.
 */
package com.tellerel.sdk2.pager.weal.fragment.small;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tellerel.sdk2.base.BaseFragment;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.weight.TitleView;

public class AddNumFragment extends BaseFragment {

    /**
     * Takes no parameters, so the argument bundle stays empty.
     */
    public static AddNumFragment newInstance() {
        Bundle args = new Bundle();

        AddNumFragment fragment = new AddNumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(CPResourceUtil.getLayoutId("kyzh_fragment_addnum"),container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TitleView titleView = view.findViewById(CPResourceUtil.getId("title"));
        titleView.setTitle("添加小号", CPResourceUtil.getColorId("kyzh_font_33"), true, false);

        titleView.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        final EditText edtNum = view.findViewById(CPResourceUtil.getId("edtNum"));
        TextView tvSure = view.findViewById(CPResourceUtil.getId("tvSure"));
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an entry of only spaces count as empty.
                String name = edtNum.getText().toString().trim();
                if (TextUtils.isEmpty(name)){
                    // The input's hint text doubles as the prompt shown when nothing was typed.
                    ToastUtils.showL(getContext(),edtNum.getHint().toString());
                    return;
                }

                UserRequest.addNum(name, new RequestListener<String>() {
                    @Override
                    public void onSuccess(String message) {
                        ToastUtils.showL(getContext(),message);
                        // The fragment pops only after a successful add, so a failed request
                        // leaves the typed name in place for another try.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                    @Override
                    public void error(String error) {
                        ToastUtils.showL(getContext(),error);
                    }
                });
            }
        });
    }
}
