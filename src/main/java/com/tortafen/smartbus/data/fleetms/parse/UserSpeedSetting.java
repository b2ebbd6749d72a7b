/*
 * Holds one speed rule read by Gson from a JSON object, with a field for each key named in its
 * @SerializedName annotations. It also keeps one local value, LocalAlertKeepTime, which has no
 * annotation and so is matched under its own field name. Every accessor reads or writes its field
 * directly, with no checks or conversion, so callers see exactly what was parsed or last set.
 */
package com.tortafen.smartbus.data.fleetms.parse;

import com.google.gson.annotations.SerializedName;

public class UserSpeedSetting {
    //alert保持時間
    private Long LocalAlertKeepTime = 0L;

    public Long getLocalAlertKeepTime() {
        return LocalAlertKeepTime;
    }

    /**
     * No null check here: passing null replaces the 0L default, and callers that unbox the
     * getter's result would then throw.
     */
    public void setLocalAlertKeepTime(Long localAlertKeepTime) {
        LocalAlertKeepTime = localAlertKeepTime;
    }
    /**
     * This and the fields below have no initial value and are boxed types, so any key missing from
     * the JSON leaves its field null.
     */
    @SerializedName("Id")
    private Integer Id;
    @SerializedName("Name")
    private String Name;
    @SerializedName("Fleet")
    private Integer Fleet;
    @SerializedName("Subfleet")
    private Integer Subfleet;
    @SerializedName("AlarmType")
    private Integer AlarmType;
    @SerializedName("RulesType")
    private Integer RulesType;
    @SerializedName("Ratio")
    private Integer Ratio;
    @SerializedName("Speedlimit")
    private Integer Speedlimit;
    @SerializedName("Speedbuffer")
    private Integer Speedbuffer;
    @SerializedName("Keeptime")
    private Integer Keeptime;
    @SerializedName("AlarmLevel")
    private Integer AlarmLevel;
    /**
     * Createtime and Updatetime are Long rather than Integer, so they accept numbers beyond the
     * int range that the other numeric fields would reject.
     */
    @SerializedName("Createtime")
    private Long Createtime;
    @SerializedName("Updatetime")
    private Long Updatetime;
    @SerializedName("Email")
    private String Email;

    public Integer getId() {
        return Id;
    }

    public void setId(Integer Id) {
        this.Id = Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public Integer getFleet() {
        return Fleet;
    }

    public void setFleet(Integer Fleet) {
        this.Fleet = Fleet;
    }

    public Integer getSubfleet() {
        return Subfleet;
    }

    public void setSubfleet(Integer Subfleet) {
        this.Subfleet = Subfleet;
    }

    public Integer getAlarmType() {
        return AlarmType;
    }

    public void setAlarmType(Integer AlarmType) {
        this.AlarmType = AlarmType;
    }

    public Integer getRulesType() {
        return RulesType;
    }

    public void setRulesType(Integer RulesType) {
        this.RulesType = RulesType;
    }

    public Integer getRatio() {
        return Ratio;
    }

    public void setRatio(Integer Ratio) {
        this.Ratio = Ratio;
    }

    /**
     * May return null when Speedlimit was absent from the JSON, so unboxing it without a check can
     * throw.
     */
    public Integer getSpeedlimit() {
        return Speedlimit;
    }

    public void setSpeedlimit(Integer Speedlimit) {
        this.Speedlimit = Speedlimit;
    }

    public Integer getSpeedbuffer() {
        return Speedbuffer;
    }

    public void setSpeedbuffer(Integer Speedbuffer) {
        this.Speedbuffer = Speedbuffer;
    }

    public Integer getKeeptime() {
        return Keeptime;
    }

    public void setKeeptime(Integer Keeptime) {
        this.Keeptime = Keeptime;
    }

    public Integer getAlarmLevel() {
        return AlarmLevel;
    }

    public void setAlarmLevel(Integer AlarmLevel) {
        this.AlarmLevel = AlarmLevel;
    }

    public Long getCreatetime() {
        return Createtime;
    }

    public void setCreatetime(Long Createtime) {
        this.Createtime = Createtime;
    }

    public Long getUpdatetime() {
        return Updatetime;
    }

    public void setUpdatetime(Long Updatetime) {
        this.Updatetime = Updatetime;
    }

    public String getEmail() {
        return Email;
    }

    /**
     * Stores the value as given, including null or an empty string, with no format check.
     */
    public void setEmail(String Email) {
        this.Email = Email;
    }
}
