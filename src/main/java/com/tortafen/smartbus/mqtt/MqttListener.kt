/*
 * Callbacks through which an MQTT connection reports connection changes, received messages and
 * successful sends.
 */
package com.tortafen.smartbus.mqtt

interface MqttListener {

    fun onConnected()

    fun onDisConnected()

    fun onReceive(topic: String?, message: String)

    fun onSendSuccess()
}
