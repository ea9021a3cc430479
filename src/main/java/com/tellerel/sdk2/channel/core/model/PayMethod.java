/*
 * Mutable description of one payment method, with four shared predefined instances, compared and
 * hashed by methodId alone.
 */
package com.tellerel.sdk2.channel.core.model;

/**
 * 支付方法信息
 */
public class PayMethod {
    private String methodId;           // 支付方式ID
    private String methodName;         // 支付方式名称
    private String description;        // 描述
    private String iconUrl;            // 图标URL
    private boolean supported;         // 是否支持
    private int sortOrder;             // 排序顺序
    private String channelType;        // 渠道类型

    // 预定义的支付方式
    public static final PayMethod ALIPAY = new PayMethod(
            "alipay", "支付宝", "支付宝支付", "", true, 1, "alipay"
    );

    /**
     * The predefined instances are public mutable objects, so a setter called on one changes it
     * for every user; their sortOrder values are 1, 2, 3 and 10.
     */
    public static final PayMethod WECHAT = new PayMethod(
            "wechat", "微信支付", "微信支付", "", true, 2, "wechat"
    );

    public static final PayMethod UNION_PAY = new PayMethod(
            "unionpay", "银联支付", "银联支付", "", true, 3, "unionpay"
    );

    public static final PayMethod CHANNEL_PAY = new PayMethod(
            "channel", "渠道支付", "渠道内支付", "", true, 10, "channel"
    );

    // Constructors
    public PayMethod() {
    }

    /**
     * Marks the method supported but leaves description, iconUrl and channelType null and
     * sortOrder 0; the no-argument constructor leaves supported false.
     */
    public PayMethod(String methodId, String methodName) {
        this.methodId = methodId;
        this.methodName = methodName;
        this.supported = true;
    }

    public PayMethod(String methodId, String methodName, String description,
                     String iconUrl, boolean supported, int sortOrder, String channelType) {
        this.methodId = methodId;
        this.methodName = methodName;
        this.description = description;
        this.iconUrl = iconUrl;
        this.supported = supported;
        this.sortOrder = sortOrder;
        this.channelType = channelType;
    }

    // Getters and Setters
    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    /**
     * 按支付方式ID判断是否相等
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The getClass test makes an instance of a subclass unequal to a plain PayMethod even with
        // the same methodId.
        if (obj == null || getClass() != obj.getClass()) return false;

        PayMethod payMethod = (PayMethod) obj;
        // Only methodId counts: new PayMethod("alipay", "x") equals ALIPAY despite the different
        // name, and two null IDs are equal.
        return methodId != null ? methodId.equals(payMethod.methodId) : payMethod.methodId == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, so equal methods share a hash code; a null ID
        // hashes to 0.
        return methodId != null ? methodId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Leaves out description, iconUrl and sortOrder.
        return "PayMethod{" +
                "methodId='" + methodId + '\'' +
                ", methodName='" + methodName + '\'' +
                ", supported=" + supported +
                ", channelType='" + channelType + '\'' +
                '}';
    }
}
