/*
 * Holds one tire's readings as strings, with a fixed type and position.
 */
package com.tortafen.smartbus.bluetooth

data class TpmsInfo(
    val type: String,
    val position: String,
    var tireTemperature: String = "",
    var tirePressure: String = "",
    var state: String = "",
    var countNum: String = "0",
)
