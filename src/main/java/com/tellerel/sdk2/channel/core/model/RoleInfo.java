/*
 * Mutable bean holding one game role's identity, level, combat power, server and two timestamps;
 * the empty constructor leaves every field at null or 0 until a setter fills it.
 */
package com.tellerel.sdk2.channel.core.model;

/**
 * 角色信息
 */
public class RoleInfo {
    private String roleId;             // 角色ID
    private String roleName;           // 角色名称
    private int roleLevel;             // 角色等级
    private long combatPower;          // 战力
    private String serverId;           // 服务器ID
    private String serverName;         // 服务器名称
    private long createTime;           // 创建时间
    private long lastLoginTime;        // 最后登录时间

    public RoleInfo() {
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getCombatPower() {
        return combatPower;
    }

    public void setCombatPower(long combatPower) {
        this.combatPower = combatPower;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * createTime and lastLoginTime have setters but no getters, so toString is the only place in
     * this class that reads them back.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    @Override
    public String toString() {
        // Strings are quoted and numbers are left bare; an unset roleId prints as roleId='null',
        // and roleId "r1" with level 5 begins RoleInfo{roleId='r1', roleName='null', roleLevel=5.
        return "RoleInfo{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", combatPower=" + combatPower +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", createTime=" + createTime +
                ", lastLoginTime=" + lastLoginTime +
                '}';
    }
}
