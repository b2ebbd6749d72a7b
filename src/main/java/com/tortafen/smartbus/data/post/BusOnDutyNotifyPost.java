/*
 * Two-field request body pairing a busServiceId with a licsno, serialized by Gson under those
 * keys; either may be null if never set.
 */
package com.tortafen.smartbus.data.post;

import com.google.gson.annotations.SerializedName;

public class BusOnDutyNotifyPost {

    @SerializedName("busServiceId")
    private Integer busServiceId;
    @SerializedName("licsno")
    private String licsno;

    public Integer getBusServiceId() {
        return busServiceId;
    }

    public void setBusServiceId(Integer busServiceId) {
        this.busServiceId = busServiceId;
    }

    public String getLicsno() {
        return licsno;
    }

    public void setLicsno(String licsno) {
        this.licsno = licsno;
    }
}
