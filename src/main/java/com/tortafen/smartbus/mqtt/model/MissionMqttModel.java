/*
 * Gson reads the status and status_name keys into these fields. Both fields are boxed, so a
 * missing key leaves the field null.
 */
package com.tortafen.smartbus.mqtt.model;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the "mission_status" topic: a MissionStatus value and its name.
 */
public class MissionMqttModel {
    @SerializedName("status")
    private Integer status;

    @SerializedName("status_name")
    private String statusName;

    public MissionMqttModel(Integer status, String statusName) {
        this.status = status;
        this.statusName = statusName;
    }

    /**
     * May return null, and unboxing it into an int would then throw.
     */
    public Integer getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }
}
