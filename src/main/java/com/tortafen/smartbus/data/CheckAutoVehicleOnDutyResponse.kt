/*
 * Gson-mapped on-duty check where every field defaults to null; BigInteger lets epochtime hold any
 * JSON integer without overflow.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

import java.math.BigInteger

data class CheckAutoVehicleOnDutyResponse(
    @SerializedName("licensePlate")
    val licensePlate:String ?= null,
    @SerializedName("onduty")
    val onduty:Boolean?= null,
    @SerializedName("epochtime")
    val epochtime:BigInteger?= null,
    @SerializedName("driverId")
    val driverId:Int ?= null
)
