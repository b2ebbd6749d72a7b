/*
 * Declares an empty singleton object that holds no state or functions.
 */
package com.tortafen.smartbus.serialport

object SerialPortEntityHelper {
}
