/*
 * Shows the remembered accounts as a modal drop-down under a text field. Tapping a row passes that
 * MemberUserBean to listener.onSuccess. The adapter reports through a NoticeListener, and its
 * error message is forwarded to listener.error. Each of these paths dismisses the popup.
 */
package com.tellerel.sdk2.utils.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.tellerel.sdk2.adapter.AccountAdapter;
import com.tellerel.sdk2.beans.MemberUserBean;
import com.tellerel.sdk2.listener.NoticeListener;
import com.tellerel.sdk2.listener.RequestListener;

import java.util.ArrayList;

public class AccountPop {

    public static void showListPop(final ArrayList<MemberUserBean> save, final EditText anchor, final Context context, final RequestListener listener) {
        final ListPopupWindow mListPop = new ListPopupWindow(context);
        final AccountAdapter adapter = new AccountAdapter(context);
        mListPop.setAdapter(adapter);
        adapter.setListener(new NoticeListener() {
            @Override
            public void success() {
                mListPop.dismiss();
            }

            @Override
            public void error(String failMsg) {
                listener.error(failMsg);
                mListPop.dismiss();
            }
        });
        mListPop.setWidth(ListPopupWindow.WRAP_CONTENT);
        mListPop.setHeight(ListPopupWindow.WRAP_CONTENT);
        mListPop.setAnchorView(anchor);
        mListPop.setModal(true);
        mListPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is given this same list, so the clicked position indexes save
                // directly.
                listener.onSuccess(save.get(position));
                mListPop.dismiss();
            }
        });
        adapter.setData(save);
        mListPop.show();
    }
}
