/*
 * Keeps one Azure IoT Hub device client for the whole process and passes its events to one
 * registered IotCallback. initAzureIotClient builds the client from a connection string using the
 * current protocol, registers a connection-status listener, opens the client, then subscribes to
 * cloud-to-device messages and direct methods. Any failure there closes and clears the client.
 * sendMessage posts text events asynchronously, and the nested callbacks count results, forward
 * message text and connection states, and answer direct methods. The callback is read when each
 * event arrives, so events before setCallback are not forwarded.
 */
package com.tortafen.smartbus.azureIotHub

import com.tortafen.smartbus.common.DebugHelper.debugLog
import com.microsoft.azure.sdk.iot.device.ConnectionStatusChangeContext
import com.microsoft.azure.sdk.iot.device.DeviceClient
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol
import com.microsoft.azure.sdk.iot.device.IotHubConnectionStatusChangeCallback
import com.microsoft.azure.sdk.iot.device.IotHubMessageResult
import com.microsoft.azure.sdk.iot.device.Message
import com.microsoft.azure.sdk.iot.device.MessageCallback
import com.microsoft.azure.sdk.iot.device.MessageSentCallback
import com.microsoft.azure.sdk.iot.device.exceptions.IotHubClientException
import com.microsoft.azure.sdk.iot.device.transport.IotHubConnectionStatus
import com.microsoft.azure.sdk.iot.device.twin.DirectMethodPayload
import com.microsoft.azure.sdk.iot.device.twin.DirectMethodResponse
import com.microsoft.azure.sdk.iot.device.twin.MethodCallback

object AzureIotHubManager {
    private const val TAG = "AzureIotHubManager"

    private const val METHOD_SUCCESS = 200
    private const val METHOD_NOT_DEFINED = 404
    /**
     * Read only when initAzureIotClient constructs the client, so a change takes effect only at
     * the next initialisation.
     */
    var protocol: IotHubClientProtocol = IotHubClientProtocol.AMQPS
    private var mDeviceClient: DeviceClient? = null

    /**
     * msgSentCount is also passed as the context of each send, so the first message carries 0 and
     * the second carries 1; SentMessageCallback ignores that context.
     */
    private var msgSentCount = 0
    private var msgReceivedCount = 0
    private var receiptsConfirmedCount = 0
    private var sendFailuresCount = 0
    var sendMessage: Message? = null

    private var callback: IotCallback? = null
    fun setCallback(cb: IotCallback) {
        callback = cb
    }

    fun initAzureIotClient(connString: String) {
        try {
            mDeviceClient = DeviceClient(connString, protocol)
            // Registered before open so that status changes made while opening also reach the
            // listener.
            mDeviceClient!!.setConnectionStatusChangeCallback(
                IotHubConnectionStatusChangeCallbackLogger(), null
            )
            mDeviceClient!!.open(true)
            mDeviceClient!!.setMessageCallback(ReceiveMessageCallback(), null)
            mDeviceClient!!.subscribeToMethods(DirectMethodCallback(), null)
        } catch (e: Exception) {
            debugLog(TAG, "Exception while opening IoTHub connection: $e")
            // A failure at any step leaves no half-set-up client: it is closed and nulled, so
            // later sends are skipped.
            closeCurrentClient()
            debugLog(TAG, "Shutting down...")
        }
    }

    fun closeCurrentClient() {
        // Close errors are only printed, and the reference is cleared anyway, so a second call
        // does nothing.
        if (mDeviceClient != null) {
            try {
                mDeviceClient!!.close();
            } catch (e: Exception) {
                e.printStackTrace();
            }
            mDeviceClient = null;
        }
    }

    fun sendMessage(msgStr: String) {
        try {
            // The latest message stays in the public sendMessage property and is replaced on every
            // call.
            sendMessage = Message(msgStr)
            debugLog(TAG, "Message Sent: $msgStr")
            val sentMessageCallback = SentMessageCallback()
            // With no client the ?. call skips the send, yet msgSentCount is still incremented
            // below.
            mDeviceClient?.sendEventAsync(sendMessage, sentMessageCallback, msgSentCount)
            msgSentCount++
        } catch (e: Exception) {
            debugLog(TAG, "Exception while sending event: $e")
        }
    }

    val deviceClient: DeviceClient?
        get() = mDeviceClient

    private class SentMessageCallback : MessageSentCallback {
        /**
         * A null exception means the hub accepted the message; otherwise the status code name is
         * logged and counted as a failure.
         */
        override fun onMessageSent(message: Message, e: IotHubClientException?, callbackContext: Any?) {
            if (e == null) {
                debugLog(TAG, "IoT Hub responded to message " + message.messageId + " with status OK")
                receiptsConfirmedCount++
                debugLog(TAG, "receiptsConfirmedCount = $receiptsConfirmedCount")
            } else {
                debugLog(TAG, "IoT Hub responded to message " + message.messageId + " with status " + e.statusCode.name)
                sendFailuresCount++
                debugLog(TAG, "sendFailuresCount = $sendFailuresCount")
            }
        }
    }

    // DirectMethodCallback contains the logic to execute when a direct method is received.
    private class DirectMethodCallback : MethodCallback {
        /**
         * Only the name performAction gets 200; any other name gets 404. Neither reads the
         * payload, and both return no body.
         */
        override fun onMethodInvoked(methodName: String, methodData: DirectMethodPayload?, context: Any?): DirectMethodResponse {
            return if (methodName == "performAction") {
                DirectMethodResponse(METHOD_SUCCESS, null)

            } else {
                DirectMethodResponse(METHOD_NOT_DEFINED, null)
            }
        }
    }

    // ReceiveMessageCallback handles cloud-to-device messages
    private class ReceiveMessageCallback : MessageCallback {
        override fun onCloudToDeviceMessageReceived(message: Message, callbackContext: Any?): IotHubMessageResult {
            val messageData = String(message.bytes, Message.DEFAULT_IOTHUB_MESSAGE_CHARSET)
            msgReceivedCount++
            debugLog(TAG, "msgReceivedCount = $msgReceivedCount")

            callback?.receiveMsg(messageData)

            // COMPLETE is returned even when no callback is set, so every received message is
            // reported as handled.
            return IotHubMessageResult.COMPLETE
        }
    }

    private class IotHubConnectionStatusChangeCallbackLogger : IotHubConnectionStatusChangeCallback {
        override fun onStatusChanged(connectionStatusChangeContext: ConnectionStatusChangeContext) {
            val status = connectionStatusChangeContext.newStatus
            val statusChangeReason = connectionStatusChangeContext.newStatusReason
            debugLog(TAG, "CONNECTION STATUS UPDATE: $status")
            debugLog(TAG, "CONNECTION STATUS REASON: $statusChangeReason")

            // Each of the three checked statuses is logged and then passed unchanged to the
            // callback, if one is set.
            if (connectionStatusChangeContext.newStatus == IotHubConnectionStatus.DISCONNECTED) {
                debugLog(TAG, "IotHubConnectionStatus.DISCONNECTED")
                if (callback != null) {
                    callback!!.connectState(IotHubConnectionStatus.DISCONNECTED)
                }
            } else if (connectionStatusChangeContext.newStatus == IotHubConnectionStatus.DISCONNECTED_RETRYING) {
                debugLog(TAG, "IotHubConnectionStatus.DISCONNECTED_RETRYING")
                if (callback != null) {
                    callback!!.connectState(IotHubConnectionStatus.DISCONNECTED_RETRYING)
                }
            } else if (connectionStatusChangeContext.newStatus == IotHubConnectionStatus.CONNECTED) {
                debugLog(TAG, "IotHubConnectionStatus.CONNECTED")
                if (callback != null) {
                    callback!!.connectState(IotHubConnectionStatus.CONNECTED)
                }
            }
        }

    }
}
