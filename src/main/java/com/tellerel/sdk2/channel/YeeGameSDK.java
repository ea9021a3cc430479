/*
 * Acts as the single entry point a game calls. It reads channel settings from the manifest or from
 * arguments, packs them into a ChannelConfig and hands them to the ChannelManager singleton. It
 * then forwards login, logout, payment, data reporting, float view and lifecycle calls to
 * whichever providers that manager holds. The initialized flag is set only from the manager's
 * success callback, and the login, logout, pay, data and float view methods throw
 * IllegalStateException until it is set, so init must succeed first. preInit may run earlier from
 * the Application, and destroy tears down the manager and drops the singleton so a later
 * getInstance builds a new one.
 */
package com.tellerel.sdk2.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tellerel.sdk2.channel.core.callback.DataCallback;
import com.tellerel.sdk2.channel.core.callback.InitCallback;
import com.tellerel.sdk2.channel.core.callback.LoginCallback;
import com.tellerel.sdk2.channel.core.callback.LogoutCallback;
import com.tellerel.sdk2.channel.core.callback.PayCallback;
import com.tellerel.sdk2.channel.core.manager.ChannelManager;
import com.tellerel.sdk2.channel.core.model.ChannelConfig;
import com.tellerel.sdk2.channel.core.model.PayRequest;
import com.tellerel.sdk2.channel.core.model.RoleInfo;
import com.tellerel.sdk2.channel.core.model.UserInfo;
import com.tellerel.sdk2.init.KyzhSdk;
import com.tellerel.sdk2.utils.log.LogU;

/**
 * YeeGame统一游戏SDK主类
 * 采用单例模式和门面模式，提供统一的SDK接口
 * 
 * 使用方法：
 * 1. 在AndroidManifest.xml中配置SDK参数（推荐）
 * 2. 调用预初始化和初始化方法
 * 
 * 配置示例：
 * <application>
 *     <meta-data android:name="YEEGAME_CHANNEL_NAME" android:value="miHY" />
 *     <meta-data android:name="YEEGAME_APP_ID" android:value="your_app_id" />
 *     <meta-data android:name="YEEGAME_LOGIN_KEY" android:value="your_login_key" />
 *     <meta-data android:name="YEEGAME_PAY_KEY" android:value="your_pay_key" />
 * </application>
 */
public class YeeGameSDK {

    private static final String TAG = "YeeGameSDK";
    private static final LogU logU = LogU.getInstance(TAG);
    
    // SDK版本
    private static final String VERSION = "1.0.0";
    
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads; destroy resets it to null.
     */
    private static volatile YeeGameSDK instance;
    
    /**
     * Holds the application context taken in init or preInit, never the Activity passed by a
     * caller; destroy clears it.
     */
    private Context context;
    /**
     * Becomes true only when ChannelManager reports init success, and false only in destroy; a
     * failed init leaves the previous value in place.
     */
    private boolean initialized = false;
    
    private YeeGameSDK() {
    }
    
    /**
     * 获取SDK实例
     * @return SDK实例
     */
    public static YeeGameSDK getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from creating two objects.
        if (instance == null) {
            synchronized (YeeGameSDK.class) {
                if (instance == null) {
                    instance = new YeeGameSDK();
                }
            }
        }
        return instance;
    }
    
    /**
     * 初始化SDK（从AndroidManifest.xml读取配置）
     * 推荐使用此方法，配置参数统一在AndroidManifest.xml中管理
     *
     * @param context 上下文
     * @param callback 初始化回调
     */
    public void init(Context context, final InitCallback callback) {
        // Reads the channel name, app id, login key and pay key from the application meta-data. A
        // missing bundle, or an empty or absent channel name, app id or login key, is reported
        // through onFailure with code -1 and the method returns. Otherwise it delegates to the
        // six-argument init. The pay key is not checked and may be null.
        logU.d("从AndroidManifest.xml读取配置初始化YeeGame统一游戏SDK");

        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            android.content.pm.ApplicationInfo appInfo = pm.getApplicationInfo(
                context.getPackageName(),
                android.content.pm.PackageManager.GET_META_DATA
            );

            if (appInfo.metaData == null) {
                logU.e("AndroidManifest.xml中未找到YeeGame SDK配置");
                if (callback != null) {
                    // The channel name is not read yet, so failures before it is known report the
                    // placeholder "unknown".
                    callback.onFailure("unknown", -1, "AndroidManifest.xml中未找到YeeGame SDK配置");
                }
                return;
            }

            // 读取配置
            String channelName = appInfo.metaData.getString("YEEGAME_CHANNEL_NAME");
            String appId = appInfo.metaData.getString("YEEGAME_APP_ID");
            String appKey = appInfo.metaData.getString("YEEGAME_LOGIN_KEY");
            String paymentKey = appInfo.metaData.getString("YEEGAME_PAY_KEY");

            // 验证配置
            if (channelName == null || channelName.isEmpty()) {
                logU.e("AndroidManifest.xml中YEEGAME_CHANNEL_NAME配置无效");
                if (callback != null) {
                    callback.onFailure("unknown", -1, "AndroidManifest.xml中YEEGAME_CHANNEL_NAME配置无效");
                }
                return;
            }

            // From here on channelName is known and non-empty, so it is passed to onFailure
            // instead of the placeholder.
            if (appId == null || appId.isEmpty()) {
                logU.e("AndroidManifest.xml中YEEGAME_APP_ID配置无效");
                if (callback != null) {
                    callback.onFailure(channelName, -1, "AndroidManifest.xml中YEEGAME_APP_ID配置无效");
                }
                return;
            }

            if (appKey == null || appKey.isEmpty()) {
                logU.e("AndroidManifest.xml中YEEGAME_LOGIN_KEY配置无效");
                if (callback != null) {
                    callback.onFailure(channelName, -1, "AndroidManifest.xml中YEEGAME_LOGIN_KEY配置无效");
                }
                return;
            }

            // The pay key goes into the appSecret parameter of the six-argument init, so a
            // manifest without YEEGAME_PAY_KEY behaves like the five-argument overload.
            logU.d("从AndroidManifest.xml读取到配置: 渠道=" + channelName + ", AppId=" + appId);

            // 调用带参数的初始化方法
            // 参数顺序: context, channelName, appId, appKey, paymentKey, callback
            init(context, channelName, appId, appKey, paymentKey, callback);
            
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // Thrown by getApplicationInfo when the package cannot be found. This narrower catch
            // has to come before the generic Exception one, as Java requires.
            logU.e("读取AndroidManifest.xml配置失败", e);
            if (callback != null) {
                callback.onFailure("unknown", -1, "读取AndroidManifest.xml配置失败: " + e.getMessage());
            }
        } catch (Exception e) {
            // Catches anything else from the meta-data lookup. Exceptions inside the delegated
            // init's own try block are reported there and do not reach this catch.
            logU.e("初始化SDK异常", e);
            if (callback != null) {
                callback.onFailure("unknown", -1, "初始化SDK异常: " + e.getMessage());
            }
        }
    }

    /**
     * 初始化SDK（带应用ID和Key参数）
     * 注意：这是备用方案，推荐使用从配置文件读取的版本
     *
     * @param context 上下文
     * @param channelName 渠道名称
     * @param appId 应用ID
     * @param appKey 应用密钥
     * @param callback 初始化回调
     */
    public void init(Context context, String channelName, String appId, String appKey, final InitCallback callback) {
        // Convenience overload that passes a null app secret.
        init(context, channelName, appId, appKey, null, callback);
    }

    /**
     * 初始化SDK
     * @param context 上下文
     * @param channelName 渠道名称
     * @param appId 应用ID
     * @param appKey 应用密钥
     * @param appSecret 应用密钥（可选）
     * @param callback 初始化回调
     */
    public void init(Context context, String channelName, String appId, String appKey, String appSecret, final InitCallback callback) {
        // Builds a ChannelConfig from the arguments plus this SDK's VERSION and asks
        // ChannelManager to initialize the named channel. The result arrives through a wrapping
        // callback: it sets initialized on success before forwarding, and forwards failure and
        // progress unchanged. No argument is validated here.
        logU.d("初始化YeeGame统一游戏SDK，渠道: " + channelName + ", 版本: " + VERSION);
        
        // Only the application context is stored; the manager below still receives the context
        // exactly as passed.
        this.context = context.getApplicationContext();
        
        try {
            // 构建渠道配置
            ChannelConfig config = new ChannelConfig();
            config.setChannelName(channelName);
            config.setAppId(appId);
            config.setAppKey(appKey);
            config.setAppSecret(appSecret);
            config.setVersion(VERSION);
            
            // 使用渠道管理器初始化
            ChannelManager.getInstance().initialize(context, channelName, config, new InitCallback() {
                @Override
                public void onSuccess(String channelName, String extraInfo) {
                    // Set before the caller's onSuccess runs, so the caller may call login or pay
                    // from inside that callback without tripping checkInitialized.
                    initialized = true;
                    logU.d("YeeGame统一游戏SDK初始化成功: " + channelName);
                    if (callback != null) {
                        callback.onSuccess(channelName, extraInfo);
                    }
                }
                
                @Override
                public void onFailure(String channelName, int errorCode, String errorMessage) {
                    // Failure does not touch initialized, so an earlier successful init still
                    // counts.
                    logU.e("YeeGame统一游戏SDK初始化失败: " + errorMessage);
                    if (callback != null) {
                        callback.onFailure(channelName, errorCode, errorMessage);
                    }
                }
                
                @Override
                public void onProgress(String channelName, int progress, String message) {
                    if (callback != null) {
                        callback.onProgress(channelName, progress, message);
                    }
                }
            });
            
        } catch (Exception e) {
            logU.e("YeeGame统一游戏SDK初始化异常", e);
            if (callback != null) {
                // Covers only exceptions thrown while building the config or calling initialize.
                // Errors the manager reports through the callback arrive via onFailure above
                // instead.
                callback.onFailure(channelName, -1, "初始化异常: " + e.getMessage());
            }
        }
    }
    
    /**
     * 预初始化SDK
     * 在应用启动时调用，快速完成SDK的基础初始化
     * 
     * @param application Application实例
     */
    public void preInit(Application application) {
        // Stores the application context and runs KyzhSdk.init. It does not set initialized, so
        // init is still required before login or pay. Any exception here is only logged, never
        // rethrown or passed to a callback.
        logU.d("YeeGame SDK预初始化开始");
        
        this.context = application.getApplicationContext();
        
        try {
            // 使用KyzhSdk进行预初始化
            KyzhSdk.init(application);
            
            logU.d("YeeGame SDK预初始化完成");
            
        } catch (Exception e) {
            logU.e("YeeGame SDK预初始化失败", e);
        }
    }
    
    /**
     * 用户登录
     * @param activity Activity上下文
     * @param callback 登录回调
     */
    public void login(Activity activity, LoginCallback callback) {
        // checkInitialized throws before the callback is reached, so an uninitialized SDK surfaces
        // as an exception rather than onLoginFailure. A missing login provider is reported as
        // onLoginFailure with code -1.
        logU.d("开始登录");
        
        checkInitialized();
        
        ChannelManager manager = ChannelManager.getInstance();
        if (manager.getLoginProvider() != null) {
            manager.getLoginProvider().login(activity, callback);
        } else {
            if (callback != null) {
                callback.onLoginFailure(-1, "登录提供者未初始化");
            }
        }
    }
    
    /**
     * 用户登出
     * @param callback 登出回调
     */
    public void logout(LogoutCallback callback) {
        logU.d("开始登出");
        
        checkInitialized();
        
        ChannelManager manager = ChannelManager.getInstance();
        // The caller's callback is wrapped so a successful logout first hides the float view;
        // failures pass through untouched.
        if (manager.getLoginProvider() != null) {
            // 包装回调，在登出成功时隐藏悬浮球
            LogoutCallback wrappedCallback = new LogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    logU.d("登出成功，自动隐藏悬浮球");
                    // hideFloatView does nothing when no float provider exists, so logout still
                    // completes for channels without one.
                    hideFloatView();
                    if (callback != null) {
                        callback.onLogoutSuccess();
                    }
                }
                
                @Override
                public void onLogoutFailure(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onLogoutFailure(errorCode, errorMessage);
                    }
                }
            };
            
            manager.getLoginProvider().logout(wrappedCallback);
        } else {
            if (callback != null) {
                callback.onLogoutFailure(-1, "登录提供者未初始化");
            }
        }
    }
    
    /**
     * 发起支付
     * @param activity Activity上下文
     * @param payRequest 支付请求
     * @param callback 支付回调
     */
    public void pay(Activity activity, PayRequest payRequest, PayCallback callback) {
        // payRequest must be non-null: its order id is read for this log line and again when no
        // pay provider exists, where the failure is reported against that order id with code -1.
        logU.d("开始支付，订单ID: " + payRequest.getOrderId());
        
        checkInitialized();
        
        ChannelManager manager = ChannelManager.getInstance();
        if (manager.getPayProvider() != null) {
            manager.getPayProvider().pay(activity, payRequest, callback);
        } else {
            if (callback != null) {
                callback.onPayFailure(payRequest.getOrderId(), -1, "支付提供者未初始化");
            }
        }
    }
    
    /**
     * 提交角色信息
     * @param roleInfo 角色信息
     * @param callback 数据回调
     */
    public void submitRoleInfo(RoleInfo roleInfo, DataCallback callback) {
        // roleInfo must be non-null because its role id is logged first. Without a data provider,
        // the failure carries the fixed string "submitRoleInfo" as its first onFailure argument.
        logU.d("提交角色信息: " + roleInfo.getRoleId());
        
        checkInitialized();
        
        ChannelManager manager = ChannelManager.getInstance();
        if (manager.getDataProvider() != null) {
            manager.getDataProvider().submitRoleInfo(roleInfo, callback);
        } else {
            if (callback != null) {
                callback.onFailure("submitRoleInfo", -1, "数据提供者未初始化");
            }
        }
    }
    
    /**
     * 上报游戏事件
     * @param eventType 事件类型
     * @param eventParams 事件参数
     * @param callback 数据回调
     */
    public void reportGameEvent(String eventType, java.util.Map<String, Object> eventParams, DataCallback callback) {
        logU.d("上报游戏事件: " + eventType);
        
        checkInitialized();
        
        ChannelManager manager = ChannelManager.getInstance();
        if (manager.getDataProvider() != null) {
            manager.getDataProvider().reportGameEvent(eventType, eventParams, callback);
        } else {
            if (callback != null) {
                // Here the event type itself fills the first onFailure argument, unlike
                // submitRoleInfo, which passes a fixed name.
                callback.onFailure(eventType, -1, "数据提供者未初始化");
            }
        }
    }
    
    /**
     * 显示悬浮球
     * @param activity Activity上下文
     */
    public void showFloatView(Activity activity) {
        logU.d("显示悬浮球");
        
        checkInitialized();
        
        ChannelManager manager = ChannelManager.getInstance();
        // Does nothing when the channel has no float provider, and nothing reports that it was
        // skipped.
        if (manager.getFloatProvider() != null) {
            manager.getFloatProvider().showFloat(activity);
        }
    }
    
    /**
     * 隐藏悬浮球
     */
    public void hideFloatView() {
        logU.d("隐藏悬浮球");
        
        checkInitialized();
        
        ChannelManager manager = ChannelManager.getInstance();
        if (manager.getFloatProvider() != null) {
            manager.getFloatProvider().hideFloat();
        }
    }
    
    /**
     * 切换渠道
     * @param channelName 渠道名称
     * @param appId 应用ID
     * @param appKey 应用密钥
     * @param callback 初始化回调
     */
    public void switchChannel(String channelName, String appId, String appKey, final InitCallback callback) {
        // Convenience overload that passes a null app secret.
        switchChannel(channelName, appId, appKey, null, callback);
    }
    
    /**
     * 切换渠道
     * @param channelName 渠道名称
     * @param appId 应用ID
     * @param appKey 应用密钥
     * @param appSecret 应用密钥（可选）
     * @param callback 初始化回调
     */
    public void switchChannel(final String channelName, String appId, String appKey, String appSecret, final InitCallback callback) {
        // Builds the same kind of ChannelConfig as init and passes the caller's callback straight
        // to ChannelManager.switchChannel without wrapping it. As a result, initialized is neither
        // checked nor changed by a switch.
        logU.d("切换渠道: " + channelName);
        
        try {
            // 构建渠道配置
            ChannelConfig config = new ChannelConfig();
            config.setChannelName(channelName);
            config.setAppId(appId);
            config.setAppKey(appKey);
            config.setAppSecret(appSecret);
            config.setVersion(VERSION);
            
            // 使用渠道管理器切换渠道
            ChannelManager.getInstance().switchChannel(channelName, config, callback);
            
        } catch (Exception e) {
            logU.e("切换渠道异常", e);
            if (callback != null) {
                callback.onFailure(channelName, -1, "切换异常: " + e.getMessage());
            }
        }
    }
    
    /**
     * 检查用户是否已登录
     * @return 是否已登录
     */
    public boolean isLoggedIn() {
        // Not guarded by checkInitialized. With no login provider it returns false instead of
        // throwing.
        ChannelManager manager = ChannelManager.getInstance();
        if (manager.getLoginProvider() != null) {
            return manager.getLoginProvider().isLoggedIn();
        }
        return false;
    }
    
    /**
     * 获取当前用户信息
     * @return 用户信息
     */
    public UserInfo getCurrentUser() {
        // Not guarded by checkInitialized. Returns null when there is no login provider; otherwise
        // it returns the provider's answer.
        ChannelManager manager = ChannelManager.getInstance();
        if (manager.getLoginProvider() != null) {
            return manager.getLoginProvider().getCurrentUser();
        }
        return null;
    }
    
    /**
     * 获取当前渠道名称
     * @return 渠道名称
     */
    public String getCurrentChannelName() {
        // Delegates directly to ChannelManager with no init check.
        return ChannelManager.getInstance().getCurrentChannelName();
    }
    
    /**
     * 检查SDK是否已初始化
     * @return 是否已初始化
     */
    public boolean isInitialized() {
        return initialized;
    }
    
    /**
     * 获取SDK版本
     * @return 版本号
     */
    public String getVersion() {
        return VERSION;
    }
    
    /**
     * Activity生命周期方法 - onResume
     */
    public void onResume() {
        // The lifecycle forwards skip checkInitialized, so the host Activity can call them at any
        // point without an exception.
        ChannelManager.getInstance().onResume();
    }
    
    /**
     * Activity生命周期方法 - onPause
     */
    public void onPause() {
        ChannelManager.getInstance().onPause();
    }
    
    /**
     * Activity生命周期方法 - onDestroy
     */
    public void onDestroy() {
        ChannelManager.getInstance().onDestroy();
    }
    
    /**
     * Activity生命周期方法 - onActivityResult
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ChannelManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Activity生命周期方法 - onRequestPermissionsResult
     * @param requestCode 请求码
     * @param permissions 权限数组
     * @param grantResults 授权结果数组
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ChannelManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    /**
     * 销毁SDK
     */
    public void destroy() {
        // Tears down the manager, clears the flag and context, and nulls the static instance. A
        // later getInstance then returns a new SDK that needs init again, while code still holding
        // the old reference sees initialized as false.
        logU.d("销毁YeeGame统一游戏SDK");
        
        ChannelManager.getInstance().destroy();
        initialized = false;
        context = null;
        instance = null;
    }
    
    /**
     * 检查SDK是否已初始化
     */
    private void checkInitialized() {
        // login, logout, pay, submitRoleInfo, reportGameEvent and the float view methods call this
        // first. Even callers that pass a callback therefore get an IllegalStateException, not a
        // failure callback, when init has not succeeded.
        if (!initialized) {
            throw new IllegalStateException("SDK未初始化，请先调用init方法");
        }
    }
}
