/*
 * Holds one tire sensor's pressure and temperature readings, each paired with its state label.
 */
package com.tortafen.smartbus.data

data class TPMSState(
    val sensorNumber: Int,
    val tirePressure: Int,
    val tirePressureState: String,
    val temperature: Int,
    val temperatureState: String
)
