/*
 * Pairs a permission PendingIntent with the device status it requests access for.
 */
package com.tortafen.smartbus.serialport;

import android.app.PendingIntent;

public class PendingUsbPermission {
    public PendingIntent pendingIntent;
    public UsbDeviceStatus usbDeviceStatus;

}
