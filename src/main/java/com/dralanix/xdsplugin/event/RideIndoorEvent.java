package com.dralanix.xdsplugin.event;

/**
 * 事件：骑行：骑行相关通知
 */
public class RideIndoorEvent {

}
