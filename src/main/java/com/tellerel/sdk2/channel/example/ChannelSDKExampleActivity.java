/*
 * A single demo screen that drives the YeeGameSDK singleton through init, login, logout, payment,
 * floating view, data reporting and channel switching, one button per action. Each click handler
 * checks SDK state before calling in, passes an anonymous callback, and moves toasts and button
 * refreshes onto the UI thread with runOnUiThread. Button enablement is recomputed from
 * isInitialized and isLoggedIn after each successful state-changing callback and on every resume.
 * Activity lifecycle, activity results and permission results are forwarded to the SDK after the
 * framework's own handling.
 */
package com.tellerel.sdk2.channel.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tellerel.sdk2.channel.YeeGameSDK;
import com.tellerel.sdk2.channel.core.callback.DataCallback;
import com.tellerel.sdk2.channel.core.callback.InitCallback;
import com.tellerel.sdk2.channel.core.callback.LoginCallback;
import com.tellerel.sdk2.channel.core.callback.LogoutCallback;
import com.tellerel.sdk2.channel.core.callback.PayCallback;
import com.tellerel.sdk2.channel.core.model.PayRequest;
import com.tellerel.sdk2.channel.core.model.RoleInfo;
import com.tellerel.sdk2.channel.core.model.UserInfo;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道SDK使用示例
 */
public class ChannelSDKExampleActivity extends Activity {

    /**
     * Log tag shared by every message this screen writes through LogU.
     */
    private static final String TAG = "ChannelSDKExample";
    /**
     * Static, so one logger instance serves all instances of this activity.
     */
    private static final LogU logU = LogU.getInstance(TAG);

    /**
     * Set once in onCreate from the SDK's getInstance; every action, state query and lifecycle
     * forward goes through this reference.
     */
    private YeeGameSDK yeeGameSDK;
    /**
     * Created in createLayout and read by setupListeners and updateButtonStates, so they stay null
     * until setupViews has run.
     */
    private Button btnInit, btnLogin, btnLogout, btnPay, btnFloat, btnData, btnSwitch;

    /**
     * Wires up the screen; initial button enablement is not set here but in onResume, which the
     * framework calls after onCreate before the screen is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before the views exist so that every listener and lifecycle method below can use
        // it.
        yeeGameSDK = YeeGameSDK.getInstance();

        // Order matters: setupListeners calls setOnClickListener on the button fields, which
        // setupViews fills in, so swapping these two calls would throw a NullPointerException.
        setupViews();
        setupListeners();
    }

    /**
     * Builds the view tree in code and installs it as the content view; no layout resource is
     * used.
     */
    private void setupViews() {
        // 为了演示，创建简单的按钮布局
        setContentView(createLayout());
    }

    /**
     * Stacks seven buttons vertically in the order they are added, top to bottom; the padding
     * values are raw pixels, not dp, so the margin looks smaller on denser screens.
     */
    private View createLayout() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 50, 50, 50);

        btnInit = new Button(this);
        btnInit.setText("初始化SDK");
        layout.addView(btnInit);

        btnLogin = new Button(this);
        btnLogin.setText("登录");
        layout.addView(btnLogin);

        btnLogout = new Button(this);
        btnLogout.setText("登出");
        layout.addView(btnLogout);

        btnPay = new Button(this);
        btnPay.setText("支付");
        layout.addView(btnPay);

        btnFloat = new Button(this);
        btnFloat.setText("显示悬浮球");
        layout.addView(btnFloat);

        btnData = new Button(this);
        btnData.setText("上报数据");
        layout.addView(btnData);

        btnSwitch = new Button(this);
        btnSwitch.setText("切换渠道");
        layout.addView(btnSwitch);

        return layout;
    }

    /**
     * Each listener only forwards to a private action method, so the precondition checks and SDK
     * calls live in those methods rather than in the click handlers.
     */
    private void setupListeners() {
        btnInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSDK();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });

        btnFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloat();
            }
        });

        btnData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportData();
            }
        });

        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchChannel();
            }
        });
    }

    /**
     * 初始化SDK示例
     */
    private void initSDK() {
        // The SDK is initialised with a channel name and app credentials; the result arrives only
        // through the InitCallback, and the button states are refreshed only on success.
        logU.d("开始初始化SDK");

        // 使用配置初始化SDK
        yeeGameSDK.init(this, "kyzh", "your_app_id", "your_app_key", "your_app_secret",
                new InitCallback() {
                    @Override
                    public void onSuccess(String channelName, String message) {
                        logU.d("SDK初始化成功: " + message);
                        // Toasts and view changes must run on the main thread; runOnUiThread runs
                        // the Runnable at once if already on it, otherwise posts it, so this works
                        // whichever thread the SDK calls back on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChannelSDKExampleActivity.this, "SDK初始化成功", Toast.LENGTH_SHORT).show();
                                updateButtonStates();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String channelName, int errorCode, String errorMessage) {
                        logU.e("SDK初始化失败: " + errorMessage);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChannelSDKExampleActivity.this, "SDK初始化失败: " + errorMessage, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    // Progress is only logged; the UI is not updated while init is in flight.
                    @Override
                    public void onProgress(String channelName, int progress, String message) {
                        logU.d("SDK初始化进度: " + progress + "% - " + message);
                    }
                });
    }

    /**
     * 登录示例
     */
    private void login() {
        // Guard in addition to the disabled button, so a click before init ends with a toast and
        // no SDK call.
        if (!yeeGameSDK.isInitialized()) {
            Toast.makeText(this, "请先初始化SDK", Toast.LENGTH_SHORT).show();
            return;
        }

        logU.d("开始登录");

        // Exactly one of the three callbacks is expected per attempt; only a successful login
        // refreshes the buttons, so failure and cancel leave the enabled set unchanged.
        yeeGameSDK.login(this, new LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfo userInfo, String token) {
                logU.d("登录成功，用户ID: " + userInfo.getUserId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChannelSDKExampleActivity.this, "登录成功，用户: " + userInfo.getUserName(), Toast.LENGTH_SHORT).show();
                        updateButtonStates();
                    }
                });
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMessage) {
                logU.e("登录失败: " + errorMessage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChannelSDKExampleActivity.this, "登录失败: " + errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onLoginCancel() {
                logU.d("登录取消");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChannelSDKExampleActivity.this, "登录取消", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 登出示例
     */
    private void logout() {
        // Logout is refused with a toast unless the SDK reports a logged-in user.
        if (!yeeGameSDK.isLoggedIn()) {
            Toast.makeText(this, "尚未登录", Toast.LENGTH_SHORT).show();
            return;
        }

        logU.d("开始登出");

        yeeGameSDK.logout(new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                logU.d("登出成功");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChannelSDKExampleActivity.this, "登出成功", Toast.LENGTH_SHORT).show();
                        updateButtonStates();
                    }
                });
            }

            @Override
            public void onLogoutFailure(int errorCode, String errorMessage) {
                logU.e("登出失败: " + errorMessage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChannelSDKExampleActivity.this, "登出失败: " + errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 支付示例
     */
    private void pay() {
        // This check is what makes getCurrentUser below non-null in practice; without it the
        // getUserId call could throw.
        if (!yeeGameSDK.isLoggedIn()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        logU.d("开始支付");

        // 创建支付请求
        PayRequest payRequest = new PayRequest();
        // Order id is "order_" plus the current time in milliseconds, so repeated taps normally
        // produce distinct ids.
        payRequest.setOrderId("order_" + System.currentTimeMillis());
        payRequest.setProductId("product_001");
        payRequest.setProductName("测试商品");
        // Amount is a double in the currency set on the next line, here 0.01 CNY.
        payRequest.setAmount(0.01);
        payRequest.setCurrency("CNY");
        payRequest.setUserId(yeeGameSDK.getCurrentUser().getUserId());

        // Success, failure and cancel each show a toast but do not touch button states, since
        // payment does not change the initialised or logged-in flags.
        yeeGameSDK.pay(this, payRequest, new PayCallback() {
            @Override
            public void onPaySuccess(String orderId, String transactionId, double amount, String currency) {
                logU.d("支付成功，订单ID: " + orderId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChannelSDKExampleActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onPayFailure(String orderId, int errorCode, String errorMessage) {
                logU.e("支付失败: " + errorMessage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChannelSDKExampleActivity.this, "支付失败: " + errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onPayCancel(String orderId) {
                logU.d("支付取消");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChannelSDKExampleActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Intermediate payment steps are logged only.
            @Override
            public void onPayProgress(String orderId, String message) {
                logU.d("支付进度: " + message);
            }
        });
    }

    /**
     * 显示悬浮球示例
     */
    private void showFloat() {
        // Needs only initialisation, not login, matching updateButtonStates which enables this
        // button whenever the SDK is initialised.
        if (!yeeGameSDK.isInitialized()) {
            Toast.makeText(this, "请先初始化SDK", Toast.LENGTH_SHORT).show();
            return;
        }

        logU.d("切换悬浮球状态");

        // 简化实现：直接显示悬浮球
        yeeGameSDK.showFloatView(this);
        // The toast is shown right after the call returns; it does not wait for or confirm any
        // result from showFloatView.
        Toast.makeText(this, "悬浮球已显示", Toast.LENGTH_SHORT).show();
    }

    /**
     * 数据上报示例
     */
    private void reportData() {
        // Both reports below need a logged-in user, so nothing is sent when the check fails.
        if (!yeeGameSDK.isLoggedIn()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        logU.d("上报游戏数据");

        // 上报角色信息
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId("role_123");
        roleInfo.setRoleName("测试角色");
        roleInfo.setRoleLevel(10);
        roleInfo.setServerId("server_001");
        roleInfo.setServerName("测试服务器");

        // The role report and the event report below are started back to back; the event is sent
        // without waiting for this callback.
        yeeGameSDK.submitRoleInfo(roleInfo, new DataCallback() {
            @Override
            public void onSuccess(String action, String message) {
                logU.d("角色信息上报成功");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChannelSDKExampleActivity.this, "数据上报成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(String action, int errorCode, String errorMessage) {
                logU.e("角色信息上报失败: " + errorMessage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChannelSDKExampleActivity.this, "数据上报失败: " + errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(String action, int progress) {
                logU.d("数据上报进度: " + progress + "%");
            }
        });

        // 上报游戏事件
        Map<String, Object> eventData = new HashMap<String, Object>();
        // Values are boxed into the Object map: two Integers and a Long timestamp.
        eventData.put("level", 5);
        eventData.put("score", 1000);
        eventData.put("time", System.currentTimeMillis());

        // No callback is passed, so this screen gets no success or failure signal for the event
        // report.
        yeeGameSDK.reportGameEvent("level_complete", eventData, null);
    }

    /**
     * 渠道切换示例
     */
    private void switchChannel() {
        // No initialisation check here; the button is disabled until init succeeds, via
        // updateButtonStates.
        logU.d("切换渠道");

        // 切换到vivo渠道
        yeeGameSDK.switchChannel("vivo", "vivo_app_id", "vivo_app_key", new InitCallback() {
            @Override
            public void onSuccess(String channelName, String message) {
                logU.d("渠道切换成功: " + channelName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChannelSDKExampleActivity.this, "已切换到: " + channelName, Toast.LENGTH_SHORT).show();
                        // Refreshes enablement from the SDK's state after the switch, since
                        // isInitialized and isLoggedIn may differ afterwards.
                        updateButtonStates();
                    }
                });
            }

            @Override
            public void onFailure(String channelName, int errorCode, String errorMessage) {
                logU.e("渠道切换失败: " + errorMessage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChannelSDKExampleActivity.this, "渠道切换失败: " + errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(String channelName, int progress, String message) {
                logU.d("渠道切换进度: " + progress + "% - " + message);
            }
        });
    }

    /**
     * 更新按钮状态
     */
    private void updateButtonStates() {
        // Derives every button's enabled flag from two SDK flags. Example: initialised but not
        // logged in gives Init off, Login on, Logout, Pay and Data off, Float and Switch on; once
        // logged in, Login turns off and Logout, Pay and Data turn on.
        boolean isInitialized = yeeGameSDK.isInitialized();
        boolean isLoggedIn = yeeGameSDK.isLoggedIn();

        btnInit.setEnabled(!isInitialized);
        btnLogin.setEnabled(isInitialized && !isLoggedIn);
        btnLogout.setEnabled(isInitialized && isLoggedIn);
        btnPay.setEnabled(isInitialized && isLoggedIn);
        btnFloat.setEnabled(isInitialized);
        btnData.setEnabled(isInitialized && isLoggedIn);
        btnSwitch.setEnabled(isInitialized);
    }

    /**
     * The SDK is told about the resume after the framework, then buttons are recomputed so changes
     * made while the screen was hidden show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        yeeGameSDK.onResume();
        updateButtonStates();
    }

    /**
     * Forwards the pause to the SDK after the framework's own handling.
     */
    @Override
    protected void onPause() {
        super.onPause();
        yeeGameSDK.onPause();
    }

    /**
     * Forwards destruction to the SDK; the singleton reference itself is not cleared here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        yeeGameSDK.onDestroy();
    }

    /**
     * Lets the SDK see results from activities it launched; the request codes are not filtered, so
     * every result is passed on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        yeeGameSDK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission results are passed to the SDK unfiltered as well, after the framework's handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        yeeGameSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
