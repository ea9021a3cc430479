/*
 * Order, product, role and server details for a channel payment, set field by field before the
 * request is used. No field is checked or required here, so whoever builds it must fill what the
 * channel needs. Only some fields have getters.
 */
package com.tellerel.sdk2.channel.core.model;

/**
 * 支付请求
 */
public class PayRequest {
    private String orderId;            // 订单ID
    private String productId;          // 商品ID
    private String productName;        // 商品名称
    private String productDescription; // 商品描述
    /**
     * Held as a double, so decimal amounts are binary approximations; for example, 0.1 + 0.2 gives
     * 0.30000000000000004. Compare or format it with that in mind.
     */
    private double amount;             // 金额
    private String currency;           // 货币
    private int quantity;              // 数量
    private String userId;             // 用户ID
    private String roleId;             // 角色ID
    private String roleName;           // 角色名称
    private String serverId;           // 服务器ID
    private String serverName;         // 服务器名称

    /**
     * Every field starts as null, 0 or 0.0 until its setter runs; quantity stays 0 if it is never
     * set.
     */
    public PayRequest() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
