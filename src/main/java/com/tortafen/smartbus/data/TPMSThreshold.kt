/*
 * Holds one sensor's warning limits: upper and lower pressure, but only an upper temperature
 * limit.
 */
package com.tortafen.smartbus.data

data class TPMSThreshold(
    val sensorNumber: Int,
    val tireWarningValue_Upper:Int,
    val tireWarningValue_Bottom: Int,
    val temperatureWarningValue_Upper:Int
)
