/*
 * Gson-mapped device entry for IotData; path and deviceName are fixed, while driverName and
 * deviceCheck stay mutable.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

class ConnectedDevice(
    @SerializedName("driverName") var driverName: String? = null,
    @SerializedName("path") val path: String,
    @SerializedName("deviceName") val deviceName: String,
    @SerializedName("deviceCheck") var deviceCheck: Boolean? = null
)
