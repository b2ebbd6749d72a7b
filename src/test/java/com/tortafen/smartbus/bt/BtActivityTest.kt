/*
 * Exercises the Bluetooth server code through Robolectric shadows. A shadow RFCOMM server socket
 * hands a fake connection to the code under test. Its feeder supplies the lines that code reads,
 * and its sink collects what it writes. The private serverSocket and clientSocket fields are read
 * by reflection, so renaming them breaks these tests.
 */
package com.tortafen.smartbus.bt

import com.tortafen.smartbus.idleUntil
import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.tortafen.smartbus.R
import com.tortafen.smartbus.bt.service.BluetoothServerService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class BtActivityTest {
    @Test
    fun startsServerServiceWhichTalksToItsClient() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val service = Robolectric.buildService(BluetoothServerService::class.java).create().get()
        // Binding to the service returns this instance's binder, so the activity talks to the same
        // service whose fields are inspected below.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothServerService::class.java), service.onBind(null))

        val controller = Robolectric.buildActivity(BtActivity::class.java).setup()
        // setup() runs the activity through onResume; the first service it starts must be the
        // server service.
        assertEquals(BluetoothServerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // a client connects to the RFCOMM server the service listens on and sends a line
        idleUntil(3_000) { ReflectionHelpers.getField<BluetoothServerSocket?>(service, "serverSocket") != null }
        val server = ReflectionHelpers.getField<BluetoothServerSocket>(service, "serverSocket")
        // deviceConnected makes the pending accept() return this socket.
        val client = shadowOf(server).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"))
        idleUntil(3_000) { ReflectionHelpers.getField<BluetoothSocket?>(service, "clientSocket") != null }
        // The trailing newline completes the line; the expected log text carries the JSON without
        // it.
        shadowOf(client).inputStreamFeeder.write("{\"message\":\"hi\"}\n".toByteArray())
        idleUntil(3_000) { ShadowLog.getLogsForTag("BluetoothServerService").any { it.msg == "收到 JSON: {\"message\":\"hi\"}" } }

        // the screen's button sends the server's message to the client
        controller.get().findViewById<Button>(R.id.btn_send).performClick()
        val sink = shadowOf(client).outputStreamSink
        // The reply is written from another thread, so wait until bytes reach the sink before
        // reading.
        idleUntil(3_000) { sink.available() > 0 }
        assertEquals("{\"alert\":\"Message from Server!\"}", sink.bufferedReader().readLine())

        controller.destroy()
        // Destroying the activity must unbind exactly one connection.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        // The service was built directly, not by the activity, so its onDestroy is called by hand.
        service.onDestroy()
    }

    @Test
    fun plainServerAnswersOneLineThenClosesTheClient() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // The server is started without any service or activity.
        val server = BluetoothServer().apply { startServer() }
        idleUntil(3_000) { ReflectionHelpers.getField<BluetoothServerSocket?>(server, "serverSocket") != null }
        val client = shadowOf(ReflectionHelpers.getField<BluetoothServerSocket>(server, "serverSocket"))
            .deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"))
        shadowOf(client).inputStreamFeeder.write("{\"message\":\"hi\"}\n".toByteArray())
        val sink = shadowOf(client).outputStreamSink
        idleUntil(3_000) { sink.available() > 0 }
        assertEquals("{\"response\":\"Received\"}", sink.bufferedReader().readLine())
        // After its one reply the server closes the connection, seen as isConnected turning false.
        idleUntil(3_000) { !client.isConnected }
        server.stopServer()
    }
}
