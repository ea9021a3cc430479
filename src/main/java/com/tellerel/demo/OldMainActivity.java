/*
 * The older demo entry screen. Its onCreate initialises KyzhLib with the app id and keys,
 * registers two SDK-wide listeners, and then wires the login, role-upload, pay and logout icons to
 * their KyzhLib calls. A button opens the newer MainActivity. Every callback here only logs or
 * does nothing, so results appear only in the log.
 */
package com.tellerel.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.InitListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.PayListener;
import com.tellerel.sdk2.utils.log.LogU;

public class OldMainActivity extends Activity {


  private static final String TAG = "MainActivity";
  /**
   * Shared logger for every callback in this screen, tagged with TAG.
   */
  private static final LogU logU = LogU.getInstance(TAG);
  private ImageView ivLogin, ivLogOut, ivPay;
  private Button btnNewChannelDemo;

  // 游戏ID
  private String APP_ID = "YOUR_APP_ID";
  // 登录密钥
  private String LOGIN_KEY = "YOUR_LOGIN_KEY";
  // 支付密钥
  private String PAY_KEY = "YOUR_PAY_KEY";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.kyzh_activity_main);
    ivLogin = findViewById(R.id.ivLogin);
    ImageView ivPush = findViewById(R.id.ivPush);
    ivLogOut = findViewById(R.id.ivLogout);
    ivPay = findViewById(R.id.ivPay);
    btnNewChannelDemo = findViewById(R.id.btnNewChannelDemo);


    // Init runs on every onCreate, including after recreation. The two true flags are passed
    // through as they stand. A failed init is silently ignored.
    KyzhLib.init(this, APP_ID, LOGIN_KEY, PAY_KEY, true, true, new InitListener() {
      @Override
      public void success() {
        LogU.getInstance("").d("初始化成功");
      }

      @Override
      public void error() {

      }
    });
    // These listeners are registered right after init is called, without waiting for its success
    // callback, so they are in place before any later SDK event.
    KyzhLib.setChangeAmountListener(new LogoutListener() {
      @Override
      public void success() {
        logU.e("setChangeAmountListenersuccess: ");
      }

      @Override
      public void error(String error) {
        logU.e("setChangeAmountListenererror: ");
      }
    });
    KyzhLib.setChangeSmallListener(new AccountListener() {
      @Override
      public void success(String token, String uid) {
        logU.e("setChangeSmallListener:uid: " + uid + "  Token：" + token);
      }

      @Override
      public void error(String error) {
        logU.e("error: " + error);
      }
    });
    ivLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        KyzhLib.startLogin(new AccountListener() {
          @Override
          public void success(String token, String uid) {
            logU.e("success: " + "uid: " + uid + "  Token：" + token);
          }

          @Override
          public void error(String error) {
            logU.e("error: " + error);
          }
        });
      }
    });

    ivPush.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        KyzhPostUserInfoActivity.start(OldMainActivity.this);
      }
    });

    ivPay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Every pay click sends the same fixed literal arguments. Their meaning is defined by
        // startPay, and the resulting order id or error only reaches the log.
        KyzhLib.startPay(OldMainActivity.this, "32131231", "54", "2", "555", "支付", new PayListener() {
          @Override
          public void success(String orderId) {
            logU.e("success: " + orderId);
          }

          @Override
          public void error(String err) {
            logU.e("error: " + err);
          }
        });
      }
    });

    // Both logout outcomes are ignored, so this screen's UI does not change after logging out.
    ivLogOut.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        KyzhLib.logOut(new LogoutListener() {
          @Override
          public void success() {

          }

          @Override
          public void error(String error) {

          }
        });
      }
    });

    // If the layout has no btnNewChannelDemo, the screen still works, and the missing button is
    // only logged.
    if (btnNewChannelDemo != null) {
      btnNewChannelDemo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 跳转到新的MainActivity
          Intent intent = new Intent(OldMainActivity.this, MainActivity.class);
          startActivity(intent);
        }
      });
    } else {
      logU.e("btnNewChannelDemo is null - layout may not have loaded correctly");
    }


  }
}
