/*
 * Request body pairing a licsno with a busServiceId; either may be null.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

data class TaskCompletedPost(

    @SerializedName("licsno")
    val licsno: String? = null,

    @SerializedName("busServiceId")
    val busServiceId: Int? = null
)
