/*
 * Collects serial chunks as hex text until a complete frame is buffered, then converts the frame
 * back to bytes and maps it to a warning state for the view model's ADAS LiveData. Chunks pass
 * through prepareSerialData into mMobileEye6DataString, which carries partial frames from one call
 * to the next. A frame is complete once the text holds both the 7E 02 E0 0E header and a 7E 03 end
 * marker. At that point the device is marked as correctly assigned, the frame is decoded by
 * setMobileEyeData, and the buffer is emptied. The view model must be set before the first frame
 * is decoded.
 */
package com.tortafen.smartbus.serialport.devices

import com.felhr.usbserial.UsbSerialDevice
import com.felhr.utils.HexData
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.serialport.AdasEventTypeManager
import com.tortafen.smartbus.serialport.SerialPortViewModel

class AdasMobileEye6DataHelper {
    private val TAG = javaClass.simpleName
    private var mSerialPortViewModel: SerialPortViewModel? = null
    private var mUsbSerialDevice: UsbSerialDevice? = null
    private val ADAS_MODEL = "MobileEye-6"
    var mMobileEye6DataString = ""
    private var mMobileEyeLastState: AdasEventTypeManager.MobileEye6State = AdasEventTypeManager.MobileEye6State.MobileEye_UNKNOW

    fun setSerialPortViewModel(vm: SerialPortViewModel) {
        mSerialPortViewModel = vm
    }

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice) {
        mUsbSerialDevice = usbSerialDevice
    }

    fun prepareSerialData(data: ByteArray) {
        prepareMobileEyeData(data)
    }

    private fun prepareMobileEyeData(data: ByteArray) {
        try {
            // The checks below assume that hexToString renders bytes as space-separated tokens
            // such as "0x7E 0x02".
            val result: String = HexData.hexToString(data)


            // A chunk beginning with the 7E 02 start marker starts a new frame and drops the
            // buffered text. Any other chunk, one beginning with the 7E 03 end marker included, is
            // appended.
            if(result.startsWith("0x7E 0x02")){
                mMobileEye6DataString = result
            }else{
                mMobileEye6DataString += result
            }

            // Both markers are searched anywhere in the buffer, but only the text before the first
            // end marker is decoded, so the frame must sit at the start of the buffer.
            if (mMobileEye6DataString.contains("0x7E 0x02 0xE0 0x0E") && mMobileEye6DataString.contains("0x7E 0x03")) {
                try {
                    // Splitting on the end marker drops the marker itself. For example, "0x7E 0x02
                    // 0xE0 0x0E ... 0x7E 0x03" yields the frame bytes without 7E 03.
                    val splitData =  mMobileEye6DataString.split("0x7E 0x03")
                    DebugHelper.debugLog(TAG, "${Thread.currentThread().id.toString()}   :  ${splitData[0]}")
                    val tempBytes = HexData.stringTobytes(splitData[0])
                    mUsbSerialDevice?.setAssignedDeviceCorrect(true)
                    setMobileEyeData(tempBytes)
                } catch (e: Exception) {
                }
                // The buffer is emptied whether decoding succeeded or threw, so text that followed
                // the end marker is lost.
                mMobileEye6DataString = ""

            }


        } catch (e: Exception) {
            DebugHelper.debugLog(TAG, "MobileEye Parse Data Error")
        }
    }

    private fun setMobileEyeData(data: ByteArray) {
        // The header is checked again on the raw bytes. An exception from the fixed indices below,
        // on a short frame, is caught in prepareMobileEyeData.
        if(data[0] == 0x7e.toByte() && data[1] == 0x02.toByte() && data[2] == 0xe0.toByte() && data[3] == 0x0e.toByte()){

                var iMobileEyeState: AdasEventTypeManager.MobileEye6State = AdasEventTypeManager.MobileEye6State.MobileEye_NORMAL
            // Byte 5 selects the warning family and a flag byte confirms it: byte 11 for lane and
            // collision warnings, byte 17 for headway, byte 14 for the pedestrian check. Other
            // values stay NORMAL.
            when(data[5]){
                0x01.toByte() ->{
                    if(data[11] == 0x02.toByte() || data[11] == 0x0a.toByte()){
                        iMobileEyeState = AdasEventTypeManager.MobileEye6State.MobileEye_LLDW
                    }
                }
                0x02.toByte() -> {
                    if(data[11] == 0x04.toByte() || data[11] == 0x0c.toByte()){
                        iMobileEyeState = AdasEventTypeManager.MobileEye6State.MobileEye_RLDW
                    }
                }
                0x03.toByte() ->{
                    if(data[17] == 0x02.toByte()){
                        iMobileEyeState = AdasEventTypeManager.MobileEye6State.MobileEye_HMW
                    }
                }
                0x05.toByte() -> {
                    if(data[11] == 0x08.toByte()|| data[11] == 0x0c.toByte()|| data[11] == 0x0a.toByte() || data[11] == 0x09.toByte()){
                        iMobileEyeState = AdasEventTypeManager.MobileEye6State.MobileEye_UFCW
                    }
                }
                0x06.toByte() ->{
                    if(data[11] == 0x08.toByte() || data[11] == 0x0c.toByte()|| data[11] == 0x0a.toByte() || data[11] == 0x09.toByte()){
                        iMobileEyeState = AdasEventTypeManager.MobileEye6State.MobileEye_FCW
                    }else if(data[14] == 0x06.toByte() || data[14] == 0x04.toByte()){
                        iMobileEyeState = AdasEventTypeManager.MobileEye6State.MobileEye_PCW
                    }
                }
            }


            // Non-NORMAL states are posted on every decoded frame, while NORMAL is posted only
            // after a different state.
            if (iMobileEyeState != AdasEventTypeManager.MobileEye6State.MobileEye_NORMAL || iMobileEyeState != mMobileEyeLastState) {
                val mADASEvent = AdasEventTypeManager.mobileEyeStateTransAdasEvent(iMobileEyeState)
                mSerialPortViewModel!!.mADASStateLiveData.postValue(Pair(ADAS_MODEL, mADASEvent))
                mMobileEyeLastState = iMobileEyeState
            }

            }
        }

}
