/*
 * Tests the client screen against a shadowed adapter that is enabled and bonded to one device. The
 * activity lists bonded devices and connects to the selected one. It writes a greeting line, then
 * shows each incoming line as a toast. The tests play the server through the shadow socket: they
 * read the activity's output from its sink, feed replies into its input, and close the feeder to
 * end the stream. They also cover asking for BLUETOOTH_CONNECT on first launch and closing the
 * socket when the screen goes away.
 */
package com.tortafen.smartbus.bt

import com.tortafen.smartbus.idleUntil
import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.widget.Button
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import com.tortafen.smartbus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BtClientActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /** The one device bonded to the enabled adapter. */
    private fun pairedServer() = BluetoothAdapter.getDefaultAdapter().let { adapter ->
        shadowOf(adapter).setEnabled(true)
        // The bonded set is replaced, so this device is the only list entry and sits at position
        // 0.
        adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(adapter).setBondedDevices(setOf(it)) }
    }

    @Test
    fun listsPairedDevicesConnectsSendsAndShowsReplies() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val server = pairedServer()
        shadowOf(server).setName("Server")

        val activity = Robolectric.buildActivity(BtClientActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.device_list)
        // Entries read as the name, then the address in parentheses.
        assertEquals("Server (00:11:22:33:44:55)", list.adapter.getItem(0))
        shadowOf(list).performItemClick(0)
        // Connecting and writing happen off the main thread, hence the waits that follow.
        activity.findViewById<Button>(R.id.btn_connect).performClick()

        // Asking the device again with the same UUID yields the socket the activity connected, so
        // SPP must match the UUID the activity uses.
        val socket = server.createRfcommSocketToServiceRecord(SPP)
        val sink = shadowOf(socket).outputStreamSink
        idleUntil(3_000) { sink.available() > 0 }
        assertEquals("{\"message\":\"Hello, Server!\"}", sink.bufferedReader().readLine())
        // The line is shown in a toast with the received text after a fixed prefix.
        shadowOf(socket).inputStreamFeeder.write("pong\n".toByteArray())
        idleUntil(3_000) { ShadowToast.getTextOfLatestToast() == "收到: pong" }
        // the server closes the stream: the loop ends and closes the socket
        shadowOf(socket).inputStreamFeeder.close()
        idleUntil(3_000) { !socket.isConnected }
    }

    @Test
    fun firstLaunchAsksForThePermissionAndListsOnceGranted() {
        // With exceptions on, touching the device throws SecurityException, so listing must wait
        // for the permission request.
        shadowOf(pairedServer()).setShouldThrowSecurityExceptions(true) // as Android 12+ does without the permission

        val activity = Robolectric.buildActivity(BtClientActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // The permission is granted before the result is delivered, so device access no longer
        // throws when the list is filled.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // One entry: the single bonded device.
        assertEquals(1, activity.findViewById<ListView>(R.id.device_list).adapter.count)
    }

    @Test
    fun leavingTheScreenClosesTheConnection() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val server = pairedServer()

        val controller = Robolectric.buildActivity(BtClientActivity::class.java).setup()
        shadowOf(controller.get().findViewById<ListView>(R.id.device_list)).performItemClick(0)
        controller.get().findViewById<Button>(R.id.btn_connect).performClick()
        val socket = server.createRfcommSocketToServiceRecord(SPP)
        idleUntil(3_000) { shadowOf(socket).outputStreamSink.available() > 0 }
        // Full teardown must close the socket.
        controller.pause().stop().destroy()
        assertFalse(socket.isConnected)
        // a line that still arrives is not shown from the closed screen
        shadowOf(socket).inputStreamFeeder.write("late\n".toByteArray())
        // The background reader still logs the line, which confirms it arrived before the toast is
        // checked.
        idleUntil(3_000) { ShadowLog.getLogsForTag("BtClientActivity").any { it.msg == "收到伺服器訊息: late" } }
        // A short pause gives any work after that log line time to finish before the toast check.
        Thread.sleep(200)
        assertNotEquals("收到: late", ShadowToast.getTextOfLatestToast())
    }
}
