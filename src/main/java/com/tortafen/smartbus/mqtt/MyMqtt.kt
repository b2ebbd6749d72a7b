/*
 * Wraps one Paho MqttAsyncClient at a time and reports its events to a MqttListener. connectMqtt
 * closes any current client, builds a new one and makes it mqttClient. Paho's callbacks go through
 * post, which runs them on the main thread and drops them once mqttClient is another client.
 * disConnectMqtt either keeps the client for a later reconnect or detaches and releases it.
 * subscribeTopic and publishMsg act on whatever client is current and do nothing when there is
 * none.
 */
package com.tortafen.smartbus.mqtt

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tortafen.smartbus.common.DebugHelper
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * MQTT client wrapper. Every MqttListener callback runs on the main thread; onConnected runs on
 * each (re)connect, so listeners subscribe there (clean session).
 */
class MyMqtt(private val listener: MqttListener) {
    private val TAG = javaClass.simpleName

    private val mainHandler = Handler(Looper.getMainLooper())

    private var mqttClient: MqttAsyncClient? = null

    /**
     * A getter, so each connect gets a fresh options object: clean session, a 10 s connect
     * timeout, a 20 s keep-alive and automatic reconnect.
     */
    private val mqttConnectOptions: MqttConnectOptions
        get() = MqttConnectOptions().apply {
            isCleanSession = true
            connectionTimeout = 10
            keepAliveInterval = 20
            isAutomaticReconnect = true
        }

    /**
     * Connects to serverUri, replacing any earlier connection of this wrapper.
     */
    fun connectMqtt(context: Context, serverUri: String) {
        DebugHelper.debugLog(TAG, "connectMqtt $serverUri")
        // Detaches the old client first, so its callbacks are cleared, and any it has already
        // posted find mqttClient changed and are skipped.
        closeClient()
        try {
            val client = MqttAsyncClient(serverUri, MqttAsyncClient.generateClientId(), MemoryPersistence())
            // Stored before connect so that callbacks from this client pass the identity check in
            // post.
            mqttClient = client
            client.setCallback(object : MqttCallbackExtended {
                override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                    post(client) { listener.onConnected() }
                }

                override fun connectionLost(cause: Throwable?) {
                    DebugHelper.debugLog(TAG, "connectionLost $cause")
                    post(client) { listener.onDisConnected() }
                }

                override fun messageArrived(topic: String?, message: MqttMessage?) {
                    message?.let {
                        // Kotlin decodes the payload as UTF-8, the same encoding publishMsg uses
                        // for outgoing text.
                        val msg = String(it.payload)
                        post(client) { listener.onReceive(topic, msg) }
                    }
                }

                override fun deliveryComplete(token: IMqttDeliveryToken?) {
                    post(client) { listener.onSendSuccess() }
                }
            })
            client.connect(mqttConnectOptions, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    DebugHelper.debugLog(TAG, "connect onSuccess")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    DebugHelper.debugLog(TAG, "connect onFailure $exception")
                    post(client) { listener.onDisConnected() }
                }
            })
        } catch (e: Exception) {
            DebugHelper.debugLog(TAG, "connectMqtt error $e")
            // Not routed through post, so it is delivered even if mqttClient has changed by the
            // time it runs.
            mainHandler.post { listener.onDisConnected() }
        }
    }

    /**
     * Disconnects; with close true the client is also released.
     */
    fun disConnectMqtt(close: Boolean) {
        val client = mqttClient ?: return
        // A closed client is not kept, so the next connectMqtt starts a new one.
        val kept = if (close) null else client
        mqttClient = kept
        try {
            client.disconnect(null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    if (close) release(client)
                    // When close is true, kept is null, so the listener hears of it only if no new
                    // client has been made since. For example, a connectMqtt during the disconnect
                    // makes mqttClient non-null, and the call is dropped.
                    post(kept) { listener.onDisConnected() }
                }

                // A failed disconnect reports nothing to the listener.
                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    if (close) release(client)
                }
            })
        } catch (e: MqttException) {
            DebugHelper.debugLog(TAG, "disConnectMqtt error $e")
            if (close) release(client)
        }
    }

    fun subscribeTopic(topic: String, qos: Int) {
        try {
            // With no client this does nothing. An exception from the client, such as subscribing
            // while not connected, is only logged.
            mqttClient?.subscribe(topic, qos)
        } catch (e: MqttException) {
            DebugHelper.debugLog(TAG, "subscribe $topic error $e")
        }
    }

    fun publishMsg(topic: String, msg: String, qos: Int) {
        try {
            // Published as not retained; onSendSuccess follows when Paho reports the delivery as
            // complete.
            mqttClient?.publish(topic, msg.toByteArray(), qos, false)
        } catch (e: MqttException) {
            DebugHelper.debugLog(TAG, "publish $topic error $e")
        }
    }

    // Callbacks of a replaced client are dropped.
    private fun post(client: MqttAsyncClient?, block: () -> Unit) {
        mainHandler.post {
            // The check runs when the task runs on the main thread, not when it is posted.
            if (client === mqttClient) block()
        }
    }

    private fun closeClient() {
        val client = mqttClient ?: return
        mqttClient = null
        // The callback is cleared before disconnecting, so nothing this client reports afterwards
        // reaches the listener.
        client.setCallback(null)
        try {
            // Uses a quiesce time of 0 and a 1000 ms disconnect timeout.
            if (client.isConnected) client.disconnectForcibly(0, 1000)
        } catch (e: MqttException) {
            DebugHelper.debugLog(TAG, "disconnect error $e")
        }
        release(client)
    }

    private fun release(client: MqttAsyncClient) {
        try {
            client.close(true)
        } catch (e: MqttException) {
            DebugHelper.debugLog(TAG, "close error $e")
        }
    }
}
