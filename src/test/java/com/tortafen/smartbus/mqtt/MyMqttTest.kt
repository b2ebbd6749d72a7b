/*
 * Starts a private mosquitto broker on a free port to check that MyMqtt reconnects on its own
 * after the broker dies and comes back. The listener logs connects, disconnects and messages in
 * order, and it subscribes again in onConnected. After restarting the broker, the test waits for a
 * second connect and proves the new subscription with a published message. It then checks the
 * exact event order.
 */
package com.tortafen.smartbus.mqtt

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.tortafen.smartbus.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MyMqttTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun reconnectsAfterBrokerRestartAndCallsOnConnectedAgain() {
        // first throws if neither path is executable, failing the test before any broker is
        // started.
        val mosquitto = listOf("/usr/sbin/mosquitto", "/usr/bin/mosquitto").first { File(it).canExecute() }
        val port = freePort()
        val uri = "tcp://127.0.0.1:$port"
        fun startBroker(): Process {
            val p = ProcessBuilder(mosquitto, "-p", "$port").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            // Waits until the port accepts a TCP connection, because start returns before the
            // broker is listening.
            idleUntil { runCatching { java.net.Socket("127.0.0.1", port).close() }.isSuccess }
            return p
        }
        var broker = startBroker()
        try {
            // Like the app's listeners, subscribe on every connect (clean session).
            lateinit var myMqtt: MyMqtt
            val rec = object : MqttListener {
                val events = CopyOnWriteArrayList<String>()
                override fun onConnected() { events.add("connected"); myMqtt.subscribeTopic("restart_test", 0) }
                override fun onDisConnected() { events.add("disconnected") }
                override fun onReceive(topic: String?, message: String) { events.add(message) }
                override fun onSendSuccess() {}
            }
            myMqtt = MyMqtt(rec)
            myMqtt.connectMqtt(context, uri)
            idleUntil { "connected" in rec.events }

            broker.destroy()
            broker.waitFor()
            idleUntil { "disconnected" in rec.events }
            broker = startBroker()
            // A longer 20 s wait, because reconnecting runs on the client's own schedule rather
            // than on a test call.
            idleUntil(20_000) { rec.events.count { it == "connected" } == 2 }

            TestClient(uri).use { tc -> idleUntil { tc.publish("restart_test", "again"); "again" in rec.events } }
            assertEquals(listOf("connected", "disconnected", "connected"), rec.events.filter { it != "again" })
            myMqtt.disConnectMqtt(true)
        } finally {
            broker.destroy()
        }
    }

    /**
     * Binding port 0 picks a free port, which is released at once so the broker can bind the same
     * number.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }
}
