/*
 * Static entry points that game code calls to initialize, log in, pay, report a role and show or
 * hide the floating window. `init` stores the app id and keys in `KyzhSpDatas`, looks up the
 * server URL, then fetches the remote config, applies its log level and package name, and may show
 * the pact and notice dialogs before setting `HASINIT` and calling back. `pushRoleInfo`,
 * `startLogin` and `startPay` first pass through `hasPermission`, which needs both `KyzhSdk.init`
 * and this `init` to have completed. Callbacks are kept in static fields so the login and pay
 * screens can find them later.
 */
package com.tellerel.sdk2.init;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Config;
import com.tellerel.sdk2.floatview.FloatUtils;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.BooleanListener;
import com.tellerel.sdk2.listener.EmptyListener;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.InitListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.NoticeListener;
import com.tellerel.sdk2.listener.PayListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.config.ConfigRequst;
import com.tellerel.sdk2.net.request.user.UserRequest;
import com.tellerel.sdk2.pager.login.KyzhLoginActivity;
import com.tellerel.sdk2.pager.pay.KyzhPayActivity;
import com.tellerel.sdk2.utils.SPUtils;
import com.tellerel.sdk2.utils.ToastUtils;
import com.tellerel.sdk2.utils.dialog.GongGaoDialog;
import com.tellerel.sdk2.utils.dialog.LoadDialog;
import com.tellerel.sdk2.utils.dialog.UserTipsDialog;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

public class KyzhLib {
    /**
     * Overwritten on every `init` call, even when init has already finished and returns early, so
     * `startLogin` opens the login screen from the most recently passed Activity.
     */
    public static Context context;
    /**
     * Replaced only once `startPay` has passed its permission and login checks; other code reads
     * it through `getPayListener`.
     */
    private static PayListener payListener;

    /**
     * Only stored by `LogoffAmount`; nothing in this class calls it.
     */
    public static GuestLoginListener logofflistener;

    public static AccountListener accountListener;  //注册/登录监听
    public static AccountListener switchSmallListener;  //切换小号
    public static LogoutListener logoutListener;    //注销监听
    public static boolean showRealName = true;    //ui/* 登录后未实名先实名认证

    /**
     * The `Boolean` flags are unboxed in the `if` tests, so passing null for `showInitDialog` or
     * `showPack` throws a `NullPointerException`; `listener` is invoked from the network
     * callbacks, not before this method returns.
     */
    public static void init(final Activity context, String appid, String loginKey, String payKey, final Boolean showInitDialog, final Boolean showPack, final InitListener listener) {
        KyzhLib.context = context;
        // After one successful init, later calls only refresh `context` and return without
        // fetching config or calling the listener again.
        if (KyzhSpDatas.HASINIT) {
            return;
        }

        LogU.getInstance("init").i("__appid：" + appid);
        LogU.getInstance("init").d("showInitDialog:" + showInitDialog + "showPack" + showPack);
        KyzhSpDatas.APPID = appid;
        KyzhSpDatas.LOGINKEY = loginKey;
        KyzhSpDatas.PAYKEY = payKey;
        if (showInitDialog) {
            LoadDialog.loadingStart(context, "正在初始化...");
        }
        // The config is requested only after the URL lookup reports success; on false nothing
        // further happens here.
        ConfigRequst.getUrl(new BooleanListener() {
            @Override
            public void result(Boolean success) {
                if (success) {
                    ConfigRequst.GetConfig(new RequestListener<Config.Data>() {
                        @Override
                        public void onSuccess(Config.Data config) {
                            //设置日志
                            try {
                                LogU.setLogLevel(config.getTiaoshi());
                            } catch (Exception e) {
                                // If reading or applying the debug level throws, logging falls
                                // back to level 0, so a bad config value does not stop init.
                                LogU.setLogLevel(0);
                                LogU.getInstance("").v(e.getMessage());
                            }

                            if (showInitDialog) {
                                LoadDialog.dismissLoadingDialog();
                            }
                            // The package name is replaced only by a non-empty value from the
                            // config; otherwise the existing value is kept.
                            if (!TextUtils.isEmpty(config.getAndroid_build())) {
                                KyzhSpDatas.PACKGAE_NAME = config.getAndroid_build();
                            }

                            // Stored before the dialogs open, because the notice dialog below
                            // reads its text back from `KyzhSpDatas.KYZHCONFIG`.
                            KyzhSpDatas.KYZHCONFIG = config;

                            // Dialogs appear only on the day's first start. The pact dialog needs
                            // `showPack` and the stored first-show flag, and the notice follows
                            // once it closes. In every branch, `HASINIT` becomes true just before
                            // `listener.success()`, so `hasPermission` keeps refusing calls until
                            // the dialogs are dismissed.
                            if (GongGaoDialog.isTodayFirstStartApp(context, false)) {
                                if (showPack && SPUtils.getSPFirstShow()) {
                                    UserTipsDialog.showPactDialog(context, config.getZhiyin(), new EmptyListener() {
                                        @Override
                                        public void notice() {
                                            GongGaoDialog.loadingStart(context, KyzhSpDatas.KYZHCONFIG.getGonggao(), new EmptyListener() {
                                                @Override
                                                public void notice() {
                                                    KyzhSpDatas.HASINIT = true;
                                                    listener.success();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    GongGaoDialog.loadingStart(context, KyzhSpDatas.KYZHCONFIG.getGonggao(), new EmptyListener() {
                                        @Override
                                        public void notice() {
                                            KyzhSpDatas.HASINIT = true;
                                            listener.success();
                                        }
                                    });
                                }
                            } else {
                                KyzhSpDatas.HASINIT = true;
                                listener.success();
                            }
                        }

                        @Override
                        public void error(String error) {
                            // On a config error `HASINIT` stays false, so the early return does
                            // not block a later retry of `init`.
                            if (showInitDialog) {
                                LoadDialog.dismissLoadingDialog();
                            }
                            LogU.getInstance("net").e(error);
                            listener.error();
                        }
                    });
                }
            }
        });
    }

    /**
     * Resets the in-memory login state, re-enables auto-login and the float flag, clears stored
     * preferences and closes the floating window. Clearing `HASLOGIN` together with the token
     * stops `KyzhSdk`'s resume callback from reopening the float.
     */
    public static void cleanData() {
        LogU.getInstance("Kyzh").i("清除数据");
        KyzhSpDatas.KYZHTOKEN = "";
        KyzhSpDatas.selectItem = null;
        KyzhSpDatas.userName = "";
        SPUtils.setSPAutoLogin(true);
        SPUtils.setFloatShow(true);
        SPUtils.clean();
        FloatUtils.closeFloatWindow(0);
        KyzhSpDatas.HASLOGIN = false;
    }

    public static void logOut(LogoutListener listener) {
        cleanData();
        // Called synchronously after the local clean-up; no server request is made, and a null
        // listener throws.
        listener.success();
    }

    /**
     * 登陆成功后，上传角色日志
     *
     * @param roleName   游戏角色名
     * @param charId     游戏角色id
     * @param level      游戏角色等级
     * @param power      游戏战斗力
     * @param serverId   游戏所在区服id
     * @param serverName 游戏所在区服名称
     */
    public static void pushRoleInfo(String roleName, String charId, String level, String power, String serverId, String serverName, final GuestLoginListener listener) {
        // `hasPermission` shows its own toast, so this returns without calling `listener`.
        if (!hasPermission()) {
            return;
        }
        LogU.getInstance("Kyzh角色").i("pushRoleInfo开始上传角色日志");
        LogU.getInstance("Kyzh角色").i("roleName  : " + roleName);
        LogU.getInstance("Kyzh角色").i("charId    : " + charId);
        LogU.getInstance("Kyzh角色").i("level     : " + level);
        LogU.getInstance("Kyzh角色").i("power     : " + power);
        LogU.getInstance("Kyzh角色").i("serverId  : " + serverId);
        LogU.getInstance("Kyzh角色").i("serverName: " + serverName);
        // A null `selectItem` means no sub-account is chosen; the user sees a toast and `listener`
        // is not called.
        if (KyzhSpDatas.selectItem == null) {
            ToastUtils.showL(context, "没有选择小号");
            return;
        }

        UserRequest.pushRoleInfo(roleName, charId, level, power, serverId, serverName, new RequestListener<String>() {
            @Override
            public void onSuccess(String message) {
                listener.success();
            }

            @Override
            public void error(String error) {
                listener.error(error);
            }
        });
    }

    /**
     * `HASAPPINIT` is checked before `HASINIT`, so a missing `KyzhSdk.init` is reported even while
     * `init` is still running; the toasts use `KyzhSdk.Kyzhcontext`.
     */
    public static Boolean hasPermission() {
        if (!KyzhSpDatas.HASAPPINIT) {
            ToastUtils.showL(KyzhSdk.Kyzhcontext, " 游戏接入异常 ，初始化失败");
            return false;
        }

        if (!KyzhSpDatas.HASINIT) {
            ToastUtils.showL(KyzhSdk.Kyzhcontext, "正在初始化请等待");
            return false;
        }
        return true;
    }

    public static void noticeID(Activity context, NoticeListener listener) {

        UserRequest.noticeID(listener);
    }

    /**
     * Only stores the listener; nothing is requested here.
     */
    public static void LogoffAmount(GuestLoginListener listener) {

        logofflistener = listener;
    }
    /***
     * 打开浮窗
     */
    public static void openFloatingView(final Activity activity) {
        LogU.getInstance("KyzhFloat").d("弹窗测试 手动开启开启悬浮球");
        FloatUtils.openFloatWindow(activity);
    }

    /***
     * 关闭浮窗
     */
    public static void closeFloatingView(Activity activity) {
        LogU.getInstance("KyzhFloat").d("弹窗测试 隐藏浮窗");
        // Uses the same argument 0 as `cleanData`, while `KyzhSdk`'s pause and stop callbacks pass
        // 1; the `activity` parameter is not used.
        FloatUtils.closeFloatWindow(0);
    }

    /**
     * 注销账号监听
     */
    public static void setChangeAmountListener(LogoutListener listener) {
        logoutListener = listener;
    }
    /**
     * 切换小号监听
     */
    public static void setChangeSmallListener(AccountListener listener) {
        switchSmallListener = listener;
    }
    /**
     * 登录
     */
    public static void startLogin(AccountListener listener) {

        if (!hasPermission()) {
            return;
        }

        // The listener is kept only after the permission check passes, and the login screen starts
        // from the Context saved by `init`.
        accountListener = listener;
        LogU.getInstance("").d("开启登录");
        KyzhLoginActivity.start(context);
    }


    public static PayListener getPayListener() {
        return payListener;
    }

    /**
     * 支付
     *
     * @param cpOrderId 游戏方的业务订单号
     * @param serverId  游戏区服Id
     * @param amount    原始金额
     * @param charid    游戏角色ID
     * @param extinfo   扩展信息
     */
    public static void startPay(Activity context, String cpOrderId, String serverId, String amount, String charid, String extinfo, PayListener listener) {
        LogU.getInstance("KYZH支付").i("startPay");
        if (!hasPermission()) {
            LogU.getInstance("KYZH支付").i("getUserInfo1");
            return;
        }

        if (KyzhSpDatas.selectItem == null) {
            // When no sub-account is selected the error is reported synchronously, and the
            // previously stored `payListener` is left unchanged.
            listener.error("您暂未登录,请先登录");
        } else {
            LogU.getInstance("KYZH支付").i("orderid: " + cpOrderId);
            LogU.getInstance("KYZH支付").i("server : " + serverId);
            LogU.getInstance("KYZH支付").i("money  : " + amount);
            LogU.getInstance("KYZH支付").i("extinfo: " + extinfo);
            LogU.getInstance("KYZH支付").i("charid : " + charid);
            LogU.getInstance("KYZH支付").i("开始支付");

            // Each accepted call replaces the stored listener, so only the latest payment's
            // callback is reachable through `getPayListener`.
            payListener = listener;

            HashMap<String, String> payInfo = new HashMap<>();
            payInfo.put("orderid", cpOrderId);
            payInfo.put("server", serverId);
            payInfo.put("money", amount);
            payInfo.put("extinfo", extinfo);
            payInfo.put("charid", charid);
            // The pay screen takes `extinfo` before `charid`, which is the reverse of this
            // method's parameter order.
            KyzhPayActivity.start(context, cpOrderId, serverId, amount, extinfo, charid);
        }
    }
}
