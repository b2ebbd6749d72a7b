package com.tortafen.smartbus.bt

import com.tortafen.smartbus.idleUntil
import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.widget.Button
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import com.tortafen.smartbus.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BtClientActivityTest {
    @Test
    fun listsPairedDevicesConnectsSendsAndShowsReplies() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val server = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(server).setName("Server")
        shadowOf(adapter).setBondedDevices(setOf(server))

        val activity = Robolectric.buildActivity(BtClientActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.device_list)
        assertEquals("Server (00:11:22:33:44:55)", list.adapter.getItem(0))
        shadowOf(list).performItemClick(0)
        activity.findViewById<Button>(R.id.btn_connect).performClick()

        val socket = server.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        val sink = shadowOf(socket).outputStreamSink
        idleUntil(3_000) { sink.available() > 0 }
        assertEquals("{\"message\":\"Hello, Server!\"}", sink.bufferedReader().readLine())
        shadowOf(socket).inputStreamFeeder.write("pong\n".toByteArray())
        idleUntil(3_000) { ShadowToast.getTextOfLatestToast() == "收到: pong" }
        socket.close()
    }
}
