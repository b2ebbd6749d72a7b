/*
 * Stand-in for the felhr usbserial library (not served by Maven Central): the vendor/product id
 * table of the FTDI (Future Technology Devices) chips, with only the check this app calls.
 */
package com.felhr.deviceids;

public class FTDISioIds {
    private static final int VENDOR_ID = 0x0403;
    private static final int[] PRODUCT_IDS = {0x6001, 0x6010, 0x6011, 0x6014, 0x6015};

    public static boolean isDeviceSupported(android.hardware.usb.UsbDevice device) {
        return device != null && isDeviceSupported(device.getVendorId(), device.getProductId());
    }

    static boolean isDeviceSupported(int vendorId, int productId) {
        if (vendorId != VENDOR_ID) return false;
        for (int id : PRODUCT_IDS) {
            if (id == productId) return true;
        }
        return false;
    }
}
