/*
 * Gson fills code from the "code" key. As an Integer, code is null when the key is absent.
 */
package com.tortafen.smartbus.mqtt.model;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the "route_machine" topic: one of the MQTT_ROUTE_MACHINE_* codes (Constants).
 */
public class RouteMachineMqttModel {
    @SerializedName("code")
    private Integer code;

    public RouteMachineMqttModel(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
