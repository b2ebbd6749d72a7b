/*
 * Gson-mapped body reporting a vehicle's duty state with plate, driver, pilot mode and timestamp.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName
import java.math.BigInteger

/**
 * Only enforceOffDuty is mutable; it defaults to false and can be set after construction.
 */
data class AutoVehicleOnDutyPost(
    @SerializedName("licensePlate")
    val licensePlate: String,
    @SerializedName("onduty")
    val onduty: Boolean,
    @SerializedName("epochtime")
    val epochTime: BigInteger,
    @SerializedName("driverId")
    val driverId: Int,
    @SerializedName("pilotMode")
    val pilotMode: Int,

    @SerializedName("enforceOffDuty")
    var enforceOffDuty: Boolean = false,
)
