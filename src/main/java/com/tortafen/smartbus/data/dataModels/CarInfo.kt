package com.tortafen.smartbus.data.dataModels

/**
 * Position of the car, sent as JSON on the "car_info" topic.
 */
data class CarInfo(
    var latitude: Double? = null,
    var longitude: Double? = null
)
