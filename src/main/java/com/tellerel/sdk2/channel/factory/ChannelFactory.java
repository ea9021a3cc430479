/*
 * Keeps a registry that maps lowercased channel names to provider classes, and lazily builds one
 * cached provider instance per name. The static block registers "kyzh" at class load.
 * createProvider checks the instance cache first; on a miss it instantiates the registered class
 * and caches it. getProvider only reads that cache. removeProvider and clearCache destroy cached
 * instances but keep the registrations, so a later createProvider builds a fresh instance. All
 * state lives in static maps that every caller shares.
 */
package com.tellerel.sdk2.channel.factory;

import com.tellerel.sdk2.channel.core.interfaces.IChannelProvider;
import com.tellerel.sdk2.channel.providers.kyzh.KyzhChannelProvider;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道工厂
 * 负责管理和创建各种渠道提供者实例
 */
public class ChannelFactory {
    
    private static final String TAG = "ChannelFactory";
    private static final LogU logU = LogU.getInstance(TAG);
    
    // 渠道提供者映射表
    private static final Map<String, Class<? extends IChannelProvider>> providerClasses = new HashMap<>();
    
    // 渠道提供者实例缓存
    private static final Map<String, IChannelProvider> providerInstances = new HashMap<>();
    
    // 静态初始化：注册内置渠道
    static {
        // Runs once when the class is first loaded, so "kyzh" is supported before any other call
        // is made.
        registerProvider("kyzh", KyzhChannelProvider.class);
    }
    
    /**
     * 注册渠道提供者
     * 
     * @param channelName 渠道名称
     * @param providerClass 提供者类
     */
    public static void registerProvider(String channelName, Class<? extends IChannelProvider> providerClass) {
        // A null or empty name, or a null class, is logged and ignored rather than thrown.
        if (channelName == null || channelName.isEmpty()) {
            logU.w("渠道名称不能为空");
            return;
        }
        
        if (providerClass == null) {
            logU.w("提供者类不能为空");
            return;
        }
        
        // Lowercasing makes "KYZH" and "kyzh" one key. Registering an existing name replaces the
        // class but leaves any cached instance in place, so createProvider keeps returning the old
        // object until removeProvider or clearCache runs.
        providerClasses.put(channelName.toLowerCase(), providerClass);
        logU.d("注册渠道提供者: " + channelName + " -> " + providerClass.getName());
    }
    
    /**
     * 创建渠道提供者实例
     * 
     * @param channelName 渠道名称
     * @return 渠道提供者实例，如果失败返回null
     */
    public static IChannelProvider createProvider(String channelName) {
        if (channelName == null || channelName.isEmpty()) {
            logU.w("渠道名称不能为空");
            return null;
        }
        
        // Must match the lowercasing in registerProvider, or registered channels would never be
        // found.
        String normalizedName = channelName.toLowerCase();
        
        // 检查缓存
        IChannelProvider cachedProvider = providerInstances.get(normalizedName);
        // A hit returns the same object on every call, whatever the case of the input name.
        if (cachedProvider != null) {
            logU.d("从缓存获取渠道提供者: " + channelName);
            return cachedProvider;
        }
        
        // 获取提供者类
        Class<? extends IChannelProvider> providerClass = providerClasses.get(normalizedName);
        if (providerClass == null) {
            logU.w("不支持的渠道: " + channelName);
            return null;
        }
        
        // Needs a no-argument constructor. Any failure, including an exception from that
        // constructor, returns null and caches nothing, so the next call tries again.
        try {
            // 直接创建实例，不需要Context参数
            IChannelProvider provider = providerClass.newInstance();
            
            // 缓存实例
            providerInstances.put(normalizedName, provider);
            
            logU.d("创建渠道提供者: " + channelName + " -> " + providerClass.getName());
            return provider;
            
        } catch (Exception e) {
            logU.e("创建渠道提供者失败: " + channelName, e);
            return null;
        }
    }
    
    /**
     * 获取渠道提供者
     * 
     * @param channelName 渠道名称
     * @return 渠道提供者实例，如果不存在返回null
     */
    public static IChannelProvider getProvider(String channelName) {
        if (channelName == null || channelName.isEmpty()) {
            return null;
        }
        // Reads only the cache, so a registered channel returns null here until createProvider has
        // built it.
        return providerInstances.get(channelName.toLowerCase());
    }
    
    /**
     * 检查渠道是否被支持
     * 
     * @param channelName 渠道名称
     * @return 是否支持
     */
    public static boolean isChannelSupported(String channelName) {
        if (channelName == null || channelName.isEmpty()) {
            return false;
        }
        // Checks registration only, so this is true even when no instance exists yet.
        return providerClasses.containsKey(channelName.toLowerCase());
    }
    
    /**
     * 获取所有支持的渠道
     * 
     * @return 渠道名称数组
     */
    public static String[] getSupportedChannels() {
        // Names come back lowercased and in HashMap order, which is unspecified.
        return providerClasses.keySet().toArray(new String[0]);
    }
    
    /**
     * 移除渠道提供者
     * 
     * @param channelName 渠道名称
     */
    public static void removeProvider(String channelName) {
        if (channelName == null || channelName.isEmpty()) {
            return;
        }
        
        String normalizedName = channelName.toLowerCase();
        
        // 销毁实例
        IChannelProvider provider = providerInstances.get(normalizedName);
        // A name with no cached instance is a no-op. The registration stays, so the channel
        // remains supported.
        if (provider != null) {
            provider.destroy();
            providerInstances.remove(normalizedName);
            logU.d("移除渠道提供者: " + channelName);
        }
    }
    
    /**
     * 清空所有渠道提供者缓存
     */
    public static void clearCache() {
        logU.d("清空所有渠道提供者缓存");
        
        for (IChannelProvider provider : providerInstances.values()) {
            if (provider != null) {
                provider.destroy();
            }
        }
        
        providerInstances.clear();
    }
    
    /**
     * 获取渠道提供者数量
     * 
     * @return 提供者数量
     */
    public static int getProviderCount() {
        // Counts registered classes, not built instances.
        return providerClasses.size();
    }
    
    /**
     * 获取缓存的实例数量
     * 
     * @return 缓存实例数量
     */
    public static int getCachedInstanceCount() {
        return providerInstances.size();
    }
}
