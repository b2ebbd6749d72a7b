/*
 * Reply model that holds only an optional message string read from JSON.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

data class TaskCompletedResponse(

    @SerializedName("message")
    val message: String? = null
)
