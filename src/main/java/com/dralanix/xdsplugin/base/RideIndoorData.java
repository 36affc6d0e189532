/*
 * Holds the live readings of an indoor ride: the riding switch, course id, duration, energy
 * generated, mileage, intensity, power, speed and calories. There are two reset modes: reset marks
 * every number as unset with -1, and resetAndInit sets them all to 0. The cadence-based reduce
 * percent is scaled against MAX_CADENCE_RPM, and every read lowers it.
 */
package com.dralanix.xdsplugin.base;

/**
 * 骑行室内训练数据类
 */
public class RideIndoorData {

    /**
     * 最小骑行距离
     */
    public static final float MIN_RIDE_DISTANCE = 500;

    /**
     * 转速过载自动泄水最大判断值
     */
    public static final float MAX_CADENCE_RPM = 120.0f;

    public RideIndoorData() {
        reset();
    }

    /**
     * Sets the numeric fields to -1 to mark them unset, except exit, which is set to 0.
     * ridingSwitch also becomes -1, so isPaused reports true. needDevExitTip is left unchanged.
     */
    public void reset() {
        ridingSwitch = -1;
        uuid = "";
        duration = -1;

        exit = 0;
        electrogenesis = -1;
        CurrentMileage = -1;
        powerIntensity = -1;
        rpmAutoReducePercent = -1;

        currentPower = -1;
        speed = -1;
        calories = -1;
    }

    /**
     * Same as reset, except every numeric reading starts at 0 instead of -1. ridingSwitch still
     * becomes -1, and needDevExitTip is left unchanged.
     */
    public void resetAndInit() {
        ridingSwitch = -1;
        uuid = "";
        duration = 0;

        exit = 0;
        electrogenesis = 0;
        CurrentMileage = 0;
        powerIntensity = 0;
        rpmAutoReducePercent = 0;

        currentPower = 0;
        speed = 0;
        calories = 0;
    }

    /**
     * The percent is cadence × 100 / 120, capped at 100. For example, 60 rpm gives 50.0 and 150
     * rpm gives 125, which is capped to 100.
     */
    public void setRpmAutoReducePercent(long cadence) {
        this.rpmAutoReducePercent = (cadence * 100) / MAX_CADENCE_RPM;
        if (this.rpmAutoReducePercent > 100.0f) {
            this.rpmAutoReducePercent = 100.0f;
        }
    }

    /**
     * Each call first subtracts 0.25 while the value is above 0.001, so repeated reads lower it:
     * 50.0 is returned as 49.75. After reset the value is -1, which stays unchanged.
     */
    public float getRpmAutoReducePercent() {
        if (rpmAutoReducePercent > 0.001) {
            rpmAutoReducePercent -= 0.25f;
        }

        return rpmAutoReducePercent;
    }

    public void setRidingSwitch(int ridingSwitch) {
        this.ridingSwitch = ridingSwitch;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getExit() {
        return exit;
    }

    public void setExit(long exit) {
        this.exit = exit;
    }

    /**
     * Every value other than 1 counts as paused, including -1 after either reset.
     */
    public boolean isPaused() {
        return ridingSwitch != 1;
    }

    public long getElectrogenesis() {
        return electrogenesis;
    }

    public void setElectrogenesis(long electrogenesis) {
        this.electrogenesis = electrogenesis;
    }

    public double getCurrentMileage() {
        return CurrentMileage;
    }

    public void setCurrentMileage(double currentMileage) {
        this.CurrentMileage = currentMileage;
    }

    public long getPowerIntensity() {
        return powerIntensity;
    }

    public void setPowerIntensity(long powerIntensity) {
        this.powerIntensity = powerIntensity;
    }

    public int getCurrentPower() {
        return currentPower;
    }

    public void setCurrentPower(int currentPower) {
        this.currentPower = currentPower;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    /**
     * 是否需要显示骑行设备退出时的应用提示
     */
    public boolean isNeedDevExitTip() {
        return needDevExitTip;
    }

    /**
     * 设置是否需要显示骑行设备退出时的应用提示
     * @param needDevExitTip 是否显示
     */
    public void setNeedDevExitTip(boolean needDevExitTip) {
        this.needDevExitTip = needDevExitTip;
    }

    /**
     * 标识当前骑行状态的开关
     * <pre>
     *     -1--未初始化
     *     1--已开始
     * </pre>
     */
    private int ridingSwitch;

    /**
     * 课程标识
     */
    private String uuid;

    /**
     * 持续时间
     */
    private long duration;

    private long exit;

    /**
     * 发电量
     */
    private long electrogenesis;

    /**
     * 里程
     */
    private double CurrentMileage;

    /**
     * 训练强度
     */
    private long powerIntensity;

    /**
     * 转速自动降低百分比
     */
    private float rpmAutoReducePercent;

    /**
     * 当前值速度
     */
    private long speed;

    /**
     * 当前功率
     */
    private int currentPower;

    /**
     * 消耗卡路里
     */
    private int calories;

    /**
     * 首次进入课程运行过程中是否需要提示软硬件设备退出
     */
    private boolean needDevExitTip = false;
}
