/*
 * Request body that Gson writes under the keys stop, busServiceId and cancelReason; null fields
 * are dropped unless that Gson instance serializes nulls.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

data class CancelAllStopBookbyBusPost(
    @SerializedName("stop") val stop: Int? = null,
    @SerializedName("busServiceId") val busServiceId: Int? = null,
    @SerializedName("cancelReason") val cancelReason: String? = null
)
