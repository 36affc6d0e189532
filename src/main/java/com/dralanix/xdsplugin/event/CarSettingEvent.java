package com.dralanix.xdsplugin.event;

/**
 * 事件：车辆设置数据改变
 */
public class CarSettingEvent {
}
