package com.tortafen.smartbus.data.dataModels

/**
 * 車輛位置 model
 */
data class CarInfo(
    var latitude: Double? = null,
    var longitude: Double? = null
)
