/*
 * Response bean for one ride record, made of scalar summary fields plus four detail lists, each
 * with a getter and setter. The constructor seeds every scalar with a marker value: -1 or -1.0 for
 * numbers and an empty string for the two strings. The lists stay null until they are set. There
 * are two string forms: toStringSimple masks terminalImei through StringUtil.addMask and omits the
 * lists, while toString prints everything raw, lists included. RideSportSearchRspBean holds a list
 * of these beans.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.RspBean;
import com.dralanix.xdsplugin.util.StringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * ride record rsp bean
 *
 */
public class RideRecordRspBean extends RspBean implements Serializable{


    /**
     * The constructor overwrites every scalar below, so their Java defaults never show. An unset
     * id reads -1, not 0.
     */
    private long id;                        //id
    /**
     * This is the only field that toStringSimple masks; toString prints it in full.
     */
    private String terminalImei;            //terminal imei number
    private String bizRideStatiId;          //ride status id
    /**
     * rideType and status are plain ints. This class defines no set of values for them, and -1
     * marks a value that is unset.
     */
    private int rideType;                   //ride type
    private int status;                     //ride status
    /**
     * Both times are stored as raw longs, with -1 as the unset marker; no unit conversion happens
     * here.
     */
    private long createTime;                //record create time stamp
    private long finishTime;                //record finished time stamp
    /**
     * From here on the doubles use -1.0 for unset, so a real 0.0 stays distinguishable from a
     * missing value.
     */
    private double duration;                //ride total duration time
    private double mileage;                 //total mileage
    private double averAltitude;            //ride average altitude
    private double maxAltitude;             //ride max altitude
    /**
     * Cadence and heart-rate values are ints, unlike the doubles around them, and they also start
     * at -1.
     */
    private int averCadence;                //ride average cadence
    private int maxCadence;                 //ride max cadence
    private int averHeartRate;              //ride average heart rate
    private int maxHeartRate;               //ride max heart rate
    private double averSpeed;               //ride average speed
    private double maxSpeed;                //ride max speed
    private double calories;                //ride calories consumed
    private double carbon;                  //ride carbon saved
    private double power;                   //ride power used
    private double remainPower;             //ride remain power
    private double averCadenceRate;         //ride average cadence rate
    private double maxCadenceRate;          //ride max cadence rate

    /**
     * The lists have no initializer and the constructor skips them, so they are null until a
     * setter runs, and code iterating them must handle null. Because the class is Serializable,
     * serializing a bean also writes these lists. That fails with NotSerializableException if a
     * list or any of its elements is not serializable.
     */
    private List<XdsGpsDetail> gpsDetailList;               //gps detail of ride
    private List<XdsSpeedDetail> speedDetailList;           //speed detail of ride
    private List<XdsCadenceDetail> cadenceDetailList;       //cadence detail of ride
    private List<XdsCdsRateDetail> cadenceRateDetailList;   //cadence rate detail of ride

    /**
     * A freshly built bean therefore prints id=-1, terminalImei='', mileage=-1.0 and
     * gpsDetailList=null in toString.
     */
    public RideRecordRspBean() {
        this.id = -1;
        // These are empty strings rather than null, so toStringSimple passes StringUtil.addMask a
        // non-null value unless setTerminalImei(null) has been called.
        this.terminalImei = "";
        this.bizRideStatiId = "";
        this.rideType = -1;
        this.status = -1;
        this.createTime = -1;
        this.finishTime = -1;
        this.duration = -1.0;
        this.mileage = -1.0;
        this.averAltitude = -1.0;
        this.maxAltitude = -1.0;
        // Ints take -1 while doubles take -1.0, and toString shows each as stored, e.g.
        // averCadence=-1 and averSpeed=-1.0.
        this.averCadence = -1;
        this.maxCadence = -1;
        this.averHeartRate = -1;
        this.maxHeartRate = -1;
        this.averSpeed = -1.0;
        this.maxSpeed = -1.0;
        // calories, carbon, power and the cadence rates all start at -1.0. Code that sums them
        // across rides would count an unset value as -1.
        this.calories = -1.0;
        this.carbon = -1.0;
        this.power = -1.0;
        this.remainPower = -1.0;
        this.averCadenceRate = -1.0;
        this.maxCadenceRate = -1.0;
    }

    public long getId() {
        return id;
    }

    /**
     * Setters accept any value, including -1, so a -1 read back may be a stored value as well as
     * the default.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getTerminalImei() {
        return terminalImei;
    }

    /**
     * There is no null check, so setTerminalImei(null) replaces the empty-string default with
     * null.
     */
    public void setTerminalImei(String terminalImei) {
        this.terminalImei = terminalImei;
    }

    public String getBizRideStatiId() {
        return bizRideStatiId;
    }

    public void setBizRideStatiId(String bizRideStatiId) {
        this.bizRideStatiId = bizRideStatiId;
    }

    public int getRideType() {
        return rideType;
    }

    public void setRideType(int rideType) {
        this.rideType = rideType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public double getAverAltitude() {
        return averAltitude;
    }

    public void setAverAltitude(double averAltitude) {
        this.averAltitude = averAltitude;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public int getAverCadence() {
        return averCadence;
    }

    public void setAverCadence(int averCadence) {
        this.averCadence = averCadence;
    }

    public int getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    public int getAverHeartRate() {
        return averHeartRate;
    }

    public void setAverHeartRate(int averHeartRate) {
        this.averHeartRate = averHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public double getAverSpeed() {
        return averSpeed;
    }

    public void setAverSpeed(double averSpeed) {
        this.averSpeed = averSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getCarbon() {
        return carbon;
    }

    public void setCarbon(double carbon) {
        this.carbon = carbon;
    }

    public double getPower() {
        return power;
    }

    public void setPower(double power) {
        this.power = power;
    }

    public double getAverCadenceRate() {
        return averCadenceRate;
    }

    public void setAverCadenceRate(double averCadenceRate) {
        this.averCadenceRate = averCadenceRate;
    }

    public double getMaxCadenceRate() {
        return maxCadenceRate;
    }

    public void setMaxCadenceRate(double maxCadenceRate) {
        this.maxCadenceRate = maxCadenceRate;
    }

    public List<XdsGpsDetail> getGpsDetailList() {
        return gpsDetailList;
    }

    /**
     * Stores the given list reference as it is, so later changes to that list show through
     * getGpsDetailList. The other list setters behave the same way.
     */
    public void setGpsDetailList(List<XdsGpsDetail> gpsDetailList) {
        this.gpsDetailList = gpsDetailList;
    }

    public List<XdsSpeedDetail> getSpeedDetailList() {
        return speedDetailList;
    }

    public void setSpeedDetailList(List<XdsSpeedDetail> speedDetailList) {
        this.speedDetailList = speedDetailList;
    }

    public List<XdsCadenceDetail> getCadenceDetailList() {
        return cadenceDetailList;
    }

    /**
     * Setting the list to null is allowed, and toString then prints cadenceDetailList=null.
     */
    public void setCadenceDetailList(List<XdsCadenceDetail> cadenceDetailList) {
        this.cadenceDetailList = cadenceDetailList;
    }


    /**
     * remainPower follows the same -1.0 unset convention as power.
     */
    public double getRemainPower() {
        return remainPower;
    }

    public void setRemainPower(double remainPower) {
        this.remainPower = remainPower;
    }

    public List<XdsCdsRateDetail> getCadenceRateDetailList() {
        return cadenceRateDetailList;
    }

    public void setCadenceRateDetailList(List<XdsCdsRateDetail> cadenceRateDetailList) {
        this.cadenceRateDetailList = cadenceRateDetailList;
    }

    /**
     * Prints the 23 scalar fields in declaration order and routes terminalImei through
     * StringUtil.addMask. In place of the four lists it writes a literal ", ..." before the
     * closing brace.
     */
    public String toStringSimple() {
        return "RideRecordRspBean{" +
                "id=" + id +
                ", terminalImei='" + StringUtil.addMask(terminalImei) + '\'' +
                ", bizRideStatiId='" + bizRideStatiId + '\'' +
                ", rideType=" + rideType +
                ", status=" + status +
                ", createTime=" + createTime +
                ", finishTime=" + finishTime +
                ", duration=" + duration +
                ", mileage=" + mileage +
                ", averAltitude=" + averAltitude +
                ", maxAltitude=" + maxAltitude +
                ", averCadence=" + averCadence +
                ", maxCadence=" + maxCadence +
                ", averHeartRate=" + averHeartRate +
                ", maxHeartRate=" + maxHeartRate +
                ", averSpeed=" + averSpeed +
                ", maxSpeed=" + maxSpeed +
                ", calories=" + calories +
                ", carbon=" + carbon +
                ", power=" + power +
                ", remainPower=" + remainPower +
                ", averCadenceRate=" + averCadenceRate +
                ", maxCadenceRate=" + maxCadenceRate +
                ", ..." +
                '}';
    }

    /**
     * Prints every field raw and renders each list through its own toString, which in turn renders
     * each element. The output therefore grows with the number of detail points, and a null list
     * prints as null.
     */
    @Override
    public String toString() {
        return "RideRecordRspBean{" +
                "id=" + id +
                ", terminalImei='" + terminalImei + '\'' +
                ", bizRideStatiId='" + bizRideStatiId + '\'' +
                ", rideType=" + rideType +
                ", status=" + status +
                ", createTime=" + createTime +
                ", finishTime=" + finishTime +
                ", duration=" + duration +
                ", mileage=" + mileage +
                ", averAltitude=" + averAltitude +
                ", maxAltitude=" + maxAltitude +
                ", averCadence=" + averCadence +
                ", maxCadence=" + maxCadence +
                ", averHeartRate=" + averHeartRate +
                ", maxHeartRate=" + maxHeartRate +
                ", averSpeed=" + averSpeed +
                ", maxSpeed=" + maxSpeed +
                ", calories=" + calories +
                ", carbon=" + carbon +
                ", power=" + power +
                ", remainPower=" + remainPower +
                ", averCadenceRate=" + averCadenceRate +
                ", maxCadenceRate=" + maxCadenceRate +
                ", gpsDetailList=" + gpsDetailList +
                ", speedDetailList=" + speedDetailList +
                ", cadenceDetailList=" + cadenceDetailList +
                ", cadenceRateDetailList=" + cadenceRateDetailList +
                '}';
    }
}
