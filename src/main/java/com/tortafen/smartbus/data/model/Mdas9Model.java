/*
 * Holds one Gson-mapped record of vehicle readings and flags, each field bound to a JSON key by
 * @SerializedName and read or written through a getter and setter pair. Every field is a boxed
 * type or a String, so a key missing from the JSON leaves its field null rather than false or
 * zero.
 */
package com.tortafen.smartbus.data.model;

import com.google.gson.annotations.SerializedName;

public class Mdas9Model {
    @SerializedName("speed")
    private String speed;
    @SerializedName("leftTurn")
    private Boolean leftTurn;
    @SerializedName("rightTurn")
    private Boolean rightTurn;
    /**
     * The accessors for this field are getBrake and setBrake, not isBrake; the JSON key still
     * reads isBrake because Gson binds through the field and its annotation, not through accessor
     * names.
     */
    @SerializedName("isBrake")
    private Boolean isBrake;
    @SerializedName("rpm")
    private String rpm;
    /**
     * ldw and rdw arrive as whole numbers, while ldw_d and rdw_d below are kept as text; the
     * annotations map those underscore keys onto camel-case fields.
     */
    @SerializedName("ldw")
    private Integer ldw;
    @SerializedName("rdw")
    private Integer rdw;
    @SerializedName("ldw_d")
    private String ldwD;
    @SerializedName("rdw_d")
    private String rdwD;
    @SerializedName("ttc")
    private String ttc;
    @SerializedName("sda")
    private Boolean sda;
    @SerializedName("fvsa")
    private Boolean fvsa;
    @SerializedName("fpw")
    private Boolean fpw;
    @SerializedName("fcw")
    private Boolean fcw;
    @SerializedName("pcw")
    private Boolean pcw;
    @SerializedName("record")
    private Boolean record;
    @SerializedName("errorcode")
    private String errorcode;
    /**
     * speed, rpm and ttc are stored as strings exactly as received, so any numeric use needs
     * parsing by the caller.
     */
    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    /**
     * The Boolean getters return the boxed value as stored; auto-unboxing a null result, for
     * example in an if condition, throws NullPointerException.
     */
    public Boolean isLeftTurn() {
        return leftTurn;
    }

    public void setLeftTurn(Boolean leftTurn) {
        this.leftTurn = leftTurn;
    }

    public Boolean isRightTurn() {
        return rightTurn;
    }

    public void setRightTurn(Boolean rightTurn) {
        this.rightTurn = rightTurn;
    }

    public Boolean getBrake() {
        return isBrake;
    }

    public void setBrake(Boolean brake) {
        isBrake = brake;
    }

    public String getRpm() {
        return rpm;
    }

    public void setRpm(String rpm) {
        this.rpm = rpm;
    }

    public Integer getLdw() {
        return ldw;
    }

    public void setLdw(Integer ldw) {
        this.ldw = ldw;
    }

    public Integer getRdw() {
        return rdw;
    }

    public void setRdw(Integer rdw) {
        this.rdw = rdw;
    }

    public String getLdwD() {
        return ldwD;
    }

    public void setLdwD(String ldwD) {
        this.ldwD = ldwD;
    }

    public String getRdwD() {
        return rdwD;
    }

    public void setRdwD(String rdwD) {
        this.rdwD = rdwD;
    }

    public String getTtc() {
        return ttc;
    }

    public void setTtc(String ttc) {
        this.ttc = ttc;
    }

    public Boolean isSda() {
        return sda;
    }

    public void setSda(Boolean sda) {
        this.sda = sda;
    }

    /**
     * Unlike its neighbours this flag uses a get prefix; parsing is unaffected because Gson maps
     * by field.
     */
    public Boolean getFvsa() {
        return fvsa;
    }

    public void setFvsa(Boolean fvsa) {
        this.fvsa = fvsa;
    }

    public Boolean isFpw() {
        return fpw;
    }

    public void setFpw(Boolean fpw) {
        this.fpw = fpw;
    }

    public Boolean isFcw() {
        return fcw;
    }

    public void setFcw(Boolean fcw) {
        this.fcw = fcw;
    }

    public Boolean isPcw() {
        return pcw;
    }

    public void setPcw(Boolean pcw) {
        this.pcw = pcw;
    }

    public Boolean isRecord() {
        return record;
    }

    public void setRecord(Boolean record) {
        this.record = record;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }
}
