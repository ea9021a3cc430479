/*
 * An amount label with a selection flag; a new instance has a null name and select set to false.
 */
package com.tellerel.sdk2.beans;

/**
 * 充值金额选项（本地）
 */
public class Goods {
    private String name;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
