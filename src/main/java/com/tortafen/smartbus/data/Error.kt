/*
 * Gson-mapped API error; inside this package, Error refers to this class, not kotlin.Error.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

data class Error(
    @SerializedName("code")
    val code: Int,

    @SerializedName("message")
    val message: String
)
