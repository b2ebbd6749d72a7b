/*
 * Immutable record of one tire's position, temperature, pressure and state text.
 */
package com.tortafen.smartbus.serialport.devices

data class TMPS_OROTech(
    val position: String,
    val tireTemperature : String = "",
    val tirePressure: String = "",
    val state: String = ""
)
