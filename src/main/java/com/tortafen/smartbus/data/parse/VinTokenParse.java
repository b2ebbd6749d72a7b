/*
 * Parses a JSON reply carrying an epoch, a TokenID string and a nested TPMS_Setting object of four
 * integer limits. Gson fills the fields by their exact keys, including the underscore in
 * TPMS_Setting, and builds the nested bean in the same call. Any key the JSON lacks stays null.
 */
package com.tortafen.smartbus.data.parse;

import com.google.gson.annotations.SerializedName;

public class VinTokenParse {

    /**
     * Integer, so an epoch outside the 32-bit int range makes Gson fail the parse.
     */
    @SerializedName("epoch")
    private Integer epoch;
    @SerializedName("TokenID")
    private String TokenID;
    /**
     * Null when TPMS_Setting is absent, so check it before reading any limit.
     */
    @SerializedName("TPMS_Setting")
    private TPMSSettingBean TPMSSetting;

    public Integer getEpoch() {
        return epoch;
    }

    public void setEpoch(Integer epoch) {
        this.epoch = epoch;
    }

    public String getTokenID() {
        return TokenID;
    }

    public void setTokenID(String TokenID) {
        this.TokenID = TokenID;
    }

    public TPMSSettingBean getTPMSSetting() {
        return TPMSSetting;
    }

    public void setTPMSSetting(TPMSSettingBean TPMSSetting) {
        this.TPMSSetting = TPMSSetting;
    }

    /**
     * Four independent nullable Integer limits; nothing here checks that a minimum is below its
     * maximum, so callers comparing readings against them must handle null and inverted values.
     */
    public static class TPMSSettingBean {

        @SerializedName("MaxTemperature")
        private Integer MaxTemperature;
        @SerializedName("MinTemperature")
        private Integer MinTemperature;
        @SerializedName("MaxPressure")
        private Integer MaxPressure;
        @SerializedName("MinPressure")
        private Integer MinPressure;

        public Integer getMaxTemperature() {
            return MaxTemperature;
        }

        public void setMaxTemperature(Integer MaxTemperature) {
            this.MaxTemperature = MaxTemperature;
        }

        public Integer getMinTemperature() {
            return MinTemperature;
        }

        public void setMinTemperature(Integer MinTemperature) {
            this.MinTemperature = MinTemperature;
        }

        public Integer getMaxPressure() {
            return MaxPressure;
        }

        public void setMaxPressure(Integer MaxPressure) {
            this.MaxPressure = MaxPressure;
        }

        public Integer getMinPressure() {
            return MinPressure;
        }

        public void setMinPressure(Integer MinPressure) {
            this.MinPressure = MinPressure;
        }
    }
}
