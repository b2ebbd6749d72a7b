/*
 * Gson fills id, busServiceId, a StopInfo list under the key goThrouth and a Long epochtime from
 * the same-named JSON keys; each defaults to null.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

data class ServiceBusInfo(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("busServiceId")
    val busServiceId: Int? = null,

    @SerializedName("goThrouth")
    val goThrouth: List<StopInfo>? = null,

    @SerializedName("epochtime")
    val epochtime: Long? = null
)
