/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.tortafen.smartbus.serialport.devices

object VSCC_16_1_DataHelper {
}
