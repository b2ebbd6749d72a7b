package com.tortafen.smartbus.mqtt

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MyMqttTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private class Recorder : MqttListener {
        val events = CopyOnWriteArrayList<String>()
        var offMainThread = false
        private fun add(e: String) {
            if (Looper.myLooper() != Looper.getMainLooper()) offMainThread = true
            events.add(e)
        }
        override fun onConnected() = add("connected")
        override fun onDisConnected() = add("disconnected")
        override fun onReceive(topic: String?, message: String) = add("$topic:$message")
        override fun onSendSuccess() = add("sent")
    }

    @Test
    fun connectsSubscribesPublishesAndDisconnectsWithCallbacksOnMainThread() {
        val rec = Recorder()
        val myMqtt = MyMqtt(rec)
        myMqtt.connectMqtt(context, BROKER)
        waitUntil { "connected" in rec.events }
        myMqtt.subscribeTopic("mymqtt_test/in", 0)
        TestClient().use { tc ->
            tc.subscribe("mymqtt_test/out")
            waitUntil { tc.publish("mymqtt_test/in", "hello"); "mymqtt_test/in:hello" in rec.events }
            myMqtt.publishMsg("mymqtt_test/out", "world", 0)
            waitUntil { ("mymqtt_test/out" to "world") in tc.received && "sent" in rec.events }
        }
        myMqtt.disConnectMqtt(true)
        waitUntil { "disconnected" in rec.events }
        assertTrue(!rec.offMainThread)
    }

    @Test
    fun unreachableBrokerReportsDisconnected() {
        val rec = Recorder()
        MyMqtt(rec).connectMqtt(context, "tcp://127.0.0.1:${freePort()}")
        waitUntil { "disconnected" in rec.events }
        assertTrue("connected" !in rec.events)
    }

    @Test
    fun reconnectsAfterBrokerRestartAndCallsOnConnectedAgain() {
        val mosquitto = listOf("/usr/sbin/mosquitto", "/usr/bin/mosquitto").firstOrNull { File(it).canExecute() }
        assumeTrue("mosquitto not installed", mosquitto != null)
        val port = freePort()
        val uri = "tcp://127.0.0.1:$port"
        fun startBroker(): Process {
            val p = ProcessBuilder(mosquitto, "-p", "$port").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            waitUntil { runCatching { java.net.Socket("127.0.0.1", port).close() }.isSuccess }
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
            waitUntil { "connected" in rec.events }

            broker.destroy()
            broker.waitFor()
            waitUntil { "disconnected" in rec.events }
            broker = startBroker()
            waitUntil(20_000) { rec.events.count { it == "connected" } == 2 }

            TestClient(uri).use { tc -> waitUntil { tc.publish("restart_test", "again"); "again" in rec.events } }
            assertEquals(listOf("connected", "disconnected", "connected"), rec.events.filter { it != "again" })
            myMqtt.disConnectMqtt(true)
        } finally {
            broker.destroy()
        }
    }

    private fun freePort() = ServerSocket(0).use { it.localPort }
}
