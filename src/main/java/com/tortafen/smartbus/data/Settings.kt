/*
 * Device configuration model that Gson fills from JSON. Each property is bound to a fixed key
 * through @SerializedName, so the JSON name does not change if the Kotlin property is renamed.
 * Every field is nullable and defaults to null, so a key missing from the payload reads as null
 * rather than as a fallback value.
 */
package com.tortafen.smartbus.data

import com.google.gson.annotations.SerializedName

/**
 * A plain class, not a data class, so two instances compare by identity and there is no copy().
 * cameraId is the only var, so it alone can be reassigned after construction. Callers must
 * null-check each flag, threshold and count before using it.
 */
class Settings(

    // 硬體名稱（硬體ID）
    @SerializedName("hardwareId")
    val hardwareId: String? = null,

    // 車牌號碼
    @SerializedName("licensePlate")
    val licensePlate: String? = null,

    // 車頭鏡頭功能
    @SerializedName("videoInput")
    val videoInput: Boolean? = null,

    // 鬧鈴開關
    @SerializedName("alarmOnOff")
    val alarmOnOff: Boolean? = null,

    // 鬧鈴間隔
    @SerializedName("alarmInterval")
    val alarmInterval: Int? = null,

    // 鬧鈴 (緊急)
    @SerializedName("alarmCountCritical")
    val alarmCountCritical: Int? = null,

    // 鬧鈴 (一般)
    @SerializedName("alarmCountGeneral")
    val alarmCountGeneral: Int? = null,

    // VPON IP
    @SerializedName("vponIp")
    val vponIp: String? = null,

    // 事件速度(判斷緊急事件依據參數)
    @SerializedName("eventSpeedThreshold")
    val eventSpeedThreshold: Int? = null,

    // 使用車機內建定位上傳
    @SerializedName("uploadCarBuildInGPS")
    val uploadCarBuildInGPS: Boolean? = null,

    // 開機後開啟影像功能
    @SerializedName("openVideoWhenBoot")
    val openVideoWhenBoot: Boolean? = null,

    // 上傳原始資料
    @SerializedName("uploadRawDataGps")
    val uploadRawDataGps: Boolean? = null,

    // 超速設定
    @SerializedName("overSpeedLimit")
    val overSpeedLimit: Int? = null,

    // 測速照相 -> 是否啟動
    @SerializedName("speedCamera")
    val speedCamera: Boolean? = null,

    // 取的各公車的相機設定ID
    @SerializedName("cameraId")
    var cameraId: Int? = null,

    // 車機判斷觸發拍照的速度
    @SerializedName("radarTriggerSpeed")
    val radarTriggerSpeed: Int? = null,

    // 車機判斷觸發拍照距離
    @SerializedName("ldwTriggerDistance")
    val ldwTriggerDistance: Int? = null,

    // 是否使用 matching GPS
    @SerializedName("useMatchingGps")
    val useMatchingGps: Boolean? = null,

    // 開啟 GPS Log
    @SerializedName("openGpsLog")
    val openGpsLog: Boolean? = null,

    // 任務終點
    @SerializedName("missionDestination")
    val missionDestination: String? = null
)
