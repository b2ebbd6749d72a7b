/*
 * Gson model that also reads path_id, exposed through getPath_id and setPath_id.
 */
package com.tortafen.smartbus.mqtt.model;

import com.google.gson.annotations.SerializedName;

public class Plan {
    @SerializedName("path_id")
    private Integer path_id;

    public Integer getPath_id() {
        return path_id;
    }

    public void setPath_id(Integer path_id) {
        this.path_id = path_id;
    }
}
