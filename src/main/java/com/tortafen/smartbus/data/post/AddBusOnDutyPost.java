/*
 * Builds the JSON body that reports a bus service going on or off duty, with the service id,
 * driver id, temporary flag, code and licence plate. Gson serializes the fields under their
 * @SerializedName keys. The constructor is the only way to create one, and it fills epochtime
 * itself, so the timestamp needs no separate set call.
 */
package com.tortafen.smartbus.data.post;

import com.google.gson.annotations.SerializedName;

public class AddBusOnDutyPost {

    @SerializedName("busServiceId")
    private Integer busServiceId;
    @SerializedName("driverId")
    private Integer driverId;
    @SerializedName("temporary")
    private Boolean temporary;
    @SerializedName("code")
    private String code;
    /**
     * Set from the constructor's isOnDuty argument; the JSON key is onduty.
     */
    @SerializedName("onduty")
    private Boolean onduty;
    @SerializedName("epochtime")
    private Long epochtime;
    @SerializedName("licensePlate")
    private String licensePlate;

    /**
     * Stamps epochtime with System.currentTimeMillis(), so it is milliseconds since the Unix epoch
     * and marks when the object was built, not when it was sent; call setEpochtime to replace it.
     */
    public AddBusOnDutyPost(Integer busServiceId, Integer driverId, Boolean temporary, String code, Boolean isOnDuty, String licensePlate) {
        this.busServiceId = busServiceId;
        this.driverId = driverId;
        this.temporary = temporary;
        this.code = code;
        this.onduty = isOnDuty;
        this.epochtime = System.currentTimeMillis();
        this.licensePlate = licensePlate;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    /**
     * Same field as isTemporary; both return the boxed value, which may be null if null was passed
     * to the constructor.
     */
    public Boolean getTemporary() {
        return temporary;
    }

    public Boolean getOnduty() {
        return onduty;
    }

    public void setOnduty(Boolean onduty) {
        this.onduty = onduty;
    }

    public Long getEpochtime() {
        return epochtime;
    }

    public void setEpochtime(Long epochtime) {
        this.epochtime = epochtime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getBusServiceId() {
        return busServiceId;
    }

    public void setBusServiceId(Integer busServiceId) {
        this.busServiceId = busServiceId;
    }

    public Integer getDriverId() {
        return driverId;
    }

    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
    }

    public Boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(Boolean temporary) {
        this.temporary = temporary;
    }
}
