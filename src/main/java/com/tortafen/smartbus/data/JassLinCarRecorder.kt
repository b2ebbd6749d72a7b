/*
 * Immutable record of ten values; utcDate is stored as a String, and longitude and latitude are
 * Long, so they hold whole numbers only.
 */
package com.tortafen.smartbus.data

data class JassLinCarRecorder(
    val licensePlate: String,
    val driverId: String,
    val utcDate: String,
    val longitude: Long,
    val latitude: Long,
    val pinIOACC: String,
    val speed: Float,
    val rpm: Int,
    val mileage: Double,
    val degree: Int
)
