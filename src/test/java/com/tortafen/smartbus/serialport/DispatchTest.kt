/*
 * Exercises the serial-port layer under Robolectric, with FakeSerialConnection shadowing the real
 * connection, fake USB devices attached through the Usb helper, and each port's written bytes read
 * back through Usb.conn. The first test runs app.setSerialPort end to end: ports are opened and
 * mapped to device names, frames queued on a connection's incoming list reach the view model's
 * LiveData, and the device singletons write to the ports handed to them. The second test drives
 * UsbService's permission and reconnect flow. Results arrive asynchronously, so the tests poll
 * with idleUntil instead of asserting at once.
 */
package com.tortafen.smartbus.serialport

import com.tortafen.smartbus.idleUntil
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.tortafen.smartbus.MyApplication
import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.serialport.devices.FlowOfPeopleCamera
import com.tortafen.smartbus.serialport.devices.RouteLiHow
import com.tortafen.smartbus.serialport.devices.RouteYJ
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeSerialConnection::class])
class DispatchTest {
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()
    /**
     * A getter rather than a stored value, so every use sees the dispatched map as it is now,
     * including entries replaced when a port is reopened.
     */
    private val ports get() = Usb.dispatched

    @After
    fun closePorts() {
        ports.values.forEach { it.close() }
        // The device singletons keep the last port handed to them, so they are cleared here and a
        // later test never writes through a port closed above.
        RouteLiHow.setUsbSerialDevice(null); RouteYJ.setUsbSerialDevice(null); FlowOfPeopleCamera.setUsbSerialDevice(null)
    }

    @Test
    fun setSerialPortOpensMapsAndHandsOverEachDevice() {
        val cam = Usb.attach("/dev/bus/usb/001/002", Usb.FTDI)     // default FTDI[0]
        val sign = Usb.attach("/dev/bus/usb/001/003", Usb.PL2303)  // default PL2303[0]
        val ticket = Usb.attach("/dev/bus/usb/001/004", Usb.CH340) // no slot: the ticket machine
        val vm = ViewModelProvider(app)[SerialPortViewModel::class.java]

        app.setSerialPort()
        // Both conditions are needed because opening the ports and handing the ticket port to the
        // view model complete separately.
        idleUntil(3_000) { ports.size == 3 && vm.mTicketUsbSerialDeviceLiveData.value != null }
        // Each entry reads as assigned name and baud rate; a device with no configured slot is
        // mapped as NoSelect.
        val names = DeviceDispatcher.getSerialPortEntity()!!.associate { it.usbDevice.deviceName to "${it.assignedDeviceName}@${it.baudRate}" }
        assertEquals(mapOf(cam.deviceName to "flow_of_people_camera@9600", sign.deviceName to "route_lihow@9600",
            ticket.deviceName to "NoSelect@9600"), names)

        // camera: the first count request goes out, a good frame is posted and marks the port correct
        val camConn = Usb.conn(ports.getValue(cam.deviceName))
        // The camera's first count request is written as soon as its port opens, before any frame
        // has been fed in.
        assertArrayEquals(hex("63 00 01 28 D7 0D"), camConn.take())
        camConn.incoming.add(hex("01 60 63 A0 10 06 05 00 00 00 03 00 00 00 02 00 01 01 01 00 3D 0D"))
        idleUntil(3_000) { vm.mFlowOfPeopleLiveData.value != null }
        assertEquals(5, vm.mFlowOfPeopleLiveData.value!!.frontIn)
        assertTrue(DeviceDispatcher.getIsAssignedDeviceCorrect(cam.deviceName))

        // route display: posted and given to RouteLiHow
        val signPort = ports.getValue(sign.deviceName)
        assertSame(signPort, vm.mRouteUsbSerialDeviceLiveData.value)
        RouteLiHow.sendRouteLineCmdToDevice(5)
        // The route number is sent as plain text, so 5 becomes the four characters checked here.
        assertEquals("$+5*", String(Usb.conn(signPort).take()))

        // ticket machine: its text frames reach SerialPortHelper, which answers 0x0D
        val ticketPort = vm.mTicketUsbSerialDeviceLiveData.value!!
        assertEquals("NoSelect", ticketPort.assignedDevice)
        Usb.conn(ticketPort).incoming.add(hex("05 08 B4 FA B8 D5 0D"))
        idleUntil(3_000) { vm.mStringFormTicketDeviceLiveData.value != null }
        assertEquals("測試", vm.mStringFormTicketDeviceLiveData.value)
        // SerialPortHelper acknowledges each ticket frame with a single 0x0D byte.
        assertArrayEquals(bytes(0x0D), Usb.conn(ticketPort).take())

        // reassign the sign's port: mapping stored, old port closed, reopened for the YJ sign
        DeviceDispatcher.reOpenSerialDevice("route_yj", sign.deviceName)
        assertTrue(Usb.conn(signPort).released)
        assertEquals("route_yj", SettingsManager.getPL2303(app))
        // Closing the old port and storing the setting happen before reOpenSerialDevice returns,
        // but the reopen does not, so the new assignment is polled.
        idleUntil(3_000) { DeviceDispatcher.getAssignedDevice(sign.deviceName) == "route_yj" }
        RouteYJ.clearDisPlay()
        // The port is looked up again because reopening puts a new port object in the map.
        assertArrayEquals(hex("BB 10 05 04 19 00 55"), Usb.conn(ports.getValue(sign.deviceName)).take())

        // re-init closes what was open
        val open = ports.values.toList()
        app.setSerialPort()
        // Checked right after the call, since closing is synchronous while reopening is polled
        // below.
        assertTrue(open.all { Usb.conn(it).released })
        idleUntil(3_000) { ports.size == 3 }
    }

    @Test
    fun usbServiceAsksOnceAPortAndReopensIt() {
        // Set only around create, so the receiver registration in onCreate is checked for export
        // flags; clearing it keeps other tests unaffected.
        System.setProperty("robolectric.validateReceiverExportFlags", "true") // as Android 14 checks
        val service = Robolectric.buildService(UsbService::class.java).create().get()
        System.clearProperty("robolectric.validateReceiverExportFlags")
        // with no port yet there is nothing to ask for, and the call returns
        val empty = Thread { service.startAllPorts() }.apply { isDaemon = true; start(); join(2_000) }
        // Run on a daemon thread with a bounded join, so a hang fails this assertion instead of
        // blocking the run.
        assertFalse(empty.isAlive)

        service.setHandler(Handler(Looper.getMainLooper()))
        service.addSerialPort(Usb.attach("/dev/bus/usb/001/005", Usb.CH340), 0, 0, 9600, 8, 1, 0)
        // Each successful connection broadcasts ACTION_USB_READY once, so the count tells how many
        // connections completed.
        fun ready() = shadowOf(app).broadcastIntents.count { it.action == UsbService.ACTION_USB_READY }
        fun startAndGrant() {
            service.startAllPorts()
            // Stands in for the user's reply to the permission request that startAllPorts raises.
            app.sendBroadcast(Intent(UsbService.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        }
        // one answer connects the port, on a second start too, which closes the first connection
        startAndGrant(); idleUntil(3_000) { ready() == 1 }
        val port = service.usbDevicesList[0]
        // The private serialPort field holds the connection object, read by reflection to compare
        // against the next start.
        val first = ReflectionHelpers.getField<UsbSerialDevice>(port, "serialPort")
        startAndGrant(); idleUntil(3_000) { ready() == 2 }
        assertTrue(Usb.conn(first).released)
        service.onDestroy()
        // onDestroy releases the connection opened by the second start.
        assertTrue(Usb.conn(ReflectionHelpers.getField(port, "serialPort")).released)
    }
}
