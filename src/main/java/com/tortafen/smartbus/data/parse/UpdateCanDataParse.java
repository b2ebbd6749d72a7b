/*
 * Maps a small Gson record whose keys are upper-case or mixed case (ReqType, LICSNO, DEVICE_ID,
 * EPOCH); each @SerializedName ties the exact JSON key to a Java field, and absent keys leave
 * fields null.
 */
package com.tortafen.smartbus.data.parse;

import com.google.gson.annotations.SerializedName;

public class UpdateCanDataParse {

    @SerializedName("ReqType")
    private String ReqType;
    @SerializedName("LICSNO")
    private String LICSNO;
    /**
     * The field name drops the underscore, so the annotation is what makes DEVICE_ID in the JSON
     * land here.
     */
    @SerializedName("DEVICE_ID")
    private String DEVICEID;
    /**
     * Integer, so an EPOCH value outside the 32-bit int range makes Gson fail the parse.
     */
    @SerializedName("EPOCH")
    private Integer EPOCH;

    public String getReqType() {
        return ReqType;
    }

    public void setReqType(String ReqType) {
        this.ReqType = ReqType;
    }

    public String getLICSNO() {
        return LICSNO;
    }

    public void setLICSNO(String LICSNO) {
        this.LICSNO = LICSNO;
    }

    public String getDEVICEID() {
        return DEVICEID;
    }

    public void setDEVICEID(String DEVICEID) {
        this.DEVICEID = DEVICEID;
    }

    public Integer getEPOCH() {
        return EPOCH;
    }

    public void setEPOCH(Integer EPOCH) {
        this.EPOCH = EPOCH;
    }
}
