/*
 * Holds a JSON message read by Gson that ties a busLicsno string and a busServiceId to an
 * epochtime, a nested sentResponse result and a list of integer goals. Gson writes the private
 * fields directly from the keys named in each @SerializedName, so parsing does not go through the
 * setters. Any key missing from the JSON leaves its field null. SentResponseBean is filled in the
 * same pass from the "sentResponse" object and is reached through getSentResponse.
 */
package com.tortafen.smartbus.data.parse;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

public class BusOnDutyNotifyParse {

    @SerializedName("busLicsno")
    private String busLicsno;
    @SerializedName("busServiceId")
    private Integer busServiceId;
    /**
     * Typed as BigInteger so Gson accepts an integral epochtime of any size; a number with a
     * fractional part cannot be read into BigInteger and fails the whole parse.
     */
    @SerializedName("epochtime")
    private BigInteger epochtime;
    @SerializedName("sentResponse")
    private SentResponseBean sentResponse;
    @SerializedName("sfrom")
    private String sfrom;
    /**
     * Null when the goalList key is absent but an empty list for an empty JSON array, so callers
     * must check for null before iterating.
     */
    @SerializedName("goalList")
    private List<Integer> goalList;

    public String getBusLicsno() {
        return busLicsno;
    }

    public void setBusLicsno(String busLicsno) {
        this.busLicsno = busLicsno;
    }

    public Integer getBusServiceId() {
        return busServiceId;
    }

    public void setBusServiceId(Integer busServiceId) {
        this.busServiceId = busServiceId;
    }

    public BigInteger getEpochtime() {
        return epochtime;
    }

    public void setEpochtime(BigInteger epochtime) {
        this.epochtime = epochtime;
    }

    public SentResponseBean getSentResponse() {
        return sentResponse;
    }

    public void setSentResponse(SentResponseBean sentResponse) {
        this.sentResponse = sentResponse;
    }

    public String getSfrom() {
        return sfrom;
    }

    public void setSfrom(String sfrom) {
        this.sfrom = sfrom;
    }

    public List<Integer> getGoalList() {
        return goalList;
    }

    public void setGoalList(List<Integer> goalList) {
        this.goalList = goalList;
    }

    /**
     * Nested result object; its three fields are each null when the matching key is absent, and
     * the whole bean is null when sentResponse itself is missing.
     */
    public static class SentResponseBean {

        @SerializedName("isSuccess")
        private Boolean isSuccess;
        @SerializedName("data")
        private String data;
        @SerializedName("message")
        private String message;

        /**
         * Returns the boxed flag as parsed, so it is null when isSuccess was absent, and unboxing
         * it into a boolean then throws NullPointerException.
         */
        public Boolean isIsSuccess() {
            return isSuccess;
        }

        public void setIsSuccess(Boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
