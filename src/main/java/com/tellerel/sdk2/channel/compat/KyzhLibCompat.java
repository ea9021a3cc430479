/*
 * Adapts the legacy static KyzhLib entry points to ChannelManager. init builds a ChannelConfig for
 * the fixed "kyzh" channel and passes it to the manager. login, logout and pay look up the
 * manager's login or pay provider on each call and translate that provider's callbacks into the
 * legacy listeners. Callers set the public static listener fields before calling login or logout,
 * because those methods read the fields only when a result arrives. login, logout and pay report
 * any exception thrown during the call as an error on their listener, while init only logs.
 */
package com.tellerel.sdk2.channel.compat;

import android.app.Activity;
import android.content.Context;

import com.tellerel.sdk2.channel.core.callback.InitCallback;
import com.tellerel.sdk2.channel.core.callback.LoginCallback;
import com.tellerel.sdk2.channel.core.callback.LogoutCallback;
import com.tellerel.sdk2.channel.core.callback.PayCallback;
import com.tellerel.sdk2.channel.core.manager.ChannelManager;
import com.tellerel.sdk2.channel.core.model.ChannelConfig;
import com.tellerel.sdk2.channel.core.model.PayRequest;
import com.tellerel.sdk2.channel.core.model.UserInfo;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.InitListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.PayListener;
import com.tellerel.sdk2.utils.log.LogU;

/**
 * KyzhLib 兼容层
 * 保持原有 KyzhLib 类的接口不变，内部调用渠道管理器
 */
public class KyzhLibCompat {

    private static final String TAG = "KyzhLibCompat";
    private static final LogU logU = LogU.getInstance(TAG);

    // 保持原有的静态变量
    public static Context context = null;
    /**
     * Receives login results. The anonymous callback reads this field when the provider calls
     * back, not when login is called, so replacing it while a login is pending redirects that
     * result.
     */
    public static AccountListener accountListener = null;
    public static AccountListener switchSmallListener = null;
    /**
     * Read in the same deferred way by logout's callback.
     */
    public static LogoutListener logoutListener = null;
    public static GuestLoginListener logofflistener = null;

    /**
     * Used both as the channel name inside the config and as the key passed to
     * ChannelManager.initialize, so the two always match.
     */
    private static final String DEFAULT_CHANNEL = "kyzh";

    /**
     * 初始化SDK - 保持原有接口不变
     */
    public static void init(final Activity activity, String appId, String appKey, String appSecret,
                           final Boolean showInitDialog, final Boolean showPack, final InitListener listener) {

        logU.d("兼容层初始化，AppID: " + appId);
        // Assigned before the try block, so context holds the activity even when initialization
        // then throws.
        context = activity;

        try {
            // 构建渠道配置
            ChannelConfig config = new ChannelConfig();
            config.setChannelName(DEFAULT_CHANNEL);
            config.setAppId(appId);
            config.setAppKey(appKey);
            config.setAppSecret(appSecret);
            // Debug mode is forced off here, whatever the caller wants.
            config.setDebugMode(false);
            // The boxed flags are stored as given, so a null Boolean reaches the channel as null
            // rather than false.
            config.setExtraParam("showInitDialog", showInitDialog);
            config.setExtraParam("showPack", showPack);

            // 转换回调
            InitCallback callback = new InitCallback() {
                @Override
                public void onSuccess(String channelName, String message) {
                    logU.d("兼容层初始化成功: " + message);
                    if (listener != null) {
                        listener.success();
                    }
                }

                @Override
                public void onFailure(String channelName, int errorCode, String message) {
                    logU.e("兼容层初始化失败: " + message);
                    // InitListener exposes only success(), so failures here and in the catch block
                    // are logged and the caller gets no notification.
                    if (listener != null) {
                        logU.e("初始化失败，但原有接口无失败回调");
                    }
                }

                @Override
                public void onProgress(String channelName, int progress, String message) {
                    // Progress is only logged and is never forwarded to the legacy listener.
                    logU.d("兼容层初始化进度: " + progress + "% - " + message);
                }
            };

            // 通过渠道管理器初始化
            ChannelManager.getInstance().initialize(activity, DEFAULT_CHANNEL, config, callback);

        } catch (Exception e) {
            // This catch sees only exceptions thrown while the config is built or initialize runs;
            // anything thrown later inside the callback is outside it.
            logU.e("兼容层初始化异常", e);
            if (listener != null) {
                logU.e("初始化异常，但原有接口无失败回调: " + e.getMessage());
            }
        }
    }

    /**
     * 登录 - 保持原有接口不变
     */
    public static void login(Activity activity) {
        logU.d("兼容层登录");

        try {
            // The provider is fetched again on every call, so a provider the manager sets up after
            // init is picked up without re-registering anything.
            ChannelManager manager = ChannelManager.getInstance();

            // Without a login provider accountListener gets an error. The same holds for logout
            // and pay.
            if (manager.getLoginProvider() != null) {
                manager.getLoginProvider().login(activity, new LoginCallback() {
                    @Override
                    public void onLoginSuccess(UserInfo userInfo, String token) {
                        logU.d("兼容层登录成功");
                        if (accountListener != null) {
                            // The arguments follow AccountListener.success(token, userId), with
                            // the token first.
                            accountListener.success(token, userInfo.getUserId());
                        }
                    }

                    @Override
                    public void onLoginFailure(int errorCode, String message) {
                        logU.e("兼容层登录失败: " + message);
                        if (accountListener != null) {
                            accountListener.error(message);
                        }
                    }

                    @Override
                    public void onLoginCancel() {
                        logU.d("兼容层登录取消");
                        if (accountListener != null) {
                            // Cancel becomes an ordinary error with a fixed text, so callers can
                            // tell it apart from a failure only by the message.
                            accountListener.error("登录取消");
                        }
                    }
                });
            } else if (accountListener != null) {
                accountListener.error("登录提供者未初始化");
            }

        } catch (Exception e) {
            logU.e("兼容层登录异常", e);
            if (accountListener != null) {
                // The exception message is appended as is; an exception with a null message
                // produces "登录异常: null".
                accountListener.error("登录异常: " + e.getMessage());
            }
        }
    }

    /**
     * 登出 - 保持原有接口不变
     */
    public static void logout() {
        logU.d("兼容层登出");

        try {
            ChannelManager manager = ChannelManager.getInstance();

            // Same pattern as login: no provider means an immediate error to logoutListener, with
            // no call to any provider.
            if (manager.getLoginProvider() != null) {
                manager.getLoginProvider().logout(new LogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        logU.d("兼容层登出成功");
                        if (logoutListener != null) {
                            logoutListener.success();
                        }
                    }

                    @Override
                    public void onLogoutFailure(int errorCode, String message) {
                        logU.e("兼容层登出失败: " + message);
                        if (logoutListener != null) {
                            logoutListener.error(message);
                        }
                    }
                });
            } else if (logoutListener != null) {
                logoutListener.error("登录提供者未初始化");
            }

        } catch (Exception e) {
            logU.e("兼容层登出异常", e);
            if (logoutListener != null) {
                logoutListener.error("登出异常: " + e.getMessage());
            }
        }
    }

    /**
     * 支付 - 保持原有接口不变
     */
    public static void pay(Activity activity, String orderId, String productId, String productName,
                          double amount, PayListener payListener) {

        logU.d("兼容层支付，订单ID: " + orderId + ", 金额: " + amount);

        try {
            // 构建支付请求
            PayRequest request = new PayRequest();
            request.setOrderId(orderId);
            request.setProductId(productId);
            request.setProductName(productName);
            // The amount passes through as the given double, for example 6.0 stays 6.0, with no
            // rounding or unit conversion here.
            request.setAmount(amount);
            // The currency is fixed and is not a parameter of the legacy pay signature.
            request.setCurrency("CNY"); // 默认人民币

            // 转换支付回调
            PayCallback callback = new PayCallback() {
                @Override
                public void onPaySuccess(String orderId, String transactionId, double amount, String currency) {
                    logU.d("兼容层支付成功");
                    if (payListener != null) {
                        // orderId here is the callback's parameter, which shadows the method's
                        // argument, so the caller receives the order id the provider reports.
                        // transactionId, amount and currency are dropped.
                        payListener.success(orderId);
                    }
                }

                @Override
                public void onPayFailure(String orderId, int errorCode, String message) {
                    logU.e("兼容层支付失败: " + message);
                    if (payListener != null) {
                        payListener.error(message);
                    }
                }

                @Override
                public void onPayCancel(String orderId) {
                    logU.d("兼容层支付取消");
                    if (payListener != null) {
                        // Cancel is reported through error(), as in login.
                        payListener.error("支付取消");
                    }
                }

                @Override
                public void onPayProgress(String orderId, String progress) {
                    logU.d("兼容层支付进度: " + progress);
                }
            };

            // 通过渠道管理器发起支付
            ChannelManager manager = ChannelManager.getInstance();

            // The pay provider is looked up separately from the login provider, so pay can work or
            // fail independently of login.
            if (manager.getPayProvider() != null) {
                manager.getPayProvider().pay(activity, request, callback);
            } else if (payListener != null) {
                payListener.error("支付提供者未初始化");
            }

        } catch (Exception e) {
            logU.e("兼容层支付异常", e);
            if (payListener != null) {
                // The message is built the same way as in login, for example "支付异常: null" when the
                // exception carries no message.
                payListener.error("支付异常: " + e.getMessage());
            }
        }
    }

    /**
     * 检查是否已初始化
     */
    public static boolean isInitialized() {
        // Reports the manager's state, which does not show whether this class's init was the call
        // that set it.
        return ChannelManager.getInstance().isInitialized();
    }

    /**
     * 获取登录状态
     */
    public static boolean isLoggedIn() {
        ChannelManager manager = ChannelManager.getInstance();
        // Returns false when no login provider exists, so "not logged in" and "no provider" look
        // the same to callers.
        if (manager.getLoginProvider() != null) {
            return manager.getLoginProvider().isLoggedIn();
        }
        return false;
    }

    /**
     * 获取当前用户信息
     */
    public static UserInfo getCurrentUser() {
        ChannelManager manager = ChannelManager.getInstance();
        if (manager.getLoginProvider() != null) {
            // Returns null both when no provider exists and when the provider itself returns null,
            // so callers must null-check the result.
            return manager.getLoginProvider().getCurrentUser();
        }
        return null;
    }

    /**
     * Activity生命周期方法（保持原有接口）
     */
    public static void onResume() {
        // Forwards directly with no initialization or null check at this layer, as onPause and
        // onDestroy do.
        ChannelManager.getInstance().onResume();
    }

    public static void onPause() {
        ChannelManager.getInstance().onPause();
    }

    public static void onDestroy() {
        ChannelManager.getInstance().onDestroy();
    }
}
