/*
 * Data holder pairing a device path string with a device name.
 */
package com.tortafen.smartbus.serialport

data class MappingDevice(
        var devicePath: String,
        var deviceName: String

)
