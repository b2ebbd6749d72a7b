/*
 * Immutable pairing of a name with a Double dis, compared and copied field by field.
 */
package com.tortafen.smartbus.data

data class StationStatus(
    val name: String,
    val dis: Double
)
