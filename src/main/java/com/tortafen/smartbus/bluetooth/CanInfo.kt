package com.tortafen.smartbus.bluetooth

/**
 *  包含type, value
 */
data class CanInfo(val type: CanType, val value: String)
