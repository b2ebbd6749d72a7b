/*
 * Pairs an ADAS event type with its reported string value.
 */
package com.tortafen.smartbus.bluetooth

import com.tortafen.smartbus.serialport.AdasEventTypeManager

data class AdasInfo(val type: AdasEventTypeManager.AdasEvent, val value: String)
