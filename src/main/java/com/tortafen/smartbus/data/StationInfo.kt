/*
 * Immutable record of a message, an Int second count, a single Char enter and a Boolean isForever.
 */
package com.tortafen.smartbus.data

data class StationInfo(
    val msg: String,
    val second: Int,
    val enter: Char,
    val isForever: Boolean,
)
