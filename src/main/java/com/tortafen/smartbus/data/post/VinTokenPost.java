/*
 * Gson holder for a JSON body of five String fields; the @SerializedName keys, not the Java names,
 * set the wire format.
 */
package com.tortafen.smartbus.data.post;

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
    /**
     * Gson matches keys case-sensitively, so "Protocal_Version" must keep its exact spelling;
     * renaming the field or its accessors leaves the payload unchanged.
     */
    @SerializedName("Protocal_Version")
    private String ProtocalVersion;

    public String getHotkey() {
        return Hotkey;
    }

    public void setHotkey(String Hotkey) {
        this.Hotkey = Hotkey;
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

    public void setProtocalVersion(String ProtocalVersion) {
        this.ProtocalVersion = ProtocalVersion;
    }

}
