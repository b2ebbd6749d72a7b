/*
 * Wraps a single camera stream URL string that cannot change after construction.
 */
package com.tortafen.smartbus.data

data class CamInfo(
    val rtspUrl: String,
)
