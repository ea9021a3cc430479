/*
 * Process-wide holder for the active channel provider. initialize records a channel's config,
 * creates its provider through ChannelFactory and starts it; switchChannel makes another channel
 * current, reusing a cached provider when one exists and destroying the outgoing one. The
 * sub-provider getters and lifecycle methods delegate to whichever provider is current, returning
 * null or doing nothing when none is set. Providers and configs stay cached by channel name until
 * destroy clears them.
 */
package com.tellerel.sdk2.channel.core.manager;

import android.content.Context;
import android.content.Intent;

import com.tellerel.sdk2.channel.core.callback.InitCallback;
import com.tellerel.sdk2.channel.core.exception.ChannelException;
import com.tellerel.sdk2.channel.core.interfaces.IChannelProvider;
import com.tellerel.sdk2.channel.core.interfaces.IDataProvider;
import com.tellerel.sdk2.channel.core.interfaces.IFloatProvider;
import com.tellerel.sdk2.channel.core.interfaces.ILoginProvider;
import com.tellerel.sdk2.channel.core.interfaces.IPayProvider;
import com.tellerel.sdk2.channel.core.model.ChannelConfig;
import com.tellerel.sdk2.channel.factory.ChannelFactory;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 渠道管理器 - 核心管理类
 */
public class ChannelManager {

    private static final String TAG = "ChannelManager";
    private static final LogU logU = LogU.getInstance(TAG);

    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ChannelManager instance;

    // 渠道缓存：渠道名称 -> 渠道实例
    private final Map<String, IChannelProvider> providerCache = new ConcurrentHashMap<>();

    // 渠道配置缓存：渠道名称 -> 渠道配置
    private final Map<String, ChannelConfig> configCache = new ConcurrentHashMap<>();

    // 当前渠道名称
    private String currentChannelName;

    // 当前渠道实例
    private IChannelProvider currentProvider;

    // 初始化状态
    private boolean initialized = false;

    // 上下文
    private Context context;

    private ChannelManager() {
        // 私有构造函数
    }

    /**
     * The unsynchronized first check keeps later calls lock-free, and the second check inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static ChannelManager getInstance() {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化渠道管理器
     *
     * @param context 应用上下文
     * @param channelName 初始渠道名称
     * @param config 渠道配置
     * @param callback 初始化回调
     */
    public void initialize(Context context, String channelName, ChannelConfig config,
                           final InitCallback callback) {
        // Keeping the application context avoids holding an Activity; this runs before the try, so
        // a null context throws to the caller instead of reaching the callback.
        this.context = context.getApplicationContext();
        // The name, and below it the config, is recorded before the provider is created, so both
        // stay set even when creation fails.
        this.currentChannelName = channelName;

        logU.d("初始化渠道管理器，渠道: " + channelName);

        try {
            // 缓存配置
            configCache.put(channelName, config);

            // 创建渠道实例
            IChannelProvider provider = ChannelFactory.createProvider(channelName);
            // A null from the factory becomes a ChannelException, which the catch below turns into
            // onFailure with code -1 and the message prefixed.
            if (provider == null) {
                throw new ChannelException(channelName, -1, "不支持的渠道: " + channelName);
            }

            // 缓存渠道实例
            providerCache.put(channelName, provider);
            currentProvider = provider;

            // 初始化渠道
            provider.initialize(this.context, config, new InitCallback() {
                @Override
                public void onSuccess(String channelName, String message) {
                    // Nothing resets the flag on failure, so once any initialize call has
                    // succeeded it stays true until destroy.
                    initialized = true;
                    logU.d("渠道初始化成功: " + channelName + ", " + message);
                    if (callback != null) {
                        callback.onSuccess(channelName, message);
                    }
                }

                @Override
                public void onFailure(String channelName, int errorCode, String errorMessage) {
                    logU.e("渠道初始化失败: " + channelName + ", 错误码: " + errorCode + ", 错误信息: " + errorMessage);
                    if (callback != null) {
                        callback.onFailure(channelName, errorCode, errorMessage);
                    }
                }

                @Override
                public void onProgress(String channelName, int progress, String message) {
                    logU.d("渠道初始化进度: " + channelName + ", 进度: " + progress + "%, " + message);
                    if (callback != null) {
                        callback.onProgress(channelName, progress, message);
                    }
                }
            });

        } catch (Exception e) {
            // Also reached when provider.initialize throws synchronously, so the caller hears of
            // it through onFailure with code -1.
            logU.e("渠道管理器初始化异常", e);
            if (callback != null) {
                callback.onFailure(channelName, -1, "初始化异常: " + e.getMessage());
            }
        }
    }

    /**
     * 切换渠道
     *
     * @param channelName 渠道名称
     * @param config 渠道配置
     * @param callback 初始化回调
     */
    public void switchChannel(String channelName, ChannelConfig config,
                              final InitCallback callback) {
        logU.d("切换渠道: " + currentChannelName + " -> " + channelName);

        try {
            // 从缓存中获取或创建新渠道实例
            IChannelProvider provider = providerCache.get(channelName);
            if (provider == null) {
                provider = ChannelFactory.createProvider(channelName);
                if (provider == null) {
                    throw new ChannelException(channelName, -1, "不支持的渠道: " + channelName);
                }
                providerCache.put(channelName, provider);
            }

            // 销毁当前渠道
            if (currentProvider != null) {
                // The outgoing provider is destroyed only once the new one exists, so an
                // unsupported channel leaves the current one working.
                currentProvider.destroy();
            }

            // From here on the new provider is current even if its initialization later reports
            // failure.
            currentProvider = provider;
            currentChannelName = channelName;

            // 缓存配置
            configCache.put(channelName, config);

            // 初始化新渠道
            provider.initialize(context, config, callback);

        } catch (Exception e) {
            logU.e("渠道切换异常", e);
            if (callback != null) {
                callback.onFailure(channelName, -1, "切换异常: " + e.getMessage());
            }
        }
    }

    /**
     * 获取当前渠道实例
     */
    public IChannelProvider getCurrentProvider() {
        return currentProvider;
    }

    /**
     * 获取当前渠道名称
     */
    public String getCurrentChannelName() {
        return currentChannelName;
    }

    /**
     * 获取当前登录提供者
     */
    public ILoginProvider getLoginProvider() {
        // Each sub-provider getter returns null when no provider is current, such as before
        // initialize or after destroy.
        return currentProvider != null ? currentProvider.getLoginProvider() : null;
    }

    /**
     * 获取当前支付提供者
     */
    public IPayProvider getPayProvider() {
        return currentProvider != null ? currentProvider.getPayProvider() : null;
    }

    /**
     * 获取当前数据上报提供者
     */
    public IDataProvider getDataProvider() {
        return currentProvider != null ? currentProvider.getDataProvider() : null;
    }

    /**
     * 获取当前浮窗提供者
     */
    public IFloatProvider getFloatProvider() {
        return currentProvider != null ? currentProvider.getFloatProvider() : null;
    }

    /**
     * 是否已初始化
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 获取渠道配置
     */
    public ChannelConfig getChannelConfig(String channelName) {
        // Holds the config of every channel passed to initialize or switchChannel, including ones
        // whose provider could not be created; empty after destroy.
        return configCache.get(channelName);
    }

    /**
     * 渠道生命周期 - onResume
     */
    public void onResume() {
        // Lifecycle events reach only the current provider; cached providers from earlier channels
        // get none.
        if (currentProvider != null) {
            currentProvider.onResume();
        }
    }

    /**
     * 渠道生命周期 - onPause
     */
    public void onPause() {
        if (currentProvider != null) {
            currentProvider.onPause();
        }
    }

    /**
     * 渠道生命周期 - onDestroy
     */
    public void onDestroy() {
        if (currentProvider != null) {
            currentProvider.onDestroy();
        }
    }

    /**
     * 处理 Activity 结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentProvider != null) {
            currentProvider.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 处理权限请求结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (currentProvider != null) {
            currentProvider.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 销毁渠道管理器
     */
    public void destroy() {
        logU.d("销毁渠道管理器");

        // 销毁所有渠道
        for (IChannelProvider provider : providerCache.values()) {
            if (provider != null) {
                provider.destroy();
            }
        }

        // 清空缓存
        providerCache.clear();
        configCache.clear();

        // 重置状态
        currentProvider = null;
        currentChannelName = null;
        // The singleton itself survives, so initialize must run again before the manager is
        // usable.
        initialized = false;
        context = null;
    }
}
