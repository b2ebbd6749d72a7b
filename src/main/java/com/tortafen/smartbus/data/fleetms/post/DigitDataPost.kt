/*
 * Request body that Gson serializes with the upper-case JSON keys given by each SerializedName
 * annotation, not the Kotlin property names.
 */
package com.tortafen.smartbus.data.fleetms.post

import com.google.gson.annotations.SerializedName

/**
 * The five constructor values with no default must be given and cannot change. The other fields
 * are mutable and default to null, so they can be filled in after construction. With Gson's
 * default settings, null fields are left out of the JSON.
 */
data class DigitDataPost(
    @SerializedName("EPOCH")
    val epoch: Long,

    @SerializedName("DEVICEID")
    val deviceId: String,

    @SerializedName("LATITUDE")
    val latitude: Long,

    @SerializedName("LONGITUDE")
    val longitude: Long,

    @SerializedName("SPEED")
    val speed: Double,

    @SerializedName("BUSID")
    var busId: String? = null,

    @SerializedName("DRIVERID")
    var driverId: String? = null,

    @SerializedName("DRIVERNAME")
    var driverName: String? = null,

    @SerializedName("COURSE")
    var course: Int? = null,

    @SerializedName("HEIGHT")
    var height: Int? = null,

    @SerializedName("RPM")
    var rpm: Int? = null,

    @SerializedName("TM")
    var tm: Double? = null,

    @SerializedName("INDICATOR")
    var indicator: String? = null
)
