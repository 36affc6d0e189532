/*
 * Holds one answer choice of a survey question, with its label, remark, the id of the question to
 * jump to and whether the user picked it. Setters turn null into "", so every string getter
 * returns a non-null value.
 */
package com.dralanix.xdsplugin.base;

/**
 * Nps问题的选项
 */
public class NpsOption {

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = (name == null) ? "" : name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = (remark == null) ? "" : remark;
    }

    public String getNextId() {
        return nextId;
    }

    public void setNextId(String nextId) {
        this.nextId = (nextId == null) ? "" : nextId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        // Selection starts as false and is changed only through this setter.
        isSelected = selected;
    }

    /**
     * 名称
     */
    private String name = "";

    /**
     * 备注信息
     */
    private String remark = "";

    /**
     * 前往下个问题id
     */
    private String nextId = "";

    /**
     * 是否被选中
     */
    private boolean isSelected = false;
}
