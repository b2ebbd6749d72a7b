/*
 * Stand-in for the felhr usbserial library (not served by Maven Central): the vendor/product id
 * table of the Silicon Labs CP210x chips, with only the check this app calls.
 */
package com.felhr.deviceids;

public class CP210xIds {
    private static final int VENDOR_ID = 0x10C4;
    private static final int[] PRODUCT_IDS = {0xEA60, 0xEA61, 0xEA70, 0xEA71, 0xEA80};

    public static boolean isDeviceSupported(int vendorId, int productId) {
        if (vendorId != VENDOR_ID) return false;
        for (int id : PRODUCT_IDS) {
            if (id == productId) return true;
        }
        return false;
    }
}
