/*
 * Wraps a USB device together with its connection and an open flag. Two statuses are equal when
 * their devices share a device id, whatever their connection or flag.
 */
package com.tortafen.smartbus.serialport;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public class UsbDeviceStatus {
    public UsbDevice usbDevice;
    public UsbDeviceConnection usbDeviceConnection;
    public boolean open;

    public UsbDeviceStatus(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    @Override
    public boolean equals(Object obj) {
        UsbDeviceStatus usbDeviceStatus = (UsbDeviceStatus) obj;
        return usbDeviceStatus.usbDevice.getDeviceId() == usbDevice.getDeviceId();
    }
}
