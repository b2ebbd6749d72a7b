/*
 * Carries one event update as JSON through Gson. It holds a top-level record of identifiers, an
 * event type, a BigInteger epoch and integer coordinates, plus nested static beans that each hold
 * one group of event fields. Gson reads and writes the annotated fields directly by reflection, so
 * the @SerializedName strings alone fix the JSON keys, and the getters and setters serve only Java
 * callers. Every field is a boxed or reference type, so anything left unset stays null. Under
 * Gson's default settings null fields are dropped from the output, so one instance can send only
 * the groups that apply to a given event.
 */
package com.tortafen.smartbus.data.post;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null until a
 * setter or Gson fills it.
 */
public class UpdateEventDataJsonPost {
    /**
     * Kept as a String, so an identifier is written as a JSON string and leading zeros or
     * non-digit characters come back unchanged on a round trip.
     */
    @SerializedName("eventid")
    private String eventid;
    /**
     * The key's unusual casing is what goes out on the wire; the Java name eventType has no
     * effect on it.
     */
    @SerializedName("evenT_TYPE")
    private Integer eventType;
    @SerializedName("deviceid")
    private String deviceid;
    /**
     * BigInteger has no upper bound, so a value such as 3000000000, above Integer.MAX_VALUE
     * (2147483647), still parses and is written as a plain JSON number.
     */
    @SerializedName("epoch")
    private BigInteger epoch;
    /**
     * Integer rather than Double: a JSON value with a fractional part such as 25.03 makes Gson
     * fail when reading this field, so coordinates must already be whole numbers.
     */
    @SerializedName("lat")
    private Integer lat;
    @SerializedName("lon")
    private Integer lon;
    @SerializedName("tpms")
    private TpmsBean tpms;
    @SerializedName("adas")
    private AdasBean adas;
    @SerializedName("dsm")
    private DsmBean dsm;
    @SerializedName("autopilot")
    private AutopilotBean autopilot;
    /**
     * The key is upper-case "BMS" while the field is bms; keys are matched case-sensitively, so
     * incoming JSON using "bms" would leave this field null.
     */
    @SerializedName("BMS")
    private BMSEventBean bms;
    @SerializedName("fenceAlarm")
    private FenceAlarmBean fenceAlarm;
    @SerializedName("speedAlarm")
    private SpeedAlarmBean speedAlarm;
    /**
     * These two keys carry a bare Integer rather than a nested object, so they appear as plain
     * numbers at the top level, unlike most neighbouring groups.
     */
    @SerializedName("Alcolock")
    private Integer alcolock;
    @SerializedName("BucketAlarm")
    private Integer bucketAlarm;
    @SerializedName("OnProhibitedRoad")
    private OnProhibitedRoadBean onProhibitedRoad;
    /**
     * The field name is capitalised like its key, but only the annotation decides the key; the
     * accessors below use the conventional getTsmcAbnormalReport form.
     */
    @SerializedName("TsmcAbnormalReport")
    private TsmcAbnormalReportBean TsmcAbnormalReport;

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    /**
     * Returns the value written under the key shown on the field, not under "eventType".
     */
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

    /**
     * Returns the BigInteger as stored; a caller converting to long should check the range first,
     * since BigInteger.longValue keeps only the low 64 bits without warning.
     */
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

    public OnProhibitedRoadBean getOnProhibitedRoad() {
        return onProhibitedRoad;
    }

    public void setOnProhibitedRoad(OnProhibitedRoadBean onProhibitedRoad) {
        this.onProhibitedRoad = onProhibitedRoad;
    }

    public TsmcAbnormalReportBean getTsmcAbnormalReport() {
        return TsmcAbnormalReport;
    }

    public void setTsmcAbnormalReport(TsmcAbnormalReportBean TsmcAbnormalReport) {
        this.TsmcAbnormalReport = TsmcAbnormalReport;
    }

    /**
     * Static nested, as are all the beans below, so each can be created and serialized without an
     * enclosing UpdateEventDataJsonPost; Gson fills it from the object under the "tpms" key.
     */
    public static class TpmsBean {
        @SerializedName("position")
        private Integer position;
        @SerializedName("temperature")
        private Integer temperature;
        @SerializedName("pressure")
        private Integer pressure;
        /**
         * The only String in this group, so status is written quoted while position, temperature
         * and pressure are written as numbers.
         */
        @SerializedName("status")
        private String status;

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
     * Holds the object under the "adas" key; every value is optional and stays null if its key is
     * missing from incoming JSON.
     */
    public static class AdasBean {

        @SerializedName("model")
        private String model;
        /**
         * Java names are camel-case forms of the snake-case keys, e.g. "ldw_l_d" maps to ldwLD;
         * renaming the field is harmless, but editing the annotation string changes the key.
         */
        @SerializedName("ldw_l")
        private Integer ldwL;
        @SerializedName("ldw_l_d")
        private Integer ldwLD;
        @SerializedName("ldw_r")
        private Integer ldwR;
        @SerializedName("ldw_r_d")
        private Integer ldwRD;
        @SerializedName("sda")
        private Integer sda;
        @SerializedName("fpw")
        private Integer fpw;
        @SerializedName("fcw")
        private Integer fcw;
        @SerializedName("pcw")
        private Integer pcw;
        /**
         * A String, unlike the Integer fields above, so a numeric-looking code such as "007" keeps
         * its leading zeros.
         */
        @SerializedName("error_code")
        private String errorCode;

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

    /**
     * Holds the object under the "dsm" key; it reuses the keys "model" and "error_code" from
     * AdasBean, which does not clash because Gson resolves names per class.
     */
    public static class DsmBean {

        @SerializedName("model")
        private String model;
        /**
         * "drowsiness_1" and "drowsiness_2" become drowsiness1 and drowsiness2; the underscore is
         * dropped in the Java name only.
         */
        @SerializedName("drowsiness_1")
        private Integer drowsiness1;
        @SerializedName("drowsiness_2")
        private Integer drowsiness2;
        @SerializedName("distraction")
        private Integer distraction;
        @SerializedName("yawning")
        private Integer yawning;
        @SerializedName("phone")
        private Integer phone;
        @SerializedName("smoking")
        private Integer smoking;
        @SerializedName("driver_absence")
        private Integer driverAbsence;
        @SerializedName("mask")
        private Integer mask;
        @SerializedName("error_code")
        private String errorCode;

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
     * Adds one extra level: the "autopilot" object only wraps a "mission" object, so the JSON
     * nests as autopilot, then mission, then id, start and end.
     */
    public static class AutopilotBean {

        @SerializedName("mission")
        private MissionBean mission;

        public MissionBean getMission() {
            return mission;
        }

        public void setMission(MissionBean mission) {
            this.mission = mission;
        }

        /**
         * Static nested inside AutopilotBean, so outside code refers to it as
         * UpdateEventDataJsonPost.AutopilotBean.MissionBean.
         */
        public static class MissionBean {

            /**
             * id is a String here while SpeedAlarmBean's id is an Integer; the two keys are
             * unrelated despite sharing a name.
             */
            @SerializedName("id")
            private String id;
            /**
             * Integer, so a start or end above 2147483647 or with a fractional part fails to
             * parse.
             */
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
     * Holds the object under the "BMS" key; its keys mix upper-case codes with mixed-case names,
     * and each must match the incoming JSON exactly.
     */
    public static class BMSEventBean {

        /**
         * The fields from IMBAL through UVP_Sleep use their key's spelling as the Java name, while
         * the last four use camel-case names that differ from their keys.
         */
        @SerializedName("IMBAL")
        private Integer IMBAL;
        @SerializedName("OCP2_CHG")
        private Integer OCP2_CHG;
        @SerializedName("OCP2_DSG")
        private Integer OCP2_DSG;
        @SerializedName("OTP3")
        private Integer OTP3;
        @SerializedName("OVP2")
        private Integer OVP2;
        @SerializedName("UTP2")
        private Integer UTP2;
        @SerializedName("UVP2")
        private Integer UVP2;
        @SerializedName("UVP_Sleep")
        private Integer UVP_Sleep;
        @SerializedName("ForceStop")
        private Integer forceStop;
        /**
         * The key "Leak_Circute" differs in spelling from the Java name leakCircuit; only the
         * annotation string decides what is written and expected.
         */
        @SerializedName("Leak_Circute")
        private Integer leakCircuit;
        @SerializedName("Relay_Fail")
        private Integer relayFail;
        @SerializedName("SlaveAlive")
        private Integer slaveAlive;

        /**
         * Setters are grouped before getters here; the order carries no meaning, and every setter
         * just stores its argument, null included.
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
     * Holds the object under the "fenceAlarm" key. Three of its keys also appear in
     * SpeedAlarmBean, but the classes share no supertype, so a change to a shared key must be made
     * in both.
     */
    public static class FenceAlarmBean {

        /**
         * This key is snake-case while the next one, "alarmLevel", is camel-case; each must stay
         * exactly as the JSON spells it.
         */
        @SerializedName("alarm_type")
        private Integer alarmType;
        @SerializedName("alarmLevel")
        private Integer alarmLevel;
        @SerializedName("realspeed")
        private Integer realspeed;
        @SerializedName("roadspeed")
        private Integer roadspeed;
        /**
         * Integer, so a non-numeric fence id in incoming JSON makes parsing fail.
         */
        @SerializedName("fenceid")
        private Integer fenceid;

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

        public Integer getRoadspeed() {
            return roadspeed;
        }

        public void setRoadspeed(Integer roadspeed) {
            this.roadspeed = roadspeed;
        }
    }

    /**
     * Holds the object under "speedAlarm"; it repeats alarmLevel, realspeed and roadspeed from
     * FenceAlarmBean but has an id and a road name instead of the alarm type and fence id.
     */
    public static class SpeedAlarmBean {

        @SerializedName("alarmLevel")
        private Integer alarmLevel;
        @SerializedName("realspeed")
        private Integer realspeed;
        @SerializedName("roadspeed")
        private Integer roadspeed;
        @SerializedName("id")
        private Integer id;
        /**
         * The key here is lower-case "roadname", while OnProhibitedRoadBean uses "roadName"; the
         * two keys are distinct.
         */
        @SerializedName("roadname")
        private String roadname;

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
     * Holds the object under "OnProhibitedRoad" and is the only bean with Double fields.
     */
    public static class OnProhibitedRoadBean {

        @SerializedName("type")
        private Integer type;
        /**
         * Double, so a JSON value of 12 is read as 12.0 and written back as 12.0 by Gson's default
         * output.
         */
        @SerializedName("weight")
        private Double weight;
        @SerializedName("height")
        private Double height;
        @SerializedName("roadName")
        private String roadName;
        @SerializedName("cause")
        private String cause;
        /**
         * Strings, unlike the Integer lat and lon at the top level, so these coordinates are
         * written quoted and any format is passed through unchecked.
         */
        @SerializedName("matchingLat")
        private String matchingLat;
        @SerializedName("matchingLon")
        private String matchingLon;

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public Double getWeight() {
            return weight;
        }

        public void setWeight(Double weight) {
            this.weight = weight;
        }

        public Double getHeight() {
            return height;
        }

        public void setHeight(Double height) {
            this.height = height;
        }

        public String getRoadName() {
            return roadName;
        }

        public void setRoadName(String roadName) {
            this.roadName = roadName;
        }

        public String getCause() {
            return cause;
        }

        public void setCause(String cause) {
            this.cause = cause;
        }

        public String getMatchingLat() {
            return matchingLat;
        }

        public void setMatchingLat(String matchingLat) {
            this.matchingLat = matchingLat;
        }

        public String getMatchingLon() {
            return matchingLon;
        }

        public void setMatchingLon(String matchingLon) {
            this.matchingLon = matchingLon;
        }
    }

    /**
     * Holds the object under "TsmcAbnormalReport"; every field is a String, so values are passed
     * through as text with no numeric parsing.
     */
    public static class TsmcAbnormalReportBean {

        @SerializedName("type")
        private String type;
        @SerializedName("licsno")
        private String licsno;
        @SerializedName("busUser")
        private String busUser;
        @SerializedName("routeName")
        private String routeName;
        @SerializedName("content")
        private String content;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLicsno() {
            return licsno;
        }

        public void setLicsno(String licsno) {
            this.licsno = licsno;
        }

        public String getBusUser() {
            return busUser;
        }

        public void setBusUser(String busUser) {
            this.busUser = busUser;
        }

        public String getRouteName() {
            return routeName;
        }

        public void setRouteName(String routeName) {
            this.routeName = routeName;
        }

        public String getContent() {
            return content;
        }

        /**
         * The parameter is named contentText, but it is stored in content and written under the
         * "content" key.
         */
        public void setContent(String contentText) {
            this.content = contentText;
        }
    }
}
