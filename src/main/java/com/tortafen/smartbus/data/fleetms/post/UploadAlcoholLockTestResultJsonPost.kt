/*
 * Request body for an alcohol lock test result. The JSON keys match the property names, and
 * latitude and longitude are sent as integers.
 */
package com.tortafen.smartbus.data.fleetms.post

import com.google.gson.annotations.SerializedName

data class UploadAlcoholLockTestResultJsonPost(
    @SerializedName("epoch")
    val epoch: Long,
    @SerializedName("deviceId")
    val deviceId: String,
    @SerializedName("lat")
    val lat: Int,
    @SerializedName("lon")
    val lon: Int,
    @SerializedName("eventId")
    val eventId: String
)
