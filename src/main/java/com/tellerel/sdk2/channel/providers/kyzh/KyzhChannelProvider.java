/*
 * Implements the kyzh channel: it builds four capability providers, then sets up the shared SDK
 * state. initialize stores the application context, constructs the login, pay, data and float
 * providers, and hands off to initializeKyzhSDK. That method writes the app id and keys into
 * static KyzhSpDatas fields and KyzhLib.context, then chains ConfigRequst.getUrl and, on success,
 * ConfigRequst.GetConfig. Only a successful GetConfig stores the server config, sets initialized
 * and calls onSuccess; every other outcome calls onFailure. destroy clears the instance fields but
 * not those static fields.
 */
package com.tellerel.sdk2.channel.providers.kyzh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.Config;
import com.tellerel.sdk2.channel.core.callback.InitCallback;
import com.tellerel.sdk2.channel.core.interfaces.IChannelProvider;
import com.tellerel.sdk2.channel.core.interfaces.IDataProvider;
import com.tellerel.sdk2.channel.core.interfaces.IFloatProvider;
import com.tellerel.sdk2.channel.core.interfaces.ILoginProvider;
import com.tellerel.sdk2.channel.core.interfaces.IPayProvider;
import com.tellerel.sdk2.channel.core.model.ChannelConfig;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.listener.BooleanListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.net.request.config.ConfigRequst;
import com.tellerel.sdk2.utils.log.LogU;

/**
 * KyzhSDK渠道提供者
 * 提供KyzhSDK的渠道实现
 */
public class KyzhChannelProvider implements IChannelProvider {
    
    private static final String TAG = "KyzhChannelProvider";
    private static final LogU logU = LogU.getInstance(TAG);
    
    /**
     * Passed as the first argument of every InitCallback call, and equal to the name
     * ChannelFactory registers this class under.
     */
    private static final String CHANNEL_NAME = "kyzh";
    private static final String CHANNEL_VERSION = "2.0.0";
    
    /**
     * Holds the application context taken in initialize, not the context object passed in.
     */
    private Context context;
    private ChannelConfig config;
    /**
     * True only after the server config has arrived; reset by destroy.
     */
    private boolean initialized = false;
    
    // 各种能力提供者
    private ILoginProvider loginProvider;
    private IPayProvider payProvider;
    private IDataProvider dataProvider;
    private IFloatProvider floatProvider;
    
    /**
     * Readiness is reported only through the callback, after the config request finishes, so
     * returning from this method does not mean the channel is usable; every failure path reports
     * code -1.
     */
    @Override
    public void initialize(Context context, ChannelConfig config, InitCallback callback) {
        logU.d("初始化KyzhSDK渠道");
        
        // This line sits outside the try, so a null context throws to the caller instead of
        // reaching the callback.
        this.context = context.getApplicationContext();
        this.config = config;
        
        try {
            // 初始化各种能力提供者
            loginProvider = new KyzhLoginProvider(context, config);
            // The capability providers receive the original context argument, not the application
            // context stored above.
            payProvider = new KyzhPayProvider(context, config);
            dataProvider = new KyzhDataProvider(context, config);
            floatProvider = new KyzhFloatProvider(context, config);
            
            // 执行KyzhSDK初始化
            initializeKyzhSDK(callback);
            
        } catch (Exception e) {
            // Catches only synchronous failures, from the constructors or from starting the
            // requests. Request errors arrive through the listeners below.
            logU.e("KyzhSDK渠道初始化失败", e);
            if (callback != null) {
                callback.onFailure(CHANNEL_NAME, -1, "初始化失败: " + e.getMessage());
            }
        }
    }
    
    /**
     * 初始化KyzhSDK
     */
    private void initializeKyzhSDK(final InitCallback callback) {
        try {
            // 获取KyzhSDK配置
            final String appId = config.getAppId();
            // The app key becomes the login key and the app secret becomes the pay key.
            final String loginKey = config.getAppKey();
            final String payKey = config.getAppSecret();
            
            // 设置KyzhSDK基本配置
            KyzhSpDatas.APPID = appId;
            KyzhSpDatas.LOGINKEY = loginKey;
            KyzhSpDatas.PAYKEY = payKey;
            // HASAPPINIT is set before any request runs, while HASINIT waits for the server
            // config. The two flags therefore separate local setup from a confirmed config.
            KyzhSpDatas.HASAPPINIT = true;
            
            // 设置KyzhSDK上下文
            KyzhLib.context = context;
            
            logU.d("开始获取服务器配置，AppID: " + appId);
            
            // 获取服务器配置
            ConfigRequst.getUrl(new BooleanListener() {
                @Override
                public void result(Boolean success) {
                    if (success) {
                        // 获取KyzhSDK配置
                        ConfigRequst.GetConfig(new RequestListener<Config.Data>() {
                            @Override
                            public void onSuccess(Config.Data data) {
                                // 设置日志级别
                                try {
                                    // The server-supplied value becomes the log level. If reading
                                    // or applying it throws, logging falls back to level 0 and
                                    // initialization continues.
                                    LogU.setLogLevel(data.getTiaoshi());
                                } catch (Exception e) {
                                    LogU.setLogLevel(0);
                                    logU.v(e.getMessage());
                                }
                                
                                // 设置包名
                                if (!TextUtils.isEmpty(data.getAndroid_build())) {
                                    KyzhSpDatas.PACKGAE_NAME = data.getAndroid_build();
                                }
                                
                                // 保存配置
                                KyzhSpDatas.KYZHCONFIG = data;
                                // Both flags are set before onSuccess, so code run from the
                                // callback already sees a ready channel.
                                KyzhSpDatas.HASINIT = true;
                                
                                initialized = true;
                                
                                logU.d("KyzhSDK配置获取成功");
                                
                                // 回调初始化成功
                                if (callback != null) {
                                    callback.onSuccess(CHANNEL_NAME, "KyzhSDK初始化成功");
                                }
                            }
                            
                            @Override
                            public void error(String msg) {
                                // On either failure initialized stays false, while the static ids
                                // and keys written above remain set.
                                logU.e("配置获取失败: " + msg);
                                if (callback != null) {
                                    callback.onFailure(CHANNEL_NAME, -1, "配置获取失败: " + msg);
                                }
                            }
                        });
                        
                    } else {
                        logU.e("获取配置URL失败");
                        if (callback != null) {
                            callback.onFailure(CHANNEL_NAME, -1, "获取配置URL失败");
                        }
                    }
                }
            });
            
        } catch (Exception e) {
            // Exceptions thrown later inside the listeners are not caught here.
            logU.e("KyzhSDK初始化异常", e);
            if (callback != null) {
                callback.onFailure(CHANNEL_NAME, -1, "初始化异常: " + e.getMessage());
            }
        }
    }
    
    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }
    
    @Override
    public String getChannelVersion() {
        return CHANNEL_VERSION;
    }
    
    @Override
    public void destroy() {
        logU.d("销毁KyzhSDK渠道");
        
        // 清理资源
        loginProvider = null;
        payProvider = null;
        dataProvider = null;
        floatProvider = null;
        
        context = null;
        config = null;
        initialized = false;
    }
    
    @Override
    public ILoginProvider getLoginProvider() {
        return loginProvider;
    }
    
    @Override
    public IPayProvider getPayProvider() {
        return payProvider;
    }
    
    @Override
    public IDataProvider getDataProvider() {
        return dataProvider;
    }
    
    @Override
    public IFloatProvider getFloatProvider() {
        return floatProvider;
    }
    
    @Override
    public void onResume() {
        // These lifecycle hooks only log; they do not forward anything to the capability
        // providers.
        logU.d("KyzhSDK渠道 onResume");
    }
    
    @Override
    public void onPause() {
        logU.d("KyzhSDK渠道 onPause");
    }
    
    @Override
    public void onDestroy() {
        logU.d("KyzhSDK渠道 onDestroy");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logU.d("KyzhSDK渠道 onActivityResult");
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        logU.d("KyzhSDK渠道 onRequestPermissionsResult");
    }
    
    /**
     * 检查渠道是否已初始化
     * 
     * @return 是否已初始化
     */
    public boolean isInitialized() {
        // Stays false while the config requests are in flight and after any failure.
        return initialized;
    }
    
    /**
     * 获取渠道配置
     * 
     * @return 渠道配置
     */
    public ChannelConfig getConfig() {
        return config;
    }
    
    /**
     * 获取当前Activity
     */
    private Activity getCurrentActivity() {
        // Reads the shared static KyzhLib.context. initializeKyzhSDK stores the application
        // context there, so this yields an Activity only if other code has since stored one.
        if (KyzhLib.context instanceof Activity) {
            return (Activity) KyzhLib.context;
        } else {
            logU.w("无法获取当前Activity实例");
            return null;
        }
    }
}
