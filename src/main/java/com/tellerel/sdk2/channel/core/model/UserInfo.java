/*
 * Mutable bean for a logged-in user holding ids, name, channel and token, each null until set.
 */
package com.tellerel.sdk2.channel.core.model;

/**
 * 用户信息
 */
public class UserInfo {
    private String userId;             // 用户ID
    private String userName;           // 用户名
    private String token;              // 登录token
    private String channelId;          // 渠道ID

    public UserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The token can be stored here, but this class offers no getter to read it back.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
