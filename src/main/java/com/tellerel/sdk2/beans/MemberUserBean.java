package com.tellerel.sdk2.beans;

import java.util.Objects;

/**
 * 本地保存的账号（密码为AES密文）；同名同密码视为同一条
 */
public class MemberUserBean {
    private String name;
    private String password;

    public MemberUserBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MemberUserBean)) return false;
        MemberUserBean that = (MemberUserBean) o;
        return Objects.equals(name, that.name) && Objects.equals(password, that.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, password);
    }
}
