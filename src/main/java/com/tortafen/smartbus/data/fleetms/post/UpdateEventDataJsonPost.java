/*
 * Holds one vehicle event as a JSON body that Gson maps through the @SerializedName keys. It has
 * top-level identity and position values, optional nested sections (see each nested class) and two
 * bare integer flags. Gson reads and writes the fields by reflection and ignores the accessors.
 * The annotation strings therefore fix the wire format, while the Java field names can be renamed
 * freely. There is no logic or validation. Every value is a boxed type or an object reference, so
 * any key missing from the input leaves its field null. Callers must null-check each section
 * before reading inside it.
 */
package com.tortafen.smartbus.data.fleetms.post;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;

/**
 * No constructor is declared, so the implicit no-arg constructor lets Gson create instances and
 * callers build one by calling setters.
 */
public class UpdateEventDataJsonPost {

    /**
     * Each nested-bean field holds a whole JSON object section. With a default Gson instance, a
     * null section is left out of the written JSON entirely, not sent as null.
     */
    @SerializedName("adas")
    private AdasBean adas;
    @SerializedName("deviceid")
    private String deviceid;
    @SerializedName("dsm")
    private DsmBean dsm;
    /**
     * Held as BigInteger, so Gson accepts any whole number here without the range limit of int or
     * long. A fractional value such as 1.5 fails to parse and raises a syntax error instead.
     */
    @SerializedName("epoch")
    private BigInteger epoch;
    @SerializedName("eventid")
    private String eventid;
    /**
     * The key is spelled evenT_TYPE with exactly this casing, and Gson matches keys
     * case-sensitively. Input carrying eventType or EVENT_TYPE would leave this field null.
     */
    @SerializedName("evenT_TYPE")
    private Integer eventType;
    /**
     * Both coordinates are Integer, so Gson accepts only whole numbers that fit in int. A value
     * like 22.5, or one past 2147483647, makes parsing of the whole body fail rather than just
     * this field.
     */
    @SerializedName("lat")
    private Integer lat;
    @SerializedName("lon")
    private Integer lon;
    @SerializedName("tpms")
    private TpmsBean tpms;
    @SerializedName("autopilot")
    private AutopilotBean autopilot;
    /**
     * The uppercase key BMS maps to the lowercase field bms; the key must be sent in capitals.
     */
    @SerializedName("BMS")
    private BMSEventBean bms;
    @SerializedName("fenceAlarm")
    private FenceAlarmBean fenceAlarm;
    @SerializedName("speedAlarm")
    private SpeedAlarmBean speedAlarm;
    /**
     * Alcolock and BucketAlarm are single integers rather than nested objects, and both keys start
     * with a capital letter.
     */
    @SerializedName("Alcolock")
    private Integer alcolock;
    @SerializedName("BucketAlarm")
    private Integer bucketAlarm;

    /**
     * The accessors only read and write the fields, with no copying or checks. A nested bean
     * returned by a getter is the same instance held here, so changing it changes this event.
     */
    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public Integer getEventType() {
        return eventType;
    }

    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public BigInteger getEpoch() {
        return epoch;
    }

    public void setEpoch(BigInteger epoch) {
        this.epoch = epoch;
    }

    public Integer getLat() {
        return lat;
    }

    public void setLat(Integer lat) {
        this.lat = lat;
    }

    public Integer getLon() {
        return lon;
    }

    public void setLon(Integer lon) {
        this.lon = lon;
    }

    public AdasBean getAdas() {
        return adas;
    }

    public void setAdas(AdasBean adas) {
        this.adas = adas;
    }

    public DsmBean getDsm() {
        return dsm;
    }

    public void setDsm(DsmBean dsm) {
        this.dsm = dsm;
    }

    public TpmsBean getTpms() {
        return tpms;
    }

    public void setTpms(TpmsBean tpms) {
        this.tpms = tpms;
    }

    public AutopilotBean getAutopilot() {
        return autopilot;
    }

    public void setAutopilot(AutopilotBean autopilot) {
        this.autopilot = autopilot;
    }

    public BMSEventBean getBms() {
        return bms;
    }

    public void setBms(BMSEventBean bms) {
        this.bms = bms;
    }

    public FenceAlarmBean getFenceAlarm() {
        return fenceAlarm;
    }

    public void setFenceAlarm(FenceAlarmBean fenceAlarm) {
        this.fenceAlarm = fenceAlarm;
    }

    public SpeedAlarmBean getSpeedAlarm() {
        return speedAlarm;
    }

    public void setSpeedAlarm(SpeedAlarmBean speedAlarm) {
        this.speedAlarm = speedAlarm;
    }

    public Integer getAlcolock() {
        return alcolock;
    }

    public void setAlcolock(Integer alcolock) {
        this.alcolock = alcolock;
    }

    public Integer getBucketAlarm() {
        return bucketAlarm;
    }

    public void setBucketAlarm(Integer bucketAlarm) {
        this.bucketAlarm = bucketAlarm;
    }

    /**
     * Speed alarm section. It uses the same alarmLevel, realspeed and roadname keys as
     * FenceAlarmBean, but the two are unrelated types, so code handling both must read each one
     * separately.
     */
    public static class SpeedAlarmBean {

        @SerializedName("roadspeed")
        private Integer roadspeed;
        @SerializedName("realspeed")
        private Integer realspeed;
        @SerializedName("roadname")
        private String roadname;
        @SerializedName("alarmLevel")
        private Integer alarmLevel;
        /**
         * This id is an Integer, unlike the String id of the mission. A quoted or fractional id
         * would fail to parse here.
         */
        @SerializedName("id")
        private Integer id;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Integer getAlarmLevel() {
            return alarmLevel;
        }

        public void setAlarmLevel(Integer alarmLevel) {
            this.alarmLevel = alarmLevel;
        }

        public Integer getRoadspeed() {
            return roadspeed;
        }

        public void setRoadspeed(Integer roadspeed) {
            this.roadspeed = roadspeed;
        }

        public Integer getRealspeed() {
            return realspeed;
        }

        public void setRealspeed(Integer realspeed) {
            this.realspeed = realspeed;
        }

        public String getRoadname() {
            return roadname;
        }

        public void setRoadname(String roadname) {
            this.roadname = roadname;
        }
    }

    /**
     * Fence alarm section. Its keys mix styles (fenceid, alarmLevel, alarm_type), so each key must
     * be sent exactly as annotated.
     */
    public static class FenceAlarmBean {

        @SerializedName("fenceid")
        private Integer fenceid;
        @SerializedName("alarmLevel")
        private Integer alarmLevel;
        /**
         * The snake_case key alarm_type is stored in the camelCase field alarmType.
         */
        @SerializedName("alarm_type")
        private Integer alarmType;
        @SerializedName("realspeed")
        private Integer realspeed;
        @SerializedName("roadname")
        private String roadname;

        public Integer getFenceid() {
            return fenceid;
        }

        public void setFenceid(Integer fenceid) {
            this.fenceid = fenceid;
        }

        public Integer getAlarmLevel() {
            return alarmLevel;
        }

        public void setAlarmLevel(Integer alarmLevel) {
            this.alarmLevel = alarmLevel;
        }

        public Integer getAlarmType() {
            return alarmType;
        }

        public void setAlarmType(Integer alarmType) {
            this.alarmType = alarmType;
        }

        public Integer getRealspeed() {
            return realspeed;
        }

        public void setRealspeed(Integer realspeed) {
            this.realspeed = realspeed;
        }

        public String getRoadname() {
            return roadname;
        }

        public void setRoadname(String roadname) {
            this.roadname = roadname;
        }
    }

    /**
     * Battery event section of twelve Integer values. Several field names copy their keys,
     * including digits and underscores. The annotations still pin each key, so renaming a field
     * leaves the JSON unchanged.
     */
    public static class BMSEventBean {

        @SerializedName("OCP2_DSG")
        private Integer OCP2_DSG;
        @SerializedName("OCP2_CHG")
        private Integer OCP2_CHG;
        @SerializedName("UVP2")
        private Integer UVP2;
        @SerializedName("UVP_Sleep")
        private Integer UVP_Sleep;
        @SerializedName("OVP2")
        private Integer OVP2;
        /**
         * The key and the field name differ. getLeakCircuit and setLeakCircuit read and write the
         * value sent under this key.
         */
        @SerializedName("Leak_Circute")
        private Integer leakCircuit;
        @SerializedName("Relay_Fail")
        private Integer relayFail;
        @SerializedName("UTP2")
        private Integer UTP2;
        @SerializedName("SlaveAlive")
        private Integer slaveAlive;
        @SerializedName("OTP3")
        private Integer OTP3;
        @SerializedName("ForceStop")
        private Integer forceStop;
        @SerializedName("IMBAL")
        private Integer IMBAL;

        /**
         * The setters come before the getters here, which has no effect on Gson. Each accessor
         * pair follows its field name, for example setOCP2_DSG writes the value read from key
         * OCP2_DSG.
         */
        public void setOCP2_DSG(Integer OCP2_DSG) {
            this.OCP2_DSG = OCP2_DSG;
        }

        public void setOCP2_CHG(Integer OCP2_CHG) {
            this.OCP2_CHG = OCP2_CHG;
        }

        public void setUVP2(Integer UVP2) {
            this.UVP2 = UVP2;
        }

        public void setUVP_Sleep(Integer UVP_Sleep) {
            this.UVP_Sleep = UVP_Sleep;
        }

        public void setOVP2(Integer OVP2) {
            this.OVP2 = OVP2;
        }

        public void setLeakCircuit(Integer leakCircuit) {
            this.leakCircuit = leakCircuit;
        }

        public void setRelayFail(Integer relayFail) {
            this.relayFail = relayFail;
        }

        public void setUTP2(Integer UTP2) {
            this.UTP2 = UTP2;
        }

        public void setSlaveAlive(Integer slaveAlive) {
            this.slaveAlive = slaveAlive;
        }

        public void setOTP3(Integer OTP3) {
            this.OTP3 = OTP3;
        }

        public void setForceStop(Integer forceStop) {
            this.forceStop = forceStop;
        }

        public void setIMBAL(Integer IMBAL) {
            this.IMBAL = IMBAL;
        }

        public Integer getOCP2_DSG() {
            return OCP2_DSG;
        }

        public Integer getOCP2_CHG() {
            return OCP2_CHG;
        }

        public Integer getUVP2() {
            return UVP2;
        }

        public Integer getUVP_Sleep() {
            return UVP_Sleep;
        }

        public Integer getOVP2() {
            return OVP2;
        }

        /**
         * Returns the value Gson read from the Leak_Circute key.
         */
        public Integer getLeakCircuit() {
            return leakCircuit;
        }

        public Integer getRelayFail() {
            return relayFail;
        }

        public Integer getUTP2() {
            return UTP2;
        }

        public Integer getSlaveAlive() {
            return slaveAlive;
        }

        public Integer getOTP3() {
            return OTP3;
        }

        public Integer getForceStop() {
            return forceStop;
        }

        public Integer getIMBAL() {
            return IMBAL;
        }
    }

    /**
     * Wraps only a mission object. A null mission means the key was absent, so callers must check
     * it before reading the id, start or end.
     */
    public static class AutopilotBean {

        /**
         * mission : {"id":"944707408808208285","start":0,"end":1}
         */

        @SerializedName("mission")
        private MissionBean mission;

        public MissionBean getMission() {
            return mission;
        }

        public void setMission(MissionBean mission) {
            this.mission = mission;
        }

        /**
         * The mission id is held as text, so the 18-digit identifier keeps every digit exactly.
         * Values past the range of long would also fit. The start and end values are Integer.
         */
        public static class MissionBean {

            @SerializedName("id")
            private String id;
            @SerializedName("start")
            private Integer start;
            @SerializedName("end")
            private Integer end;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public Integer getStart() {
                return start;
            }

            public void setStart(Integer start) {
                this.start = start;
            }

            public Integer getEnd() {
                return end;
            }

            public void setEnd(Integer end) {
                this.end = end;
            }
        }
    }

    /**
     * Tyre pressure section. The status is a String while the other three values are Integer.
     */
    public static class TpmsBean {

        /**
         * status : 2
         * position : 3
         * temperature : 23
         * pressure : 302
         */

        @SerializedName("status")
        private String status;
        @SerializedName("position")
        private Integer position;
        @SerializedName("temperature")
        private Integer temperature;
        @SerializedName("pressure")
        private Integer pressure;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Integer getPosition() {
            return position;
        }

        public void setPosition(Integer position) {
            this.position = position;
        }

        public Integer getTemperature() {
            return temperature;
        }

        public void setTemperature(Integer temperature) {
            this.temperature = temperature;
        }

        public Integer getPressure() {
            return pressure;
        }

        public void setPressure(Integer pressure) {
            this.pressure = pressure;
        }
    }

    /**
     * Driver monitoring section. Its snake_case keys such as driver_absence and drowsiness_1 map
     * to camelCase fields, and error_code and model are kept as text.
     */
    public static class DsmBean {

        /**
         * distraction : 0
         * driver_absence : 0
         * drowsiness_1 : 0
         * drowsiness_2 : 0
         * error_code : I0
         * mask : 0
         * model : BC61
         * phone : 0
         * smoking : 0
         * yawning : 4
         */

        @SerializedName("distraction")
        private Integer distraction;
        @SerializedName("driver_absence")
        private Integer driverAbsence;
        /**
         * The numbered keys drowsiness_1 and drowsiness_2 become drowsiness1 and drowsiness2. The
         * underscore is dropped only in the field name.
         */
        @SerializedName("drowsiness_1")
        private Integer drowsiness1;
        @SerializedName("drowsiness_2")
        private Integer drowsiness2;
        @SerializedName("error_code")
        private String errorCode;
        @SerializedName("mask")
        private Integer mask;
        @SerializedName("model")
        private String model;
        @SerializedName("phone")
        private Integer phone;
        @SerializedName("smoking")
        private Integer smoking;
        @SerializedName("yawning")
        private Integer yawning;

        /**
         * The accessors appear in a different order from the fields. This does not matter, since
         * Gson works on the fields.
         */
        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public Integer getDrowsiness1() {
            return drowsiness1;
        }

        public void setDrowsiness1(Integer drowsiness1) {
            this.drowsiness1 = drowsiness1;
        }

        public Integer getDrowsiness2() {
            return drowsiness2;
        }

        public void setDrowsiness2(Integer drowsiness2) {
            this.drowsiness2 = drowsiness2;
        }

        public Integer getDistraction() {
            return distraction;
        }

        public void setDistraction(Integer distraction) {
            this.distraction = distraction;
        }

        public Integer getYawning() {
            return yawning;
        }

        public void setYawning(Integer yawning) {
            this.yawning = yawning;
        }

        public Integer getPhone() {
            return phone;
        }

        public void setPhone(Integer phone) {
            this.phone = phone;
        }

        public Integer getSmoking() {
            return smoking;
        }

        public void setSmoking(Integer smoking) {
            this.smoking = smoking;
        }

        public Integer getDriverAbsence() {
            return driverAbsence;
        }

        public void setDriverAbsence(Integer driverAbsence) {
            this.driverAbsence = driverAbsence;
        }

        public Integer getMask() {
            return mask;
        }

        public void setMask(Integer mask) {
            this.mask = mask;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }
    }

    /**
     * Section with the same error_code and model keys as DsmBean, but it is a separate class, so
     * the two sections never share values.
     */
    public static class AdasBean {

        /**
         * error_code : I0
         * fcw : 0
         * fpw : 0
         * ldw_l : 0
         * ldw_l_d : 0
         * ldw_r : 0
         * ldw_r_d : 0
         * model : Spec
         * pcw : 2
         * sda : 46
         */

        @SerializedName("error_code")
        private String errorCode;
        @SerializedName("fcw")
        private Integer fcw;
        @SerializedName("fpw")
        private Integer fpw;
        /**
         * Key suffixes become capital letters: ldw_l maps to ldwL and ldw_l_d to ldwLD. The
         * trailing D is the only thing that tells the _d keys apart from their base keys.
         */
        @SerializedName("ldw_l")
        private Integer ldwL;
        @SerializedName("ldw_l_d")
        private Integer ldwLD;
        @SerializedName("ldw_r")
        private Integer ldwR;
        @SerializedName("ldw_r_d")
        private Integer ldwRD;
        @SerializedName("model")
        private String model;
        @SerializedName("pcw")
        private Integer pcw;
        /**
         * The sample value for sda is 46, so this is not limited to 0 or 1 like a flag. It is read
         * as any int.
         */
        @SerializedName("sda")
        private Integer sda;

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public Integer getLdwL() {
            return ldwL;
        }

        public void setLdwL(Integer ldwL) {
            this.ldwL = ldwL;
        }

        public Integer getLdwLD() {
            return ldwLD;
        }

        public void setLdwLD(Integer ldwLD) {
            this.ldwLD = ldwLD;
        }

        public Integer getLdwR() {
            return ldwR;
        }

        public void setLdwR(Integer ldwR) {
            this.ldwR = ldwR;
        }

        public Integer getLdwRD() {
            return ldwRD;
        }

        public void setLdwRD(Integer ldwRD) {
            this.ldwRD = ldwRD;
        }

        public Integer getSda() {
            return sda;
        }

        public void setSda(Integer sda) {
            this.sda = sda;
        }

        public Integer getFpw() {
            return fpw;
        }

        public void setFpw(Integer fpw) {
            this.fpw = fpw;
        }

        public Integer getFcw() {
            return fcw;
        }

        public void setFcw(Integer fcw) {
            this.fcw = fcw;
        }

        public Integer getPcw() {
            return pcw;
        }

        public void setPcw(Integer pcw) {
            this.pcw = pcw;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }
    }
}
