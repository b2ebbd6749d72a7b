/*
 * Cancellation request body whose four fields are all non-null, so each must be supplied when it
 * is built, and Gson writes them under their annotated keys.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName
import java.math.BigInteger

data class CancelBookPhase3Post(
    @SerializedName("bookPhone") val bookPhone: String,
    @SerializedName("bookTime") val bookTime: BigInteger,
    @SerializedName("type") val type: String,
    @SerializedName("cancelReason") val cancelReason: String
)
