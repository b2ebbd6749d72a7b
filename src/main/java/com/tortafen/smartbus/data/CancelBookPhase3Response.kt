/*
 * Gson-mapped cancel reply: a success flag plus an Error and a BookRecord, either of which may be
 * absent.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

data class CancelBookPhase3Response(
    @SerializedName("isSuccess")
    val isSuccess: Boolean,

    @SerializedName("error")
    val error: Error?,

    @SerializedName("bookRecord")
    val bookRecord: BookRecord?
)
