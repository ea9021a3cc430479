/*
 * Shows a real-name verification screen with a name field and a number field. Tapping submit sends
 * both trimmed values to ApiClient.verify, and the screen closes when that call's listener fires.
 * start launches it from a Context, and the static getters read the inputs back from the activity
 * instance.
 */
package com.tellerel.sdk2.ui.usercenter.verify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tellerel.sdk2.base.KyzhBaseActivity;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.utils.CPResourceUtil;
import com.tellerel.sdk2.weight.TitleView;

import com.tellerel.sdk2.api.ApiClient;

public class KyzhVerifyActivity extends KyzhBaseActivity {

    public EditText nameInput,numberInput;
    public Button submitButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, KyzhVerifyActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view IDs are looked up by name through CPResourceUtil.
        // kyzh_activity_verify must therefore define titleView, etName, etNum and btSubmit;
        // otherwise findViewById returns null and the calls that follow it throw.
        setContentView(CPResourceUtil.getLayoutId("kyzh_activity_verify"));
        TitleView titleView=findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText(getResources().getString(CPResourceUtil.getStringId("real_name")));
        nameInput=findViewById(CPResourceUtil.getId("etName"));

        numberInput=findViewById(CPResourceUtil.getId("etNum"));
        submitButton=findViewById(CPResourceUtil.getId("btSubmit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Both values are trimmed, so leading and trailing spaces never reach the request.
               // finish is called only from notice, so the screen stays open until verify invokes
               // that callback.
               ApiClient.verify(KyzhVerifyActivity.this,getNameInput(KyzhVerifyActivity.this).getText().toString().trim(),getNumberInput(KyzhVerifyActivity.this).getText().toString().trim(), new EmptyListener() {
                   @Override
                   public void notice() {
                       KyzhVerifyActivity.this.finish();
                   }
               });
            }
        });

    }
    public static EditText getNameInput(KyzhVerifyActivity verifyActivity) {
        return verifyActivity.nameInput;
    }
    public static EditText getNumberInput(KyzhVerifyActivity verifyActivity) {
        return verifyActivity.numberInput;
    }
}
