/*
 * Simulates the device side of a USB serial port so that the helpers can be tested without
 * hardware. Usb.attach registers a one-interface device with the shadow UsbManager, and Usb.open
 * wraps it in a UsbSerialDevice and opens it. Every UsbDeviceConnection is then shadowed by
 * FakeSerialConnection, which keeps bulk OUT bytes until take() and serves bulk IN reads from its
 * queue. Usb.conn finds that shadow from a port, and now() and hex() let tests read LiveData and
 * write frames briefly.
 */
package com.tortafen.smartbus.serialport

import android.content.Context
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import com.felhr.usbserial.UsbSerialDevice
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The device end of a USB connection: bulk OUT bytes are kept, bulk IN reads take what the test queues. */
@Implements(UsbDeviceConnection::class)
class FakeSerialConnection : ShadowUsbDeviceConnection() {
    /**
     * Tests put byte arrays here, and each bulk IN read takes one whole array.
     */
    val incoming = LinkedBlockingQueue<ByteArray>()
    private val out = ByteArrayOutputStream()
    @Volatile var released = false

    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
        // The direction comes from bit 7 of the endpoint address, so 0x02 is OUT and 0x81 is IN.
        if (endpoint.direction == UsbConstants.USB_DIR_OUT) {
            // The lock is shared with take(), which can run on the test thread while the app
            // writes from another thread.
            synchronized(out) { out.write(buffer, offset, length) }
            return length
        }
        // Waits at most 20 ms; an empty queue gives a zero-length read instead of blocking.
        val data = incoming.poll(20, TimeUnit.MILLISECONDS) ?: return 0
        System.arraycopy(data, 0, buffer, offset, data.size)
        return data.size
    }

    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int) =
        bulkTransfer(endpoint, buffer, 0, length, timeout)

    @Implementation
    override fun releaseInterface(intf: UsbInterface): Boolean {
        // Recorded so tests can see that the app released the interface.
        released = true
        return super.releaseInterface(intf)
    }

    /** Bytes the app wrote since the last call. */
    fun take(): ByteArray = synchronized(out) { out.toByteArray().also { out.reset() } }
}

object Usb {
    /**
     * Each constant packs the vendor ID into the upper 16 bits and the product ID into the lower
     * 16 bits, and attach splits them apart.
     */
    const val FTDI = 0x0403_6001
    const val PL2303 = 0x067B_2303
    const val CH340 = 0x1A86_7523

    val manager: UsbManager
        get() = ApplicationProvider.getApplicationContext<Context>().getSystemService(UsbManager::class.java)

    /** Attaches a one-interface device with a bulk IN and OUT endpoint, permission granted. */
    fun attach(path: String, id: Int): UsbDevice {
        val intf = UsbInterface(0, 0, null, 255, 0, 0)
        // Endpoint 0x81 is bulk IN and 0x02 is bulk OUT (type 2 means bulk), both with 64-byte
        // packets.
        intf.setEndpoints(arrayOf(UsbEndpoint(0x81, 2, 64, 0), UsbEndpoint(0x02, 2, 64, 0)))
        val conf = UsbConfiguration(1, null, 0, 0)
        conf.setInterfaces(arrayOf(intf))
        // id ushr 16 and id and 0xFFFF give the vendor and product IDs, so CH340 yields 0x1A86 and
        // 0x7523.
        val dev = UsbDevice.Builder(path, id ushr 16, id and 0xFFFF, 0, 0, 0, "test", "test", "1.0",
            arrayOf(conf), "1", false, false, false, false, false)
            .build(ReflectionHelpers.createNullProxy(IUsbSerialReader::class.java))
        shadowOf(manager).addOrUpdateUsbDevice(dev, true)
        return dev
    }

    /** An open port on a fresh CH340 device, as a helper gets it. */
    fun open(path: String = "/dev/bus/usb/001/009"): UsbSerialDevice {
        val dev = attach(path, CH340)
        // Interface 0 is the only one attach creates, and the port is opened before it is
        // returned.
        return UsbSerialDevice.createUsbSerialDevice(dev, manager.openDevice(dev), 0).also { it.open() }
    }

    /** The ports DeviceDispatcher has open, by device path. */
    val dispatched: Map<String, UsbSerialDevice>
        get() = ReflectionHelpers.getStaticField(DeviceDispatcher::class.java, "mUsbSerialDevices")

    fun conn(port: UsbSerialDevice): FakeSerialConnection =
        Shadow.extract(ReflectionHelpers.getField<UsbDeviceConnection>(port, "connection"))
}

fun <T> LiveData<T>.now(): T? {
    // Runs pending main-looper tasks first, so values set with postValue can be seen.
    shadowOf(Looper.getMainLooper()).idle()
    return value
}

/**
 * Each value is narrowed to a byte, so 0xAA becomes -86.
 */
fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }
/**
 * Empty pieces are dropped, so doubled spaces from joined strings do no harm; each piece is parsed
 * in base 16 and narrowed to a byte.
 */
fun hex(s: String) = s.split(' ').filter { it.isNotEmpty() }.map { it.toInt(16).toByte() }.toByteArray()
