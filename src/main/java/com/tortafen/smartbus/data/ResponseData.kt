/*
 * Gson maps the JSON key message to a nullable string, default null.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

data class ResponseData(
    @SerializedName("message")
    val message: String? = null
)
