/*
 * Holds one top-of-screen tip: whether it should show, its text, whether a jump link is shown, and
 * an int mark. The text is never null, because the setter ignores null and the field starts as "".
 */
package com.dralanix.xdsplugin.base;

/**
 * 主页面顶部多用途TIP信息类
 */
public class TopTipInfo {

    public TopTipInfo(boolean isNeedShow) {
        this.needShow = isNeedShow;
    }

    public boolean isNeedShow() {
        return needShow;
    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }

    public String getTipDesc() {
        return tipDesc;
    }

    public void setTipDesc(String tipDesc) {
        // A null argument keeps the previous text instead of clearing it.
        if (tipDesc != null) {
            this.tipDesc = tipDesc;
        }
    }

    public boolean isShowJump() {
        return showJump;
    }

    public void setShowJump(boolean showJump) {
        this.showJump = showJump;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        // The mark starts at -1, meaning not set, until this setter is called.
        this.mark = mark;
    }

    /**
     * LOG
     */
    private static final String TAG = TopTipInfo.class.getSimpleName() + "_DEBUG";

    /**
     * 是否需要显示
     */
    private boolean needShow;

    /**
     * 提示内容域
     */
    private String tipDesc = "";

    /**
     * 是否需要跳转
     */
    private boolean showJump = false;

    /**
     * 标识类型
     * -1--未初始化
     */
    private int mark = -1;
}
