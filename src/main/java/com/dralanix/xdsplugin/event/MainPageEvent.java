/*
 * Immutable carrier of one int code, fixed at construction and only read afterwards.
 */
package com.dralanix.xdsplugin.event;

/**
 * Message for MainActivity; 1000 asks it to refresh the cycling mode.
 */
public class MainPageEvent {
    private final int msg;

    public MainPageEvent(int msg) {
        this.msg = msg;
    }

    public int getMsg() {
        return msg;
    }
}
