/*
 * Holds four values that Gson maps to and from a JSON object by the key in each @SerializedName.
 * Boxed fields stay null when their key is absent.
 */
package com.tortafen.smartbus.data.fleetms.parse;

import com.google.gson.annotations.SerializedName;

/**
 * for Get UpdateCanDataParse parse
 */

public class UpdateCanDataParse {
    @SerializedName("ReqType")
    private String ReqType;
    @SerializedName("LICSNO")
    private String LICSNO;
    /**
     * The JSON key keeps its underscore as DEVICE_ID, while the field and its accessors use
     * DEVICEID.
     */
    @SerializedName("DEVICE_ID")
    private String DEVICEID;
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
