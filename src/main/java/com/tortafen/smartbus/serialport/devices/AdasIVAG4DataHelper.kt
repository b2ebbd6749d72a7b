/*
 * Reassembles 23-byte frames from a serial byte stream and turns each one into a warning state
 * posted to the view model's ADAS LiveData. Chunks go to prepareSerialData and are buffered in
 * mDataArray across calls: byte 160 (0xA0) starts a frame and byte 222 (0xDE) ends it. A frame
 * that passes its checks marks the USB device as correctly assigned and goes to setIVAG4Data. The
 * view model must be set before the first valid frame arrives, because posting dereferences it
 * with !!.
 */
package com.tortafen.smartbus.serialport.devices

import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.serialport.AdasEventTypeManager
import com.tortafen.smartbus.serialport.SerialPortViewModel
import kotlin.experimental.xor

class AdasIVAG4DataHelper {
    private val TAG = javaClass.simpleName
    private var mSerialPortViewModel: SerialPortViewModel? = null
    private var mUsbSerialDevice: UsbSerialDevice? = null
    private val ADAS_MODEL = "CHIMEI IVAG4"
    private val LEGAL_DATA_LENGTH = 23
    var mIVAG4DataString = ""
    private var mIVAG4LastState: AdasEventTypeManager.IVAG4State = AdasEventTypeManager.IVAG4State.IVAG4_UNKNOW
    var mDataArray = ArrayList<Byte>()

    fun setSerialPortViewModel(vm: SerialPortViewModel) {
        mSerialPortViewModel = vm
    }

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice) {
        mUsbSerialDevice = usbSerialDevice
    }

    fun prepareSerialData(data: ByteArray) {
        prepareIVAG4Data(data)
    }

    private fun prepareIVAG4Data(data: ByteArray) {
        // This runs once per chunk, before the chunk's bytes are added, so a buffer that grew past
        // 23 bytes without a start byte is dropped.
        if (mDataArray.size > LEGAL_DATA_LENGTH) {
            mDataArray.clear()
            DebugHelper.debugLog(TAG, "not legal data len, reset dataArray")
        }

        data.forEach { byte ->
            val intValue = byte.toInt() and 0xff
            when (intValue) {
                160 -> {    // frame start
                    mDataArray.clear()
                    mDataArray.add(byte)
                }
                222 -> {    // frame end
                    mDataArray.add(byte)
                    // A frame is accepted only if it starts with 160, its second byte has both
                    // bits of decimal 20 (0x14) set, and it holds exactly 23 bytes counting this
                    // end byte. Any other frame is discarded.
                    if ((mDataArray[0].toInt() and 0xff) == 160 && (mDataArray[1].toInt() and 20) == 20 && mDataArray.size == LEGAL_DATA_LENGTH) {
                        mUsbSerialDevice?.setAssignedDeviceCorrect(true)
                        // The buffer is left as it is here; the next 160 byte clears it.
                        setIVAG4Data(mDataArray.toByteArray())
                    } else {
                        mDataArray.clear()
                    }
                }
                else -> {
                    mDataArray.add(byte)
                }
            }
        }
    }


    /**
     * XORs the bytes from index 2 up to lastIndex - 3. For a 23-byte frame lastIndex is 22, so
     * bytes 2 to 19 are combined and the result is compared with byte 21.
     */
    private fun getCkValue(data: ByteArray): Byte {
        var result: Byte = 0

        for (index in 2 until data.lastIndex - 2) {
            result = result xor data[index]
        }
        return result
    }

    private fun setIVAG4Data(data: ByteArray) {
        if (getCkValue(data) == data[21]) {
            var iVAG4state: AdasEventTypeManager.IVAG4State = AdasEventTypeManager.IVAG4State.IVAG4_NORMAL
            // Only these exact values of byte 3 pick a warning; any other value, such as 0x84,
            // keeps the state NORMAL.
            when (data[3]) {  // ADAS warning status
                0x80.toByte() -> iVAG4state = AdasEventTypeManager.IVAG4State.IVAG4_FCWS
                0x04.toByte() -> iVAG4state = AdasEventTypeManager.IVAG4State.IVAG4_VB
                0x02.toByte() -> iVAG4state = AdasEventTypeManager.IVAG4State.IVAG4_STOP_GO
                0x08.toByte() -> iVAG4state = AdasEventTypeManager.IVAG4State.IVAG4_PDWS
                0x10.toByte() -> iVAG4state = AdasEventTypeManager.IVAG4State.IVAG4_RLDW
                0x20.toByte() -> iVAG4state = AdasEventTypeManager.IVAG4State.IVAG4_LLDW
            }

            // Because of the ||, a warning state is posted on every valid frame, while NORMAL is
            // posted only when the previous state was different.
            if (iVAG4state != AdasEventTypeManager.IVAG4State.IVAG4_NORMAL || iVAG4state != mIVAG4LastState) {
                val mADASEvent = AdasEventTypeManager.IVAG4StateTransAdasEvent(iVAG4state)
                mSerialPortViewModel!!.mADASStateLiveData.postValue(Pair(ADAS_MODEL, mADASEvent))
                mIVAG4LastState = iVAG4state
            }
        } else {
            DebugHelper.debugLog(TAG, "IVAG4 Data Error")
        }
    }

}
