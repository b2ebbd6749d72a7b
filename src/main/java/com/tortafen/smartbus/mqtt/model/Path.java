/*
 * Gson model holding the path id read from the path_id JSON key.
 */
package com.tortafen.smartbus.mqtt.model;

import com.google.gson.annotations.SerializedName;

public class Path {
    @SerializedName("path_id")
    private Integer pathId;

    public Integer getPathId() { return pathId; }

    public void setPathId(Integer pathId) { this.pathId = pathId; }
}
