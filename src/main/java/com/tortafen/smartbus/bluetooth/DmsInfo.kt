/*
 * Pairs a DmsType field with its reported string value.
 */
package com.tortafen.smartbus.bluetooth

data class DmsInfo(val type: DmsType, val value: String)
