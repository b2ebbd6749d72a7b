/*
 * Request body for an exception report, with a type, licsno, epochTime, busUser, routeName, free
 * text and an integer state. Each field is sent under its @SerializedName key, and the caller sets
 * every field through the setters because there is no constructor logic.
 */
package com.tortafen.smartbus.data.post;

import com.google.gson.annotations.SerializedName;

public class TsmcExceptionReportPost {

    @SerializedName("type")
    private String type;
    @SerializedName("licsno")
    private String licsno;
    /**
     * Long with no default and no unit fixed here; the caller decides the value, and it stays null
     * if never set.
     */
    @SerializedName("epochTime")
    private Long epochTime;
    @SerializedName("busUser")
    private String busUser;
    @SerializedName("routeName")
    private String routeName;
    @SerializedName("contentText")
    private String contentText;
    /**
     * Boxed Integer, so an unset state is null rather than zero and, under Gson's default
     * settings, is left out of the JSON.
     */
    @SerializedName("state")
    private Integer state;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLicsno() {
        return licsno;
    }

    public void setLicsno(String licsno) {
        this.licsno = licsno;
    }

    public Long getEpochTime() {
        return epochTime;
    }

    public void setEpochTime(Long epochTime) {
        this.epochTime = epochTime;
    }

    public String getBusUser() {
        return busUser;
    }

    public void setBusUser(String busUser) {
        this.busUser = busUser;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

}
