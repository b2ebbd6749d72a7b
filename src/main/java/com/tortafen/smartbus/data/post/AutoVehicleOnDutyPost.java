/*
 * Request body reporting a vehicle's on-duty state by licence plate, with an epochtime and driver
 * id. There is no constructor logic, so every field, including the timestamp, must be set by the
 * caller. A field left unset is null and is omitted from the JSON under Gson's default settings.
 */
package com.tortafen.smartbus.data.post;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;

public class AutoVehicleOnDutyPost {

    @SerializedName("licensePlate")
    private String licensePlate;
    @SerializedName("onduty")
    private Boolean onduty;
    /**
     * BigInteger with no default; unlike AddBusOnDutyPost nothing fills it automatically, so the
     * caller chooses its value and unit.
     */
    @SerializedName("epochtime")
    private BigInteger epochtime;
    @SerializedName("driverId")
    private Integer driverId;

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    /**
     * isOnduty and getOnduty return the same boxed field, null until setOnduty is called.
     */
    public Boolean isOnduty() {
        return onduty;
    }

    public Boolean getOnduty() {
        return onduty;
    }

    public void setOnduty(Boolean onduty) {
        this.onduty = onduty;
    }

    public BigInteger getEpochtime() {
        return epochtime;
    }

    public void setEpochtime(BigInteger epochtime) {
        this.epochtime = epochtime;
    }

    public Integer getDriverId() {
        return driverId;
    }

    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
    }
}
