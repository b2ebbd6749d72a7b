/*
 * Gson maps the JSON key errorcode to a nullable integer, default null.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

data class Phase3Start(
    @SerializedName("errorcode")
    val errorcode: Int? = null
)
