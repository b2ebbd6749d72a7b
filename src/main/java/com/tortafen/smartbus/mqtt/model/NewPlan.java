/*
 * Holds a path name and number as a mutable value that Gson maps to and from JSON under the keys
 * path_name and path_num.
 */
package com.tortafen.smartbus.mqtt.model;

import com.google.gson.annotations.SerializedName;

public class NewPlan {
    @SerializedName("path_name")
    private String pathName;

    /**
     * Being a boxed Integer, a missing or null path_num stays null rather than becoming zero.
     */
    @SerializedName("path_num")
    private Integer pathNum;

    public NewPlan(String pathName, Integer pathNum) {
        this.pathName = pathName;
        this.pathNum = pathNum;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public Integer getPathNum() {
        return pathNum;
    }

    public void setPathNum(Integer pathNum) {
        this.pathNum = pathNum;
    }
}
