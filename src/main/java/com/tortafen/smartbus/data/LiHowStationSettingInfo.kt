/*
 * Groups a message, a second count, a character and a forever flag.
 */
package com.tortafen.smartbus.data

data class LiHowStationSettingInfo(
    val msg: String,
    val second: Int,
    val enter: Char,
    val isForever: Boolean
)
