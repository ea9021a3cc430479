/*
 * A demo screen that reads six role fields (role name, role id, level, power, server id, server
 * name) and sends them to the SDK through KyzhLib.pushRoleInfo, showing a long toast with the
 * outcome. A second control fills every field with fixed sample values, so the upload can be tried
 * without typing. The static start method is how other screens open it.
 */
package com.tellerel.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.utils.ToastUtils;

/**
 * 上传角色信息
 */
public class KyzhPostUserInfoActivity extends Activity {

    /**
     * Launches this screen from the caller's context with a plain explicit intent and no extra
     * flags or extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, KyzhPostUserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kyzh_activity_post_user_info);

        Button button = findViewById(R.id.btCommit);
        ImageView btRandom = findViewById(R.id.btRandom);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read and trimmed at click time, so the latest edits are sent. The
                // argument order must match pushRoleInfo's parameter order. Empty fields go
                // through as empty strings because nothing is checked here.
                KyzhLib.pushRoleInfo(
                        ((EditText) findViewById(R.id.etRoleName)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.etRoleId)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.etLevel)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.etPower)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.etServerId)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.etServerName)).getText().toString().trim(),
                        new GuestLoginListener() {
                            @Override
                            public void success() {
                                ToastUtils.showL(KyzhPostUserInfoActivity.this, "上传成功");
                            }

                            @Override
                            public void error(String msg) {
                                // Shows the SDK's error text unchanged, so an empty or null msg
                                // gives a blank toast.
                                ToastUtils.showL(KyzhPostUserInfoActivity.this, msg);
                            }
                        });
            }
        });

        // Level and power are filled as digit-only strings, the same form the user types into the
        // plain text fields.
        btRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) findViewById(R.id.etRoleName)).setText("测试用户名");
                ((EditText) findViewById(R.id.etRoleId)).setText("测试Id");
                ((EditText) findViewById(R.id.etLevel)).setText("131");
                ((EditText) findViewById(R.id.etPower)).setText("30000");
                ((EditText) findViewById(R.id.etServerId)).setText("54");
                ((EditText) findViewById(R.id.etServerName)).setText("测试54服");
            }
        });
    }
}
