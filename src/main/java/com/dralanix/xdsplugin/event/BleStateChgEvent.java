package com.dralanix.xdsplugin.event;

/**
 * 事件：通信状态改变
 */
public class BleStateChgEvent {

}
