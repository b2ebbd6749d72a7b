/*
 * Gson-mapped device status report. Only id and pk are needed at construction; the other fields
 * start as null and are filled in later through mutable properties. It nests a Settings object and
 * a list of ConnectedDevice entries, and default Gson leaves null fields out of the JSON it
 * writes.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

class IotData(
    @SerializedName("uploadTime") var uploadTime: String? = null,
    @SerializedName("id") val id: String,
    @SerializedName("pk") val pk: String,
    @SerializedName("packageName") var packageName: String? = null,
    @SerializedName("deviceIp") var deviceIp: String? = null,
    @SerializedName("appVersion") var appVersion: String? = null,
    @SerializedName("vponMqttConnected") var vponMqttConnected: Boolean? = null,
    @SerializedName("settings") var settings: Settings? = null,
    @SerializedName("connectedDevice") var connectedDevice: ArrayList<ConnectedDevice>? = null,
    @SerializedName("uploadCANStatus") var uploadCANStatus: String? = null,
    @SerializedName("sasuri") var sasuri: String? = null
)
