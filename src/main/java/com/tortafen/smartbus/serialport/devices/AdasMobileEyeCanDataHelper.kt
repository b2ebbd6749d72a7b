/*
 * Splits a serial byte stream into frames that end with two consecutive 0x55 bytes, and maps
 * warning frames to states posted to the view model's ADAS LiveData. Bytes pile up in mDataArray
 * across calls to prepareSerialData. When a frame ends, the device is marked as correctly assigned
 * and the bytes go to setMobileEyeData, which checks the head, tail and length. The view model
 * must be set before the first warning frame with a new state. Unlike the other parsers, a state
 * is posted only when it changes.
 */
package com.tortafen.smartbus.serialport.devices

import com.felhr.usbserial.UsbSerialDevice
import com.felhr.utils.HexData
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.serialport.AdasEventTypeManager
import com.tortafen.smartbus.serialport.SerialPortViewModel

class AdasMobileEyeCanDataHelper {
    private val TAG = javaClass.simpleName
    private var mSerialPortViewModel: SerialPortViewModel? = null
    private var mUsbSerialDevice: UsbSerialDevice? = null
    private val ADAS_MODEL = "MobileEye-6"
    private var mMobileEyeLastState: AdasEventTypeManager.MobileEye6State = AdasEventTypeManager.MobileEye6State.MobileEye_UNKNOW
    val HeadByte: Byte = 0xAA.toByte()
    val TailByte: Byte = 0x55.toByte()
    val mExpectedDataLeng: Int = 21
    var mDataArray = ArrayList<Byte>()
    val DATASHIFT = 6
    var soundType = 0


    fun setSerialPortViewModel(vm: SerialPortViewModel) {
        mSerialPortViewModel = vm
    }

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice) {
        mUsbSerialDevice = usbSerialDevice
    }

    fun prepareSerialData(data: ByteArray) {
        prepareMobileEyeData(data)
    }

    private fun prepareMobileEyeData(dataArray: ByteArray) {

        for (data in dataArray) {
            mDataArray.add(data)

            // Any two consecutive 0x55 bytes end a frame, wherever they fall in the stream. In
            // 0x55 0x55 0x55, the second byte dispatches the frame and the third starts a new
            // buffer.
            if (data == TailByte &&
                mDataArray.size > 1 &&
                mDataArray[mDataArray.size - 2] == TailByte) {

                mUsbSerialDevice?.setAssignedDeviceCorrect(true)
                setMobileEyeData(mDataArray.toByteArray())
                mDataArray.clear()
            }
        }
        // This runs once per chunk, so the buffer can exceed 5120 bytes partway through a chunk
        // before it is dropped.
        if(mDataArray.size > 5120) mDataArray.clear()
        //拆散資料到mDataArray
        /*
        1. 一個個位元組.加進去mDataArray
        2. 當資料中出現Tail_Byte,檢查mDataArray中是否有兩個Tail_Byte,發動一次M_DATA
        */
    }


    private fun setMobileEyeData(data: ByteArray) {

        // The frame must start with 0xAA, and it already ends with 0x55 because of how
        // prepareMobileEyeData dispatches.
        if(data[0] != HeadByte || data[data.lastIndex] != TailByte){
            DebugHelper.debugLog(TAG, "error : data ${HexData.hexToString(data)}")
            return
        }

        // Frames that are not exactly 21 bytes are logged and ignored. Bytes 2 and 3 then pick the
        // frame kind: 0x00 with 0x07 means a warning frame.
        if(data.size != mExpectedDataLeng){
            DebugHelper.debugLog(TAG, "len ${data.size} : data ${HexData.hexToString(data)}")
        }else if(toPositiveInt(data[2])==0 && toPositiveInt(data[3])==7) {


            var iMobileEyeState: AdasEventTypeManager.MobileEye6State = AdasEventTypeManager.MobileEye6State.MobileEye_NORMAL
            // The low three bits of byte 6 give the warning type. For example, 0x0E gives 6, which
            // checks byte 11 against 0x06 for PCW and otherwise byte 10 against 0x08 for FCW.
            soundType = toPositiveInt(data[DATASHIFT]) and 0x07

            var debugTime  = System.currentTimeMillis()
            when(soundType){
                1 -> { if((toPositiveInt(data[DATASHIFT+4]) and 0x02) >0 ) { iMobileEyeState = AdasEventTypeManager.MobileEye6State.MobileEye_LLDW ; debugTime  = System.currentTimeMillis() }
                }
                2 -> { if((toPositiveInt(data[DATASHIFT+4]) and 0x04) >0 ) { iMobileEyeState = AdasEventTypeManager.MobileEye6State.MobileEye_RLDW ; debugTime  = System.currentTimeMillis() }
                }
                3 -> {if((toPositiveInt(data[DATASHIFT+7]) and 0x02) >0 ) { iMobileEyeState = AdasEventTypeManager.MobileEye6State.MobileEye_HMW ; debugTime  = System.currentTimeMillis() }
                }
                5 -> {if((toPositiveInt(data[DATASHIFT+4]) and 0x08) >0 ) { iMobileEyeState = AdasEventTypeManager.MobileEye6State.MobileEye_UFCW ; debugTime  = System.currentTimeMillis() }
                }
                // Here PCW takes priority over FCW. In the other types, a clear flag bit leaves
                // the state NORMAL.
                6 -> {
                    if((toPositiveInt(data[DATASHIFT+5]) and 0x06) >0 ) { iMobileEyeState = AdasEventTypeManager.MobileEye6State.MobileEye_PCW ; debugTime  = System.currentTimeMillis() }
                    else if((toPositiveInt(data[DATASHIFT+4]) and 0x08) >0 ) { iMobileEyeState = AdasEventTypeManager.MobileEye6State.MobileEye_FCW ; debugTime  = System.currentTimeMillis() }
                }

            }



            // Only a change is posted, so repeated frames with the same warning produce a single
            // event, and NORMAL is posted once when the warning clears.
            if (iMobileEyeState != mMobileEyeLastState) {
                val mADASEvent = AdasEventTypeManager.mobileEyeStateTransAdasEvent(iMobileEyeState)
                mSerialPortViewModel!!.mADASStateLiveData.postValue(Pair(ADAS_MODEL, mADASEvent))
                mMobileEyeLastState = iMobileEyeState
            }


        }else if(toPositiveInt(data[2])==0x60 && toPositiveInt(data[3])==7) {

            toPositiveInt(data[DATASHIFT+0])
            toPositiveInt(data[DATASHIFT+0])
            toPositiveInt(data[DATASHIFT+0])
            toPositiveInt(data[DATASHIFT+2])
            System.currentTimeMillis()

        }

    }


    /**
     * Masks to 0..255 so that bytes can be compared as unsigned values. For example, 0xAA, stored
     * as -86, becomes 170.
     */
    private fun toPositiveInt(value: Byte): Int {
        return 0x000000FF and value.toInt()
    }
}
