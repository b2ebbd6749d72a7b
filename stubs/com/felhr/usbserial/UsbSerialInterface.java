/*
 * Stand-in for the felhr usbserial library (not served by Maven Central): the constant and the
 * read callback this app uses.
 */
package com.felhr.usbserial;

public interface UsbSerialInterface {
    int FLOW_CONTROL_OFF = 0;

    /** Called on the device's reader thread with each chunk of bytes received. */
    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }
}
