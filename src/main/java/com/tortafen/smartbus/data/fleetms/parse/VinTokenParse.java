/*
 * Holds a token reply that Gson maps from JSON: an epoch number, a token string and a nested
 * object of tire limits. The nested object is parsed into TPMSSettingBean, whose four bounds are
 * read through plain getters. Any key missing from the JSON leaves its field null.
 */
package com.tortafen.smartbus.data.fleetms.parse;

import com.google.gson.annotations.SerializedName;

public class VinTokenParse {
    /**
     * The key here is lowercase "epoch", unlike the capitalised keys used for the other fields.
     */
    @SerializedName("epoch")
    private Integer epoch;
    @SerializedName("TokenID")
    private String TokenID;
    /**
     * Filled from the nested JSON object under TPMS_Setting; stays null when that object is
     * absent, so callers must check before reading its bounds.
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
     * Being static, it needs no enclosing VinTokenParse instance, so Gson can build it directly
     * while parsing.
     */
    public static class TPMSSettingBean {
        @SerializedName("MinTemperature")
        private Integer MinTemperature;
        @SerializedName("MaxTemperature")
        private Integer MaxTemperature;
        @SerializedName("MinPressure")
        private Integer MinPressure;
        @SerializedName("MaxPressure")
        private Integer MaxPressure;

        public Integer getMaxTemperature() {
            return MaxTemperature;
        }

        public void setMaxTemperature(Integer maxTemperature) {
            MaxTemperature = maxTemperature;
        }

        public Integer getMinTemperature() {
            return MinTemperature;
        }

        public void setMinTemperature(Integer minTemperature) {
            MinTemperature = minTemperature;
        }

        public Integer getMaxPressure() {
            return MaxPressure;
        }

        public void setMaxPressure(Integer maxPressure) {
            MaxPressure = maxPressure;
        }

        public Integer getMinPressure() {
            return MinPressure;
        }

        public void setMinPressure(Integer minPressure) {
            MinPressure = minPressure;
        }
    }
}
