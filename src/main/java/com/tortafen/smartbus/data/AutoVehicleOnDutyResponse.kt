/*
 * Gson model for a reply carrying a success flag, payload, message and error.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null.
 */
data class AutoVehicleOnDutyResponse(
    @SerializedName("isSuccess")
    val isSuccess: Boolean? = null,
    @SerializedName("data")
    val data: ResponseData? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("error")
    val error: Error? = null
)
