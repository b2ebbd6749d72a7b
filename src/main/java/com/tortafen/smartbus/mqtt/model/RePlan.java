/*
 * Gson model holding the next_station JSON string, which stays null when the key is absent.
 */
package com.tortafen.smartbus.mqtt.model;

import com.google.gson.annotations.SerializedName;

public class RePlan {
    @SerializedName("next_station")
    private String nextStation;

    public String getNextStation() {
        return nextStation;
    }

    public void setNextStation(String nextStation) {
        this.nextStation = nextStation;
    }
}
