/*
 * Holds one booking as a Gson-mapped record: each property reads and writes the JSON key named in
 * its SerializedName annotation, so renaming a Kotlin property leaves the JSON unchanged, but
 * editing an annotation string changes which key is used.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName
import java.math.BigInteger

/**
 * Every property is nullable and defaults to null, so a JSON object without a given key leaves
 * that property null and callers must check before use; the time fields are BigInteger, which
 * holds any integer JSON number without the overflow an Int could hit.
 */
data class BookRecord(
    @SerializedName("bookPhone")
    val bookPhone: String? = null,
    @SerializedName("bookTime")
    val bookTime: BigInteger? = null,
    @SerializedName("depStopId")
    val depStopId: Int? = null,
    @SerializedName("destStopId")
    val destStopId: Int? = null,
    @SerializedName("passengers")
    val passengers: Int? = null,
    @SerializedName("state")
    val state: Int? = null,
    @SerializedName("departureTime")
    val departureTime: BigInteger? = null,
    @SerializedName("destTime")
    val destTime: BigInteger? = null,
    @SerializedName("cancelTime")
    val cancelTime: BigInteger? = null,
    @SerializedName("cancelReason")
    val cancelReason: String? = null,
    @SerializedName("licsno")
    val licsno: String? = null,
    @SerializedName("taskType")
    val taskType: Int? = null,
    @SerializedName("prefixRouteId")
    val prefixRouteId: Int? = null,
    @SerializedName("generalRouteId")
    val generalRouteId: Int? = null,
    @SerializedName("chargeRouteId")
    val chargeRouteId: Int? = null,
    @SerializedName("vaUsed")
    val vaUsed: Int? = null,
    @SerializedName("busServiceId")
    val busServiceId: Int? = null,
    @SerializedName("lastServiceId")
    val lastServiceId: Int? = null,
    @SerializedName("depStopName")
    val depStopName: String? = null,
    @SerializedName("destStopName")
    val destStopName: String? = null,
    @SerializedName("prefixDistance")
    val prefixDistance: Int? = null,
    @SerializedName("generalDistance")
    val generalDistance: Int? = null,
    @SerializedName("chargeDistance")
    val chargeDistance: Int? = null
)
