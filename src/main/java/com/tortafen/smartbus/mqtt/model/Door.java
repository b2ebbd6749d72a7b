/*
 * Gson model holding the door status read from the door_status JSON key.
 */
package com.tortafen.smartbus.mqtt.model;

import com.google.gson.annotations.SerializedName;

public class Door {
    @SerializedName("door_status")
    private Integer doorStatus;

    public Integer getDoorStatus() { return doorStatus; }
    public void setDoorStatus(Integer doorStatus) { this.doorStatus = doorStatus; }

}
