/*
 * Gson maps the JSON keys distance and name; each defaults to null.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

data class Phase3Arrival(
    @SerializedName("distance")
    val distance: Int? = null,
    @SerializedName("name")
    val name: String? = null
)
