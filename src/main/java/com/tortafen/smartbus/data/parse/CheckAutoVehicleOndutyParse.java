/*
 * Gson maps the response's "data" object to DataBean, whose four wrapper-typed fields each stay
 * null when their key is missing; the getters return them unchanged.
 */
package com.tortafen.smartbus.data.parse;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;

/**
 * Gson model of api/Phase2/CheckAutoVehicleOnduty. The vehicle state is wrapped in "data", which is
 * null when the key is absent.
 */
public class CheckAutoVehicleOndutyParse {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Declared static, so it exists without an enclosing instance.
     */
    public static class DataBean {

        @SerializedName("licensePlate")
        private String licensePlate;
        @SerializedName("onduty")
        private Boolean onduty;
        /**
         * BigInteger takes a JSON integer of any size without overflow.
         */
        @SerializedName("epochtime")
        private BigInteger epochtime;
        /**
         * Boxed like onduty, so an absent driverId is null rather than 0.
         */
        @SerializedName("driverId")
        private Integer driverId;

        public String getLicensePlate() {
            return licensePlate;
        }

        public void setLicensePlate(String licensePlate) {
            this.licensePlate = licensePlate;
        }

        /**
         * Returns the boxed Boolean. A missing "onduty" gives null, so testing the result directly
         * in a condition would throw NullPointerException.
         */
        public Boolean isOnduty() {
            return onduty;
        }

        public void setOnduty(Boolean onduty) {
            this.onduty = onduty;
        }

        public BigInteger getEpochtime() {
            return epochtime;
        }

        public void setEpochtime(BigInteger epochtime) {
            this.epochtime = epochtime;
        }

        public Integer getDriverId() {
            return driverId;
        }

        public void setDriverId(Integer driverId) {
            this.driverId = driverId;
        }
    }
}
