/*
 * Stand-in for the felhr usbserial library (not served by Maven Central): the driver for CDC ACM
 * class devices (see UsbSerialDevice). The bulk endpoints are on the CDC data interface; line
 * coding and the DTR/RTS lines go as class requests to the communication interface.
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

public class CDCSerialDevice extends UsbSerialDevice {
    private UsbInterface commInterface;

    CDCSerialDevice(UsbDevice device, UsbDeviceConnection connection, int iface) {
        super(device, connection, iface);
    }

    @Override
    UsbInterface dataInterface() {
        UsbInterface given = device.getInterface(iface);
        if (given.getInterfaceClass() != UsbConstants.USB_CLASS_COMM) return given;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) return device.getInterface(i);
        }
        return null;
    }

    private int commIndex() {
        return commInterface != null ? commInterface.getId() : 0;
    }

    @Override
    boolean init() {
        for (int i = 0; i < device.getInterfaceCount() && commInterface == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            if (candidate.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && candidate != usbInterface
                    && connection.claimInterface(candidate, true)) commInterface = candidate;
        }
        return control(0x21, 0x22, 0x0003, commIndex(), null) >= 0; // SET_CONTROL_LINE_STATE: DTR and RTS
    }

    @Override
    void applyLine() {
        setLineCoding(commIndex());
    }

    @Override
    void deinit() {
        if (commInterface != null) connection.releaseInterface(commInterface);
        commInterface = null;
    }
}
