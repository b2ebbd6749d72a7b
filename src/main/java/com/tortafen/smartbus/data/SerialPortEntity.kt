/*
 * Binds a UsbDevice under an assigned name to an interface port and integer baud rate, data bit,
 * stop bit and parity settings.
 */
package com.tortafen.smartbus.data

import android.hardware.usb.UsbDevice

data class SerialPortEntity(
    val assignedDeviceName: String,
    val usbDevice: UsbDevice,
    val interfacePort: Int,
    val baudRate: Int,
    val dataBit: Int,
    val stopBit: Int,
    val parity: Int
)
