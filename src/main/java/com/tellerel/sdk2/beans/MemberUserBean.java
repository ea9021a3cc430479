/*
 * Equality and hash use only name and password, so the nested list never affects comparison, and
 * collection lookups such as contains or remove match a saved account whatever its sub-list holds.
 * MemberUser adds nothing. Because equals tests instanceof against the base type, a MemberUser
 * equals a MemberUserBean with the same name and password.
 */
package com.tellerel.sdk2.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 本地保存的账号（密码为AES密文）；同名同密码视为同一条。
 * ui/login 把它当作列表保存：memberUserBeans 中每条 MemberUser 也是一个账号。
 */
public class MemberUserBean {
    private String name;
    private String password;
    private ArrayList<MemberUser> memberUserBeans;

    public static class MemberUser extends MemberUserBean {
    }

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

    /**
     * Returns the stored list itself, typed as List; it is null until set.
     */
    public List<MemberUser> getMemberUserBeans() {
        return memberUserBeans;
    }

    public void setMemberUserBeans(ArrayList<MemberUser> memberUserBeans) {
        this.memberUserBeans = memberUserBeans;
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
