/*
 * Stand-in for the felhr usbserial library (not served by Maven Central): the vendor/product id
 * table of the WCH CH340/CH341 chips, with only the check this app calls.
 */
package com.felhr.deviceids;

public class CH34xIds {
    private static final int VENDOR_ID = 0x1A86;
    private static final int[] PRODUCT_IDS = {0x7523, 0x5523, 0x7522};

    public static boolean isDeviceSupported(int vendorId, int productId) {
        if (vendorId != VENDOR_ID) return false;
        for (int id : PRODUCT_IDS) {
            if (id == productId) return true;
        }
        return false;
    }
}
