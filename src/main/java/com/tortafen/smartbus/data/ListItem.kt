/*
 * Bundles an Android UsbDevice with a driver name and an Int port number in one immutable value.
 */
package com.tortafen.smartbus.data

import android.hardware.usb.UsbDevice

data class ListItem(
    val usbDevice: UsbDevice,
    val driverName: String,
    val interfacePort: Int
)
