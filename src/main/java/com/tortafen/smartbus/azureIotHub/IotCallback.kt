/*
 * Receives cloud-to-device message text and connection status changes from AzureIotHubManager.
 */
package com.tortafen.smartbus.azureIotHub

import com.microsoft.azure.sdk.iot.device.transport.IotHubConnectionStatus

interface IotCallback {
    fun receiveMsg(msg: String)
    fun connectState(state: IotHubConnectionStatus)
}
