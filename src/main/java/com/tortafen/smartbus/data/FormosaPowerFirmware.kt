/*
 * Immutable record of six numbers, five Ints and hwVer as a Float, with value-based equality.
 */
package com.tortafen.smartbus.data

data class FormosaPowerFirmware(
    val protocolVersion: Int,
    val slaveAddr: Int,
    val hwVer: Float,
    val fwVer: Int,
    val fnMode: Int,
    val fmSubVersion: Int
)
