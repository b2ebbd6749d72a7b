package com.tortafen.smartbus.data.post;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the response. Every field is boxed, so a key missing from the JSON stays null.
 */
public class ArrivalNoticeParse {

    @SerializedName("isSuccess")
    private Boolean isSuccess;
    @SerializedName("data")
    private String data;
    @SerializedName("message")
    private String message;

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
