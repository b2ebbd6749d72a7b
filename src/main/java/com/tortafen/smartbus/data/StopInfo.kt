/*
 * Describes one stop on a route as Gson reads it from JSON, with its position, order, estimated
 * arrival epoch, passenger counts and distance, all nullable.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

/**
 * arrived and cancel are the only non-null fields and default to false, so a stop counts as
 * neither reached nor abandoned unless set. As a data class, equality covers all thirteen values.
 */
data class StopInfo(
    // 緯度
    @SerializedName("lat")
    val lat: Double? = null,

    // 經度
    @SerializedName("lon")
    val lon: Double? = null,

    // 排序
    @SerializedName("sort")
    val sort: Int? = null,

    // 用來記錄路線
    @SerializedName("roadId")
    val roadId: Int? = null,

    // 預計抵達時間
    @SerializedName("estEpoch")
    val estEpoch: Long? = null,

    // 停靠站ID
    @SerializedName("stopId")
    val stopId: Int? = null,

    // 上車人數
    @SerializedName("getOn")
    val getOn: Int? = null,

    // 下車人數
    @SerializedName("getOff")
    val getOff: Int? = null,

    // 離站牌距離
    @SerializedName("distanceToStop")
    val distanceToStop: Int? = null,

    // 停站名
    @SerializedName("stopName")
    val stopName: String? = null,

    // 是否已抵達
    @SerializedName("arrived")
    val arrived: Boolean = false,

    // 放棄
    @SerializedName("cancel")
    val cancel: Boolean = false,

    // 紅黃標
    @SerializedName("markType")
    val markType: Int? = null
)
