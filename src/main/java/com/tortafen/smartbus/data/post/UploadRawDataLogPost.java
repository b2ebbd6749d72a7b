/*
 * Gson writes these three fields under the keys deviceid, epochtime and message; callers fill them
 * through the setters.
 */
package com.tortafen.smartbus.data.post;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;

/**
 * Request body of api/upstream/UploadRawdataLog: one line reporting a raw-data upload outcome.
 */
public class UploadRawDataLogPost {

    @SerializedName("deviceid")
    private String deviceid;
    /**
     * Sent as a plain JSON integer. With Gson's default settings, a field left null is left out of
     * the body.
     */
    @SerializedName("epochtime")
    private BigInteger epochtime;
    @SerializedName("message")
    private String message;

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public BigInteger getEpochtime() {
        return epochtime;
    }

    public void setEpochtime(BigInteger epochtime) {
        this.epochtime = epochtime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
