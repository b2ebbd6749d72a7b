/*
 * Carries five text values under fixed JSON keys for Gson, with plain accessors and no logic. Each
 * value is a String and stays null when its key is absent. The keys, including Protocal_Version,
 * must be sent exactly as spelled.
 */
package com.tortafen.smartbus.data.fleetms.post;

import com.google.gson.annotations.SerializedName;

public class VinTokenPost {
    @SerializedName("Hotkey")
    private String Hotkey;
    @SerializedName("MDVR_Id")
    private String MDVRId;
    @SerializedName("MDVR_Models")
    private String MDVRModels;
    @SerializedName("LICENSE")
    private String LICENSE;
    @SerializedName("Protocal_Version")
    private String ProtocalVersion;

    public String getHotkey() {
        return Hotkey;
    }

    /**
     * The parameter differs from the field only in case, so the unqualified assignment writes the
     * field Hotkey. The same holds for ProtocalVersion below.
     */
    public void setHotkey(String hotkey) {
        Hotkey = hotkey;
    }

    public String getMDVRId() {
        return MDVRId;
    }

    public void setMDVRId(String MDVRId) {
        this.MDVRId = MDVRId;
    }

    public String getMDVRModels() {
        return MDVRModels;
    }

    public void setMDVRModels(String MDVRModels) {
        this.MDVRModels = MDVRModels;
    }

    public String getLICENSE() {
        return LICENSE;
    }

    public void setLICENSE(String LICENSE) {
        this.LICENSE = LICENSE;
    }

    public String getProtocalVersion() {
        return ProtocalVersion;
    }

    public void setProtocalVersion(String protocalVersion) {
        ProtocalVersion = protocalVersion;
    }
}
