/*
 * Holds the broker address the MQTT tests share and TestClient, a blocking Paho client. TestClient
 * connects with a clean session as soon as it is built. It records messages on the topics it
 * subscribes to and publishes at QoS 0 without retain.
 */
package com.tortafen.smartbus.mqtt

import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.util.concurrent.CopyOnWriteArrayList

/** The local broker that tools/services.sh (and .ci/run) start. */
const val BROKER = "tcp://127.0.0.1:1883"

/** The test's own Paho client, standing for the vehicle's computer. */
class TestClient(uri: String = BROKER) : AutoCloseable {
    private val client = MqttClient(uri, MqttClient.generateClientId(), MemoryPersistence())
    /**
     * A copy-on-write list, because Paho adds to it on its own thread while the test thread reads
     * it.
     */
    val received = CopyOnWriteArrayList<Pair<String, String>>()

    init {
        client.connect(MqttConnectOptions().apply { isCleanSession = true })
    }

    fun subscribe(vararg topics: String) = topics.forEach { topic ->
        client.subscribe(topic, 0) { t, m -> received.add(t to String(m.payload)) }
    }

    fun publish(topic: String, msg: String) = client.publish(topic, msg.toByteArray(), 0, false)

    override fun close() {
        client.disconnect()
        client.close()
    }
}
