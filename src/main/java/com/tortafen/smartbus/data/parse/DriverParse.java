/*
 * Holds one driver's id and name as Gson reads and writes them; both stay null when their key is
 * absent.
 */
package com.tortafen.smartbus.data.parse;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one driver in the driver list response. It is also stored as JSON in the
 * preferences ("driver_list", "driver_name").
 */
public class DriverParse {

    /**
     * Changing these keys would leave JSON already saved in the preferences unmatched.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
