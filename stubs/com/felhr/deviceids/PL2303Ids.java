/*
 * Stand-in for the felhr usbserial library (not served by Maven Central): the vendor/product id
 * table of the Prolific PL2303 chips, with only the check this app calls.
 */
package com.felhr.deviceids;

public class PL2303Ids {
    private static final int VENDOR_ID = 0x067B;
    private static final int[] PRODUCT_IDS = {0x2303, 0x23A3, 0x23B3, 0x23C3, 0x23D3, 0x23E3, 0x23F3};

    public static boolean isDeviceSupported(int vendorId, int productId) {
        if (vendorId != VENDOR_ID) return false;
        for (int id : PRODUCT_IDS) {
            if (id == productId) return true;
        }
        return false;
    }
}
