/*
 * Stand-in for the felhr usbserial library (not served by Maven Central): a USB serial port over
 * Android's USB host API, with the members this app calls, including those of the app's own copy
 * of the library (assignedDevice, isCorrectDevice and the assigned-device-correct flag, which is
 * ONE field behind every name the code writes and reads).
 *
 * createUsbSerialDevice picks a driver by vendor/product id (FTDI, CP210x, PL2303, CH34x; CDC class
 * devices otherwise). open() claims the interface, finds its bulk IN/OUT endpoints and sends the
 * chip's set-up control transfers; each setter sends the line settings again once open. read()
 * starts a reader thread doing bulkTransfer on the IN endpoint and calling the callback on that
 * thread with the bytes received (FTDI: the 2 modem-status bytes at the head of each packet are
 * dropped). write() does bulkTransfer on the OUT endpoint on the caller's thread. close() stops the
 * reader and releases and closes the connection.
 *
 * Line values: data bits 5..8; stop bits 1 = one, 2 = two, 3 = one and a half;
 * parity 0 none, 1 odd, 2 even, 3 mark, 4 space; flow control 0 off.
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.felhr.deviceids.CH34xIds;
import com.felhr.deviceids.CP210xIds;
import com.felhr.deviceids.FTDISioIds;
import com.felhr.deviceids.PL2303Ids;

import java.util.Arrays;

public abstract class UsbSerialDevice {
    static final int TIMEOUT_MS = 1000;
    private static final int READ_TIMEOUT_MS = 100;

    final UsbDevice device;
    final UsbDeviceConnection connection;
    final int iface;
    UsbInterface usbInterface;
    UsbEndpoint inEndpoint;
    UsbEndpoint outEndpoint;
    int baudRate = 9600, dataBits = 8, stopBits = 1, parity = 0, flowControl = UsbSerialInterface.FLOW_CONTROL_OFF;

    private volatile Thread readerThread;
    private String assignedDevice = "";
    private volatile boolean assignedDeviceCorrect;

    UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection, int iface) {
        this.device = device;
        this.connection = connection;
        this.iface = iface;
    }

    /** The driver for the device's chip, a CDC driver for a CDC class device, else null. */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection, int iface) {
        int vid = device.getVendorId(), pid = device.getProductId();
        if (FTDISioIds.isDeviceSupported(device)) return new FtdiSerialDevice(device, connection, iface);
        if (CP210xIds.isDeviceSupported(vid, pid)) return new Cp210xSerialDevice(device, connection, iface);
        if (PL2303Ids.isDeviceSupported(vid, pid)) return new Pl2303SerialDevice(device, connection, iface);
        if (CH34xIds.isDeviceSupported(vid, pid)) return new Ch34xSerialDevice(device, connection, iface);
        if (isCdcDevice(device)) return new CDCSerialDevice(device, connection, iface);
        return null;
    }

    public static boolean isSupported(UsbDevice device) {
        int vid = device.getVendorId(), pid = device.getProductId();
        return FTDISioIds.isDeviceSupported(device) || CP210xIds.isDeviceSupported(vid, pid)
                || PL2303Ids.isDeviceSupported(vid, pid) || CH34xIds.isDeviceSupported(vid, pid)
                || isCdcDevice(device);
    }

    static boolean isCdcDevice(UsbDevice device) {
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_COMM) return true;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) return true;
        }
        return false;
    }

    public boolean open() {
        if (connection == null || iface < 0 || iface >= device.getInterfaceCount()) return false;
        UsbInterface candidate = dataInterface();
        if (candidate == null || !connection.claimInterface(candidate, true)) return false;
        usbInterface = candidate;
        for (int i = 0; i < candidate.getEndpointCount(); i++) {
            UsbEndpoint ep = candidate.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) inEndpoint = ep;
            else outEndpoint = ep;
        }
        if (inEndpoint == null || outEndpoint == null || !init()) {
            deinit();
            connection.releaseInterface(candidate);
            usbInterface = null;
            return false;
        }
        applyLine();
        return true;
    }

    /** Starts the reader thread; the callback gets each chunk received. 0 when started, -1 when not open. */
    public int read(final UsbSerialInterface.UsbReadCallback callback) {
        if (inEndpoint == null || usbInterface == null) return -1;
        stopReader();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (readerThread == Thread.currentThread()) {
                int n = connection.bulkTransfer(inEndpoint, buffer, buffer.length, READ_TIMEOUT_MS);
                byte[] data = n > 0 ? received(buffer, n) : new byte[0];
                if (data.length > 0) {
                    callback.onReceivedData(data);
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "UsbSerialReader");
        reader.setDaemon(true);
        readerThread = reader;
        reader.start();
        return 0;
    }

    public synchronized void write(byte[] buffer) {
        if (outEndpoint != null && usbInterface != null) {
            connection.bulkTransfer(outEndpoint, buffer, buffer.length, TIMEOUT_MS);
        }
    }

    public void close() {
        stopReader();
        if (usbInterface != null) {
            deinit();
            connection.releaseInterface(usbInterface);
            usbInterface = null;
        }
        if (connection != null) connection.close();
    }

    private void stopReader() {
        Thread reader = readerThread;
        readerThread = null;
        if (reader != null) reader.interrupt();
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        if (usbInterface != null) applyLine();
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
        if (usbInterface != null) applyLine();
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
        if (usbInterface != null) applyLine();
    }

    public void setParity(int parity) {
        this.parity = parity;
        if (usbInterface != null) applyLine();
    }

    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
        if (usbInterface != null) applyLine();
    }

    /** The app's device name this port was opened for. */
    public String getAssignedDevice() {
        return assignedDevice;
    }

    public void setAssignedDevice(String assignedDevice) {
        this.assignedDevice = assignedDevice;
    }

    /** The assigned-device-correct flag (set by a helper on a good frame), read under every name the app uses. */
    public boolean isCorrectDevice() {
        return assignedDeviceCorrect;
    }

    public boolean isAssignedDeviceCorrect() {
        return assignedDeviceCorrect;
    }

    public boolean getAssignedDeviceCorrect() {
        return assignedDeviceCorrect;
    }

    public void setAssignedDeviceCorrect(boolean correct) {
        assignedDeviceCorrect = correct;
    }

    // ---- driver hooks ----

    /** The interface holding the bulk endpoints. */
    UsbInterface dataInterface() {
        return device.getInterface(iface);
    }

    /** Chip set-up after the interface is claimed; false when a control transfer fails. */
    abstract boolean init();

    /** Sends baud rate, data bits, stop bits, parity and flow control. */
    abstract void applyLine();

    void deinit() {
    }

    /** The payload of n bytes read from the IN endpoint. */
    byte[] received(byte[] buffer, int n) {
        return Arrays.copyOf(buffer, n);
    }

    int control(int requestType, int request, int value, int index, byte[] data) {
        return connection.controlTransfer(requestType, request, value, index, data, data == null ? 0 : data.length, TIMEOUT_MS);
    }

    /** Stop bits as coded by FTDI, CP210x and CDC line coding: 0 = one, 1 = one and a half, 2 = two. */
    int stopCode() {
        return stopBits == 3 ? 1 : stopBits == 2 ? 2 : 0;
    }

    /** CDC SET_LINE_CODING (also used by PL2303). */
    int setLineCoding(int index) {
        byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) stopCode(), (byte) parity, (byte) dataBits};
        return control(0x21, 0x20, 0, index, coding);
    }

    // ---- chip drivers ----

    static final class FtdiSerialDevice extends UsbSerialDevice {
        private static final int[] FRACTION_CODE = {0, 3, 2, 4, 1, 5, 6, 7};

        FtdiSerialDevice(UsbDevice device, UsbDeviceConnection connection, int iface) {
            super(device, connection, iface);
        }

        private int port() {
            return iface + 1;
        }

        @Override
        boolean init() {
            return control(0x40, 0x00, 0, port(), null) >= 0 // reset
                    && control(0x40, 0x01, 0x0303, port(), null) >= 0; // DTR and RTS on
        }

        @Override
        void applyLine() {
            // Divisor of the 3 MHz base clock in eighths; the fraction goes out as a 3-bit code.
            int eighths = (24000000 + baudRate / 2) / baudRate;
            int fraction = FRACTION_CODE[eighths & 7];
            int value = ((eighths >> 3) & 0x3FFF) | ((fraction & 3) << 14);
            int index = device.getInterfaceCount() > 1 ? ((fraction >> 2) << 8) | port() : fraction >> 2;
            control(0x40, 0x03, value, index, null);
            control(0x40, 0x04, dataBits | (parity << 8) | (stopCode() << 11), port(), null);
            int[] flow = {0, 1, 2, 4};
            control(0x40, 0x02, flowControl == 3 ? 0x1311 : 0, port() | (flow[flowControl & 3] << 8), null);
        }

        @Override
        byte[] received(byte[] buffer, int n) {
            int packet = inEndpoint.getMaxPacketSize() > 2 ? inEndpoint.getMaxPacketSize() : 64;
            byte[] out = new byte[n];
            int length = 0;
            for (int start = 0; start < n; start += packet) {
                int count = Math.min(packet, n - start) - 2;
                if (count > 0) {
                    System.arraycopy(buffer, start + 2, out, length, count);
                    length += count;
                }
            }
            return Arrays.copyOf(out, length);
        }
    }

    static final class Cp210xSerialDevice extends UsbSerialDevice {
        Cp210xSerialDevice(UsbDevice device, UsbDeviceConnection connection, int iface) {
            super(device, connection, iface);
        }

        @Override
        boolean init() {
            return control(0x41, 0x00, 1, iface, null) >= 0 // IFC_ENABLE
                    && control(0x41, 0x07, 0x0303, iface, null) >= 0; // SET_MHS: DTR and RTS on
        }

        @Override
        void applyLine() {
            byte[] baud = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24)};
            control(0x41, 0x1E, 0, iface, baud); // SET_BAUDRATE
            control(0x41, 0x03, (dataBits << 8) | (parity << 4) | stopCode(), iface, null); // SET_LINE_CTL
        }

        @Override
        void deinit() {
            control(0x41, 0x00, 0, iface, null);
        }
    }

    static final class Pl2303SerialDevice extends UsbSerialDevice {
        Pl2303SerialDevice(UsbDevice device, UsbDeviceConnection connection, int iface) {
            super(device, connection, iface);
        }

        @Override
        boolean init() {
            return control(0x40, 0x01, 0, 1, null) >= 0 && control(0x40, 0x01, 1, 0, null) >= 0
                    && control(0x40, 0x01, 2, 0x44, null) >= 0
                    && control(0x21, 0x22, 0x0003, 0, null) >= 0; // SET_CONTROL_LINE_STATE: DTR and RTS
        }

        @Override
        void applyLine() {
            setLineCoding(0);
        }
    }

    static final class Ch34xSerialDevice extends UsbSerialDevice {
        Ch34xSerialDevice(UsbDevice device, UsbDeviceConnection connection, int iface) {
            super(device, connection, iface);
        }

        @Override
        boolean init() {
            return control(0x40, 0xA1, 0xC29C, 0xB2B9, null) >= 0 // serial init
                    && control(0x40, 0xA4, ~0x60 & 0xFFFF, 0, null) >= 0; // modem control: DTR and RTS on
        }

        @Override
        void applyLine() {
            long factor = 1532620800L / baudRate;
            int divisor = 3;
            while (factor > 0xFFF0 && divisor > 0) {
                factor >>= 3;
                divisor--;
            }
            factor = 0x10000 - factor;
            control(0x40, 0x9A, 0x1312, (int) (factor & 0xFF00) | divisor, null);
            control(0x40, 0x9A, 0x0F2C, (int) (factor & 0xFF), null);
            int[] parityBits = {0x00, 0x08, 0x18, 0x28, 0x38};
            int lcr = 0xC0 | (dataBits - 5) | (stopBits == 2 ? 0x04 : 0) | parityBits[parity % 5];
            control(0x40, 0x9A, 0x2518, lcr, null);
        }
    }
}
