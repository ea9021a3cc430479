/*
 * Mutable settings holder filled through setters. Extra parameters go into a map that each
 * instance owns; the map is created once and never replaced, so setExtraParam always writes to the
 * same map that getExtraParam reads.
 */
package com.tellerel.sdk2.channel.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道配置
 */
public class ChannelConfig {
    private String channelName;        // 渠道名称
    private String appId;              // 应用ID
    private String appKey;             // 应用Key
    private String appSecret;          // 应用密钥
    private String version;            // SDK版本
    private boolean debugMode;         // 调试模式
    private final Map<String, Object> extraParams = new HashMap<>(); // 额外参数，值可为null

    public ChannelConfig() {
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setExtraParam(String key, Object value) {
        // Overwrites any earlier value for the key; HashMap also accepts a null key or value.
        extraParams.put(key, value);
    }

    /**
     * 取额外参数；没有或为null时返回defaultValue
     */
    public Object getExtraParam(String key, Object defaultValue) {
        Object value = extraParams.get(key);
        // A stored null and a missing key look the same here. For example, after
        // setExtraParam("k", null), getExtraParam("k", 5) returns 5.
        return value != null ? value : defaultValue;
    }
}
