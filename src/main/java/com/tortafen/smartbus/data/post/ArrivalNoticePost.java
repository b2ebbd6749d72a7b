/*
 * Request body for an arrival notice carrying a licsno, a stop id, an st value and a current goal,
 * each serialized under its @SerializedName key. Unset fields stay null, and Gson by default
 * leaves null fields out of the JSON it writes.
 */
package com.tortafen.smartbus.data.post;

import com.google.gson.annotations.SerializedName;

public class ArrivalNoticePost {

    @SerializedName("licsno")
    private String licsno;
    @SerializedName("stopId")
    private Integer stopId;
    @SerializedName("st")
    private Integer st;
    /**
     * The JSON key is snake_case current_goal while the Java field is camelCase, so renaming
     * either side breaks the mapping.
     */
    @SerializedName("current_goal")
    private Integer currentGoal;

    public String getLicsno() {
        return licsno;
    }

    public void setLicsno(String licsno) {
        this.licsno = licsno;
    }

    public Integer getStopId() {
        return stopId;
    }

    public void setStopId(Integer stopId) {
        this.stopId = stopId;
    }

    public Integer getCurrentGoal() {
        return currentGoal;
    }

    public void setCurrentGoal(Integer currentGoal) {
        this.currentGoal = currentGoal;
    }

    public Integer getSt() {
        return st;
    }

    public void setSt(Integer st) {
        this.st = st;
    }
}
