/*
 * Demo screen that drives the channel SDK step by step: startup, login, logout, a test payment,
 * role reporting and a floating view. onCreate looks up the views, wires each button to one action
 * and schedules SDK init after 500 ms. A successful init schedules a login one second later. The
 * currentUser field is set by a successful login and cleared by a successful logout. updateUI
 * reads that field together with the SDK's isInitialized() flag to enable or disable each button.
 * SDK results are passed to runOnUiThread before views are touched, and the shared Handler's
 * pending delays are dropped in onDestroy.
 */
package com.tellerel.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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

/**
 * 渠道sdk演示类
 */
public class MainActivity extends Activity {

    private static final String TAG = "NewChannelDemo";

    /**
     * Static, so every instance logs through one LogU created once with the same tag.
     */
    private static final LogU logU = LogU.getInstance(TAG);

    // UI组件
    private Button btnInit, btnLogin, btnLogout, btnPay;
    private Button btnSubmitRoleInfo, btnShowFloat, btnHideFloat;
    /**
     * updateUI never touches this button, so it stays enabled whether or not the SDK is
     * initialized or a user is logged in.
     */
    private Button btnGotoOldDemo;
    private TextView tvStatus, tvUserInfo;

    // 状态管理
    private UserInfo currentUser;
    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper. The delayed init and the delayed auto-login both post through it,
     * which lets onDestroy cancel both with one call.
     */
    private final Handler handler = new Handler();

    /**
     * The order matters: the layout must be set before initViews can find the views, and initViews
     * must run before autoInitSDK so that the status text view exists when the first status is
     * written.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_channel_demo);

        initViews();
        setupClickListeners();
        autoInitSDK();
    }

    /**
     * Each lookup must match an id in the layout set in onCreate; a missing id leaves the field
     * null, which updateStatus, updateUserInfo and updateUI each tolerate by skipping that view.
     */
    private void initViews() {
        btnInit = findViewById(R.id.btn_init);
        btnLogin = findViewById(R.id.btn_login);
        btnLogout = findViewById(R.id.btn_logout);
        btnPay = findViewById(R.id.btn_pay);
        btnSubmitRoleInfo = findViewById(R.id.btn_submit_role_info);
        btnShowFloat = findViewById(R.id.btn_show_float);
        btnHideFloat = findViewById(R.id.btn_hide_float);
        btnGotoOldDemo = findViewById(R.id.btn_goto_old_demo);
        tvStatus = findViewById(R.id.tv_status);
        tvUserInfo = findViewById(R.id.tv_user_info);

        // 初始化UI状态
        updateUI();
    }

    /**
     * Each listener only forwards to one method. Whether a tap is possible at all is decided by
     * the enabled state that updateUI sets.
     */
    private void setupClickListeners() {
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

        btnSubmitRoleInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoleInfoDialog();
            }
        });

        btnShowFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloatWindow();
            }
        });

        btnHideFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloatWindow();
            }
        });

        // 跳转到原版Demo
        btnGotoOldDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoOldDemo();
            }
        });
    }

    /**
     * 初始化SDK
     */
    private void initSDK() {
        // The status is written before the SDK call, so it shows at once. Each callback then sends
        // its view work through runOnUiThread, because Android views may only be changed on the
        // main thread.
        logU.d("开始初始化SDK...");
        updateStatus("正在初始化SDK...");

        YeeGameSDK.getInstance().init(this, new InitCallback() {
            @Override
            public void onSuccess(String channelName, String message) {
                logU.d("SDK初始化成功: " + channelName + " - " + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus("SDK初始化成功");
                        Toast.makeText(MainActivity.this, "SDK初始化成功", Toast.LENGTH_SHORT).show();
                        updateUI();

                        // SDK初始化成功后自动触发登录
                        autoLogin();
                    }
                });
            }

            @Override
            public void onFailure(String channelName, int errorCode, String errorMessage) {
                logU.e("SDK初始化失败: " + channelName + " - " + errorMessage + " (错误码: " + errorCode + ")");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus("SDK初始化失败: " + errorMessage);
                        Toast.makeText(MainActivity.this, "SDK初始化失败", Toast.LENGTH_SHORT).show();
                        // If isInitialized() still returns false after a failure, updateUI leaves
                        // the init button enabled so the user can try again.
                        updateUI();
                    }
                });
            }

            @Override
            public void onProgress(String channelName, int progress, String message) {
                logU.d("SDK初始化进度: " + channelName + " - " + progress + "% - " + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress only rewrites the status text, for example "初始化进度: 40% - …" for
                        // progress 40; the button states are left unchanged.
                        updateStatus("初始化进度: " + progress + "% - " + message);
                    }
                });
            }
        });
    }

    /**
     * 用户登录
     */
    private void login() {
        // Also reached from autoLogin once its delay has passed.
        logU.d("开始用户登录...");
        updateStatus("正在登录...");

        YeeGameSDK.getInstance().login(this, new LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfo userInfo, String token) {
                logU.d("登录成功，用户ID: " + userInfo.getUserId());
                // Assigned before posting, so the posted runnable finds the new user when
                // updateUserInfo and updateUI read the field.
                currentUser = userInfo;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus("登录成功");
                        updateUserInfo();
                        Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        updateUI();
                    }
                });
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMessage) {
                logU.e("登录失败: " + errorMessage + " (错误码: " + errorCode + ")");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure and cancel leave currentUser as it was, so the shown user info
                        // and the button states stay unchanged.
                        updateStatus("登录失败: " + errorMessage);
                        Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        updateUI();
                    }
                });
            }

            @Override
            public void onLoginCancel() {
                logU.d("用户取消登录");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus("用户取消登录");
                        Toast.makeText(MainActivity.this, "登录已取消", Toast.LENGTH_SHORT).show();
                        updateUI();
                    }
                });
            }
        });
    }

    /**
     * 用户登出
     */
    private void logout() {
        // Unlike init, login and pay, the SDK's logout call takes no Activity argument.
        logU.d("开始用户登出...");
        updateStatus("正在登出...");

        YeeGameSDK.getInstance().logout(new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                logU.d("登出成功");
                // Once cleared, pay returns early, autoLogin's check passes again, and updateUI
                // disables logout, pay and role reporting.
                currentUser = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus("登出成功");
                        updateUserInfo();
                        Toast.makeText(MainActivity.this, "登出成功", Toast.LENGTH_SHORT).show();
                        updateUI();
                    }
                });
            }

            @Override
            public void onLogoutFailure(int errorCode, String errorMessage) {
                logU.e("登出失败: " + errorMessage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed logout keeps currentUser, so the user stays logged in as far as
                        // this screen is concerned.
                        updateStatus("登出失败: " + errorMessage);
                        Toast.makeText(MainActivity.this, "登出失败", Toast.LENGTH_SHORT).show();
                        updateUI();
                    }
                });
            }
        });
    }

    private void pay() {
        // Guards the getUserId() call below. It needs a logged-in user even if the pay button was
        // somehow reached while disabled.
        if (currentUser == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        logU.d("开始发起支付...");
        updateStatus("正在发起支付...");

        PayRequest payRequest = new PayRequest();
        // The id is "ORDER_" followed by the current millisecond count, so two taps within the
        // same millisecond would produce the same id.
        payRequest.setOrderId("ORDER_" + System.currentTimeMillis());
        payRequest.setProductId("PRODUCT_001");
        payRequest.setProductName("测试商品");
        // A fixed test amount of 0.01 passed as a double in CNY. Every field except the order id
        // and the user id is a literal.
        payRequest.setAmount(0.01); // 一分钱测试
        payRequest.setCurrency("CNY");
        payRequest.setProductDescription("这是一个测试支付订单");
        payRequest.setUserId(currentUser.getUserId());
        payRequest.setRoleId("ROLE_001");
        payRequest.setRoleName("测试角色");
        payRequest.setServerId("SERVER_001");
        payRequest.setServerName("测试服务器");
        payRequest.setQuantity(1);

        // All four outcomes update the status, but only success, failure and cancel show a toast
        // and refresh the buttons.
        YeeGameSDK.getInstance().pay(this, payRequest, new PayCallback() {
            @Override
            public void onPaySuccess(String orderId, String transactionId, double amount, String currency) {
                logU.d("支付成功，订单ID: " + orderId + ", 交易ID: " + transactionId + ", 金额: " + amount);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus("支付成功，订单ID: " + orderId);
                        Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        updateUI();
                    }
                });
            }

            @Override
            public void onPayFailure(String orderId, int errorCode, String errorMessage) {
                logU.e("支付失败，订单ID: " + orderId + ", 错误: " + errorMessage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus("支付失败: " + errorMessage);
                        Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        updateUI();
                    }
                });
            }

            @Override
            public void onPayCancel(String orderId) {
                logU.d("支付取消，订单ID: " + orderId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus("支付已取消");
                        Toast.makeText(MainActivity.this, "支付已取消", Toast.LENGTH_SHORT).show();
                        updateUI();
                    }
                });
            }

            @Override
            public void onPayProgress(String orderId, String message) {
                logU.d("支付进度，订单ID: " + orderId + ", 消息: " + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress only changes the status line; the buttons stay as they are
                        // until a final outcome arrives.
                        updateStatus("支付进度: " + message);
                    }
                });
            }
        });
    }

    /**
     * 显示悬浮球
     */
    private void showFloatWindow() {
        logU.d("显示悬浮球");
        // No callback or result is checked here, so the status and toast that follow show even if
        // the SDK did not display anything.
        YeeGameSDK.getInstance().showFloatView(this);
        updateStatus("悬浮球已显示");
        Toast.makeText(this, "悬浮球已显示", Toast.LENGTH_SHORT).show();
    }

    /**
     * 隐藏悬浮球
     */
    private void hideFloatWindow() {
        logU.d("隐藏悬浮球");
        // Like showFloatWindow, this reports its status without any confirmation from the SDK.
        YeeGameSDK.getInstance().hideFloatView();
        updateStatus("悬浮球已隐藏");
        Toast.makeText(this, "悬浮球已隐藏", Toast.LENGTH_SHORT).show();
    }

    /**
     * 更新状态显示
     */
    private void updateStatus(String status) {
        // Null check so a call made before initViews has assigned the view does nothing instead of
        // throwing.
        if (tvStatus != null) {
            tvStatus.setText("状态: " + status);
        }
    }

    /**
     * 更新用户信息显示
     */
    private void updateUserInfo() {
        if (tvUserInfo != null) {
            if (currentUser != null) {
                // Built by string concatenation, so a getter that returns null appears as the text
                // "null" rather than failing.
                String userInfo = "用户信息\n" +
                               "用户ID: " + currentUser.getUserId() + "\n" +
                               "用户名: " + currentUser.getUserName() + "\n" +
                               "渠道: " + currentUser.getChannelId();
                tvUserInfo.setText(userInfo);
            } else {
                tvUserInfo.setText("用户信息: 未登录");
            }
        }
    }

    /**
     * 根据当前状态更新UI
     */
    private void updateUI() {
        // Every button state comes from these two flags. For example, initialized and not logged
        // in gives: init disabled, login enabled, logout, pay and role report disabled, both
        // floating-view buttons enabled.
        boolean isSDKInitialized = YeeGameSDK.getInstance().isInitialized();
        boolean isLoggedIn = currentUser != null;

        // 更新按钮状态
        if (btnInit != null) {
            btnInit.setEnabled(!isSDKInitialized);
            // Each button uses one ARGB literal when enabled and another when disabled, repeated
            // in the same way for every button below.
            btnInit.setBackgroundColor(!isSDKInitialized ? 0xFF2196F3 : 0xFFBDBDBD);
        }

        if (btnLogin != null) {
            // Login requires an initialized SDK and no current user, which prevents a second login
            // on top of an existing one.
            boolean canLogin = isSDKInitialized && !isLoggedIn;
            btnLogin.setEnabled(canLogin);
            btnLogin.setBackgroundColor(canLogin ? 0xFF2196F3 : 0xFFBDBDBD);
        }

        if (btnLogout != null) {
            boolean canLogout = isSDKInitialized && isLoggedIn;
            btnLogout.setEnabled(canLogout);
            btnLogout.setBackgroundColor(canLogout ? 0xFF2196F3 : 0xFFBDBDBD);
        }

        if (btnPay != null) {
            boolean canPay = isSDKInitialized && isLoggedIn;
            btnPay.setEnabled(canPay);
            btnPay.setBackgroundColor(canPay ? 0xFF2196F3 : 0xFFBDBDBD);
        }

        if (btnSubmitRoleInfo != null) {
            boolean canSubmitInfo = isSDKInitialized && isLoggedIn;
            btnSubmitRoleInfo.setEnabled(canSubmitInfo);
            btnSubmitRoleInfo.setBackgroundColor(canSubmitInfo ? 0xFF2196F3 : 0xFFBDBDBD);
        }

        if (btnShowFloat != null) {
            btnShowFloat.setEnabled(isSDKInitialized);
            btnShowFloat.setBackgroundColor(isSDKInitialized ? 0xFF2196F3 : 0xFFBDBDBD);
        }

        if (btnHideFloat != null) {
            btnHideFloat.setEnabled(isSDKInitialized);
            btnHideFloat.setBackgroundColor(isSDKInitialized ? 0xFF2196F3 : 0xFFBDBDBD);
        }
    }

    /**
     * 跳转到原版Demo
     */
    private void gotoOldDemo() {
        logU.d("跳转到原版Demo");
        // Starts the other activity on top without finishing this one, so pressing back returns
        // here with its state intact.
        Intent intent = new Intent(this, OldMainActivity.class);
        startActivity(intent);
    }

    /**
     * 自动初始化SDK
     * 应用启动时自动调用SDK初始化
     */
    private void autoInitSDK() {
        logU.d("应用启动，自动初始化SDK...");
        updateStatus("正在自动初始化SDK...");

        // 延迟500ms后自动初始化
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initSDK();
            }
        }, 500);
    }

    /**
     * 显示角色信息输入对话框
     */
    private void showRoleInfoDialog() {
        logU.d("显示角色信息对话框");

        // 创建对话框布局
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 50, 50, 50);

        // 角色名称
        TextView tvRoleName = new TextView(this);
        tvRoleName.setText("角色名称:");
        tvRoleName.setTextSize(16);
        layout.addView(tvRoleName);

        // Declared final because the positive-button listener, an anonymous class, reads it later.
        // Each field is prefilled with a sample value so the report can be sent without typing.
        final EditText etRoleName = new EditText(this);
        etRoleName.setHint("请输入角色名称");
        etRoleName.setText("测试角色");
        layout.addView(etRoleName);

        // 角色ID
        TextView tvRoleId = new TextView(this);
        tvRoleId.setText("角色ID:");
        tvRoleId.setTextSize(16);
        layout.addView(tvRoleId);

        final EditText etRoleId = new EditText(this);
        etRoleId.setHint("请输入角色ID");
        etRoleId.setText("10001");
        layout.addView(etRoleId);

        // 角色等级
        TextView tvLevel = new TextView(this);
        tvLevel.setText("角色等级:");
        tvLevel.setTextSize(16);
        layout.addView(tvLevel);

        final EditText etLevel = new EditText(this);
        etLevel.setHint("请输入角色等级");
        etLevel.setText("99");
        layout.addView(etLevel);

        // 角色战力
        TextView tvPower = new TextView(this);
        tvPower.setText("角色战力:");
        tvPower.setTextSize(16);
        layout.addView(tvPower);

        final EditText etPower = new EditText(this);
        etPower.setHint("请输入角色战力");
        etPower.setText("50000");
        layout.addView(etPower);

        // 服务器ID
        TextView tvServerId = new TextView(this);
        tvServerId.setText("服务器ID:");
        tvServerId.setTextSize(16);
        layout.addView(tvServerId);

        final EditText etServerId = new EditText(this);
        etServerId.setHint("请输入服务器ID");
        etServerId.setText("1001");
        layout.addView(etServerId);

        // 服务器名称
        TextView tvServerName = new TextView(this);
        tvServerName.setText("服务器名称:");
        tvServerName.setTextSize(16);
        layout.addView(tvServerName);

        final EditText etServerName = new EditText(this);
        etServerName.setHint("请输入服务器名称");
        etServerName.setText("测试服务器");
        layout.addView(etServerName);

        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("角色信息上报");
        builder.setView(layout);
        builder.setPositiveButton("上报", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimming means input made only of spaces counts as empty in the check below.
                String roleName = etRoleName.getText().toString().trim();
                String roleId = etRoleId.getText().toString().trim();
                String levelStr = etLevel.getText().toString().trim();
                String powerStr = etPower.getText().toString().trim();
                String serverId = etServerId.getText().toString().trim();
                String serverName = etServerName.getText().toString().trim();

                // 验证输入
                if (roleName.isEmpty() || roleId.isEmpty() || levelStr.isEmpty() ||
                    powerStr.isEmpty() || serverId.isEmpty() || serverName.isEmpty()) {
                    // An AlertDialog button dismisses the dialog after its listener returns, so on
                    // this error the typed values are lost and the dialog must be opened again.
                    Toast.makeText(MainActivity.this, "请填写完整的角色信息", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // "99" parses to 99. Non-digits, or a level above the int range such as
                    // "3000000000", throw NumberFormatException and lead to the toast below
                    // instead of a report.
                    int level = Integer.parseInt(levelStr);
                    // Combat power is parsed as a long, so values beyond the int range, such as
                    // 5000000000, are accepted here.
                    long power = Long.parseLong(powerStr);

                    // 提交角色信息
                    submitRoleInfo(roleName, roleId, level, power, serverId, serverName);
                } catch (NumberFormatException e) {
                    Toast.makeText(MainActivity.this, "等级和战力必须为数字", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener means the cancel button only closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 提交角色信息到渠道SDK
     */
    private void submitRoleInfo(String roleName, String roleId, int level, long power, String serverId, String serverName) {
        // Reached only after the dialog has checked that nothing is empty and both numbers parse.
        logU.d("提交角色信息: " + roleName + ", " + roleId + ", " + level + ", " + power + ", " + serverId + ", " + serverName);

        // 创建RoleInfo对象
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleName(roleName);
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleLevel(level);
        roleInfo.setCombatPower(power);
        roleInfo.setServerId(serverId);
        roleInfo.setServerName(serverName);
        // Two separate clock reads, so the creation and last-login times can differ by a
        // millisecond.
        roleInfo.setCreateTime(System.currentTimeMillis());
        roleInfo.setLastLoginTime(System.currentTimeMillis());

        // 调用YeeGameSDK上报角色信息
        YeeGameSDK.getInstance().submitRoleInfo(roleInfo, new DataCallback() {
            @Override
            public void onSuccess(String eventName, String message) {
                logU.d("角色信息上报成功: " + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "角色信息上报成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(String eventName, int errorCode, String errorMessage) {
                logU.e("角色信息上报失败: " + errorCode + " - " + errorMessage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "角色信息上报失败: " + errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onProgress(String eventName, int progress) {
                // Progress is only logged and never shown on screen.
                logU.d("角色信息上报进度: " + progress + "%");
            }
        });
    }

    /**
     * 自动登录
     * SDK初始化成功后自动调用登录
     */
    private void autoLogin() {
        // Called only from the init success path, and its delayed login also runs on the shared
        // handler.
        logU.d("SDK初始化成功，开始自动登录...");

        // 延迟1000ms后自动登录
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 检查是否已经登录
                if (currentUser == null) {
                    logU.d("执行自动登录操作");
                    updateStatus("正在自动登录...");
                    login();
                } else {
                    logU.d("用户已登录，跳过自动登录");
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable and message on this handler, so a pending
        // delayed init or auto-login never runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        logU.d("Activity销毁");
    }
}
