/*
 * Decodes 19-byte binary frames from a driver-monitoring device on a USB serial link and publishes
 * its state through SerialPortViewModel. prepareSerialData frames bytes from an 0xA0 start to an
 * 0xDE end. setChiMeiDMSData verifies the XOR checksum and maps the status byte to a ChiMeiState,
 * and mLastState suppresses repeated normal reports. setSerialPortViewModel must be called before
 * the first valid frame arrives.
 */
package com.tortafen.smartbus.serialport.devices

import android.util.Log
import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.serialport.DmsEventTypeManager
import com.tortafen.smartbus.serialport.SerialPortViewModel

class DmsChiMeiDataHelper {

    private val TAG= this::class.java.simpleName
    private val DMS_MODEL= "ChiMei Dms"
    val LEGAL_DATA_LENGTH= 19
    /**
     * After a valid frame this stays filled until the next 0xA0 clears it.
     */
    var mDataArray= arrayListOf<Byte>()
    private var mUsbSerialDevice : UsbSerialDevice?=null
    var mDataString : String= ""
    private var mSerialPortViewModel : SerialPortViewModel?=null
    /**
     * Starts as unknown, so the first NORMAL frame is still posted.
     */
    private var mLastState = DmsEventTypeManager.ChiMeiState.CHIMEI_UNKOWN

    private var mDriverName = ""

    fun setSerialPortViewModel(vm : SerialPortViewModel)
    {
        mSerialPortViewModel= vm
    }

    fun setUsbSerialDevice(usbSerialDevice : UsbSerialDevice)
    {
        mUsbSerialDevice= usbSerialDevice
    }

    fun prepareSerialData(datas: ByteArray){

        if(mDataArray.size > LEGAL_DATA_LENGTH)
        {
            mDataArray.clear()
            DebugHelper.debugLog(TAG,"not legal data len, reset dataArray")
        }
        datas.forEach { b: Byte->
            when(b.toPositiveInt())
            {
                // Any 0xA0 restarts the frame and any 0xDE ends it, even when that byte is
                // payload.
                0xA0-> {
                    mDataArray.clear()
                    mDataArray.add(b)
                }
                0xDE->{
                    mDataArray.add(b)
                    // Byte 1 needs bit 4 set and bit 2 clear. If byte 0 is not 0xA0, && stops
                    // before index 1 is read.
                    if((mDataArray[0].toPositiveInt()== 0xA0)&&(mDataArray[1].toPositiveInt()and 0x14)==0x10 &&(mDataArray.size==LEGAL_DATA_LENGTH))
                    {
                        mUsbSerialDevice?.isAssignedDeviceCorrect = true
                        setChiMeiDMSData(mDataArray.toByteArray())
                    }
                    else
                    {
                        mDataArray.clear()
                    }
                }
                else->{
                    mDataArray.add(b)
                }
            }
        }
    }

    private fun setChiMeiDMSData(data: ByteArray)
    {
        if(data[17]==checkSum(data))
        {
            // Status is byte 3; unlisted codes fall into NORMAL, the same as 0.
            val state=when(data[3].toPositiveInt())
            {
                1-> {
                    DmsEventTypeManager.ChiMeiState.CHIMEI_NOT_LIST
                }
                2-> DmsEventTypeManager.ChiMeiState.CHIMEI_DISTRACTION
                3-> DmsEventTypeManager.ChiMeiState.CHIMEI_EATING
                4-> DmsEventTypeManager.ChiMeiState.CHIMEI_PHONE
                5-> DmsEventTypeManager.ChiMeiState.CHIMEI_YAWNING
                6-> DmsEventTypeManager.ChiMeiState.CHIMEI_SMOKING
                7-> DmsEventTypeManager.ChiMeiState.CHIMEI_DRIVER_ABSENCE
                8-> DmsEventTypeManager.ChiMeiState.CHIMEI_DROWSINESS
                9-> DmsEventTypeManager.ChiMeiState.CHIMEI_NOMASK
                0xe0-> DmsEventTypeManager.ChiMeiState.CHIMEI_SYSTEMERR
                0-> DmsEventTypeManager.ChiMeiState.CHIMEI_NORMAL
                else-> DmsEventTypeManager.ChiMeiState.CHIMEI_NORMAL
            }

            // This is true for every non-normal state, so those repost on each frame; NORMAL posts
            // only after a different state.
            if(state != DmsEventTypeManager.ChiMeiState.CHIMEI_NORMAL || state != mLastState)
            {
                var chimeiDMSEvent = DmsEventTypeManager.chiMeiStateTransDmsEvent(state)

                Log.d(TAG, "send state" )
                // !! throws if no view model was set; postValue allows calling off the main
                // thread.
                mSerialPortViewModel!!.mDMSStateLiveData.postValue(Pair(DMS_MODEL, chimeiDMSEvent))
                mLastState = state
            }
        }
        else
        {
            DebugHelper.debugLog(TAG,"CheckSum Err !")
        }
    }


    private fun checkSum(data: ByteArray): Byte
    {
        var checksum: Byte = 0x00
        // For a 19-byte frame this XORs indices 2 to 16, and the result is compared with index 17.
        for (i in 2 until data.lastIndex - 1)  // exclude 0xA0, 0x**, 0x**, 0xDE
            checksum = (checksum.toInt() xor data[i].toInt()).toByte()

        return checksum

    }

    fun sendQueryCmd()
    {
        // Byte 4 is 0x20 XOR 0x0C = 0x2C, which matches the checkSum rule applied to this 6-byte
        // command.
        val data = byteArrayOf(0xA1.toByte(),0x03,0x20,0x0C,0x2C,0xDE.toByte())
        mUsbSerialDevice?.write(data)
    }

    /**
     * Unsigned view, e.g. 0xDE read as -34 becomes 222, so the when branches match.
     */
    private fun Byte.toPositiveInt() = toInt() and 0xFF
}
