/*
 * Gson maps the JSON key mode to a nullable integer, default null.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

data class Phase3Mode(
    @SerializedName("mode")
    val mode: Int? = null
)
