/*
 * Connects the app to Azure IoT Hub through AzureIotHubManager: it opens and closes the device
 * client, sends JSON status messages and turns incoming messages into an IotSettingAction.
 * sendDataToIotHub builds an IotData with the time and hardware id. For the setting type it adds
 * the IP, the app version, settings, USB devices and the last CAN upload status, then sends the
 * Gson result only when a client exists. checkData dispatches on the incoming pk. Some branches
 * act at once (reopening serial devices, storing the license plate or SAS URI) and others only
 * return an action for the caller. The m-prefixed fields are shared mutable state read through the
 * getters.
 */
package com.tortafen.smartbus.azureIotHub

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.google.gson.Gson
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.ConnectedDevice
import com.tortafen.smartbus.data.IotData
import com.tortafen.smartbus.data.Settings
import com.tortafen.smartbus.manager.NetworkManager
import com.tortafen.smartbus.serialport.DeviceDispatcher
import com.tortafen.smartbus.serialport.SerialPortManager
import com.microsoft.azure.sdk.iot.device.DeviceClient
import java.util.Base64

object AzureIotHubHelper {

    private val TAG = AzureIotHubHelper::class.java.simpleName
    /**
     * These strings are passed as the type argument of IotData when sending;
     * SEND_DATA_TYPE_BLOB_TOKEN is also compared with the pk of incoming messages in checkData.
     */
    val SEND_DATA_TYPE_SETTING = "setting"
    val SEND_DATA_TYPE_APPVERSION = "appVersion"
    val SEND_DATA_TYPE_BLOB_TOKEN = "blobsas"

    var mLastVersionCode = ""
    var mLastUpdateStatus = ""
    var mVponMqttConnected : Boolean = false
    var mBlobSasUri : String? = null

    /**
     * Any exception is printed and the current client is closed, so the caller never sees the
     * failure.
     */
    fun initAzureIotHubDeviceClient(conStr: String) {
        try {
            AzureIotHubManager.initAzureIotClient(conStr)
        } catch (e: Exception) {
            System.out.println("Exception while opening IoTHub connection")
            e.printStackTrace()
            closeCurrentDeviceClient()
        }
    }

    /**
     * With no client the message is dropped without any error.
     */
    private fun sendMsgToAzureIotHub(msg: String) {
        if (AzureIotHubManager.deviceClient != null) {
            AzureIotHubManager.sendMessage(msg)
        }
    }

    val deviceClient: DeviceClient?
        get() = AzureIotHubManager.deviceClient

    fun closeCurrentDeviceClient() {
        AzureIotHubManager.closeCurrentClient()
    }

    fun setCallBack(cb: IotCallback) {
        AzureIotHubManager.setCallback(cb)
    }

    fun sendDataToIotHub(sendDataType: String) {
        // A null hardware id is sent as an empty string.
        val iotData = IotData(Utility.getCurTime(), Utility.getHardwareId(MyApplication.getAppContext()) ?: "", sendDataType, "com.tortafen.naviking4g")
        // Only the setting type adds fields; the other two types send the base fields alone.
        if (sendDataType == SEND_DATA_TYPE_APPVERSION) {
            //no use now
        } else if (sendDataType == SEND_DATA_TYPE_BLOB_TOKEN) {
            //no use now
        } else if (sendDataType == SEND_DATA_TYPE_SETTING) {
            val settingData = Settings(
                    hardwareId = Utility.getHardwareId(MyApplication.getAppContext())
                    , licensePlate = Utility.getDecodeLicensePlate(MyApplication.getAppContext()))

            iotData.apply {
                deviceIp = NetworkManager.getLocalIpAddress()
                // The reported version is fixed at 733, the same number checkData compares
                // incoming versions against.
                appVersion = "733"
                settings = settingData
                connectedDevice = getUsbDevices()
                uploadCANStatus = mLastUpdateStatus
            }
        }


        val json = Gson().toJson(iotData)

        DebugHelper.debugLog(TAG, "sendIot: $json")

        sendMsgToAzureIotHub(json)
    }

    @Synchronized
    fun checkData(context: Context, strSetting: String): IotSettingAction {
        // ACTION_NONE is returned whenever no branch sets another action; the pk tests run in
        // order and the first match wins.
        var action = IotSettingAction.ACTION_NONE
        var isPlateChanged = false
        val iotDataFromAzure = Gson().fromJson(strSetting, IotData::class.java)
        if (iotDataFromAzure?.pk == "reaction") {
            action = IotSettingAction.ACTION_REACTION
        } else if (iotDataFromAzure?.pk == "appVersion") {
            mLastVersionCode = iotDataFromAzure?.appVersion ?: ""
            try {
                // "740" gives ACTION_NEWVERSION; "733" gives ACTION_NONE; a non-numeric or null
                // version is caught and gives ACTION_NONE, though mLastVersionCode has already
                // been stored.
                if (733 < Integer.parseInt(iotDataFromAzure.appVersion!!)) {
                    action = IotSettingAction.ACTION_NEWVERSION
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else if (iotDataFromAzure.pk == "usbDevice") {
            iotDataFromAzure?.connectedDevice?.forEach {
                // Lowercasing lets a name sent in upper case match a lower-case entry of
                // SUPPORT_DEVICES; the path is passed as the USB device name key.
                val str = it.deviceName.toLowerCase()
                if (DeviceDispatcher.SUPPORT_DEVICES.contains(str)) {
                    DeviceDispatcher.reOpenSerialDevice(str, it.path)
                } else {
                    DebugHelper.debugLog("AzureIotHubHelper", "not Support device: " + it.deviceName)
                }
            }
            action = IotSettingAction.ACTION_NONE
        } else if (iotDataFromAzure.pk == "connectVponMqtt") {
            action = IotSettingAction.ACTION_CONNECTVPONMQTT
        } else if (iotDataFromAzure.pk == "uploadCameraScreenShot") {
            action = IotSettingAction.ACTION_UPLOAD_SCREENSHOT;
        } else if (iotDataFromAzure.pk == "uploadCanLog") {
            action = IotSettingAction.ACTION_UPLOAD_CAN_LOG;
        } else if (iotDataFromAzure.pk == SEND_DATA_TYPE_BLOB_TOKEN) {
            try {
                // A null sasuri leaves both mBlobSasUri and the action unchanged.
                iotDataFromAzure?.sasuri?.run {
                    mBlobSasUri = this
                    action = IotSettingAction.ACTION_BLOB_TOKEN;
                }
            }catch (ex: Exception){
                ex.printStackTrace()
            }
        } else {
            // Any unmatched pk is treated as a settings update; the plate is Base64-encoded before
            // comparing, so "ABC" is compared and stored as "QUJD". A null plate changes nothing,
            // and only a changed plate returns ACTION_RENEWTOKEN.
            val newPlate = iotDataFromAzure?.settings?.licensePlate?.run {
                Base64.getEncoder().encodeToString(this.toByteArray())
            }
            newPlate?.run {
                if (newPlate != SettingsManager.getLicensePlate(context)) {
                    SettingsManager.setLicensePlate(context, newPlate)
                    isPlateChanged = true
                }
            }

            if (isPlateChanged) {
                action = IotSettingAction.ACTION_RENEWTOKEN
            }
        }

        return action
    }

    /**
     * Builds one ConnectedDevice per entry of UsbManager.deviceList, with the same driver name,
     * assignment and correctness flag that the device list adapter shows.
     */
    private fun getUsbDevices(): ArrayList<ConnectedDevice> {
        val manager: UsbManager = MyApplication.getAppContext().getSystemService(Context.USB_SERVICE) as UsbManager

        val deviceList: HashMap<String, UsbDevice> = manager.deviceList
        val outDeviceList: ArrayList<ConnectedDevice> = ArrayList<ConnectedDevice>()

        for (device in deviceList.keys) {
            deviceList[device]?.let { thisDevice ->
                val name = thisDevice.deviceName

                outDeviceList.add(ConnectedDevice(SerialPortManager.getDriverName(thisDevice), name, DeviceDispatcher.getAssignedDevice(name), DeviceDispatcher.getIsAssignedDeviceCorrect(name)))
            }
        }

        return outDeviceList
    }

    fun setVponMqttConnectState(value: Boolean) {
        mVponMqttConnected = value
    }

    fun setLastUpdateStatus(msg: String) {
        mLastUpdateStatus = msg
    }

    fun getLastVersion(): String {
        return mLastVersionCode
    }

    fun getBlobSasUri(): String? {
        return mBlobSasUri
    }

    // The same value for callers that read it as a property.
    val blobSasUri: String?
        @JvmName("blobSasUri") get() = mBlobSasUri
}
