/*
 * Polls a battery management unit over a USB serial link using Modbus RTU framing. A request
 * builds a read-holding-registers frame (or a fixed frame), records the reply length to expect and
 * the request type, and writes it to the device. Incoming chunks go to prepareSerialData, which
 * buffers them up to that length, checks the trailing CRC and decodes the registers by request
 * type. Battery info is posted to the view model's LiveData, while firmware info only sets a
 * version string used in later battery posts.
 */
package com.tortafen.smartbus.serialport.devices

import android.util.Log
import com.felhr.usbserial.UsbSerialDevice
import com.felhr.utils.HexData
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.data.FormosaPowerBatteryInfo
import com.tortafen.smartbus.data.FormosaPowerFirmware
import com.tortafen.smartbus.serialport.SerialPortViewModel
import java.util.Timer
import java.util.TimerTask

const val SLAVE_ADDRESS: Byte = 1 //bms slave address
const val FUNCTION_CODE_READ_HOLDING_REGISTERS: Byte = 3
const val REQUEST_TYPE_FIRMWARE_INFO = 1
const val REQUEST_TYPE_BASE_BATTERY_INFO = 2
const val REQUEST_TYPE_RESET_COMPRESS_COUNT = 3

/**
 * Modbus CRC-16 parameters used by getCRC16: start value 0xFFFF and the bit-reversed polynomial
 * 0xA001.
 */
private const val INITIAL_VALUE = 0xFFFF
private const val POLYNIMIAL = 0xA001
private const val BITS_OF_BYTE = 8
private const val SHIFT_BITS = 8
private const val FF = 0xFF

class FormosaPowerBatteryModbusHelper {

    private val TAG = javaClass.simpleName
    private var mSerialPortViewModel: SerialPortViewModel? = null
    private var mUsbSerialDevice: UsbSerialDevice? = null

    /**
     * generatedModbusCmd appends to this list, so it must be empty before a new frame is built;
     * resetData clears it.
     */
    private var mSendDataByteArray = ArrayList<Byte>()
    /**
     * Collects reply bytes across chunks until their count reaches mExpectRecvDataLength.
     */
    private var mRecvDataByteArray = ArrayList<Byte>()

    /**
     * Zero means no request is pending, and prepareSerialData then drops all incoming bytes.
     */
    private var mExpectRecvDataLength = 0
    private var mRequestDataType = 0
    private val mTimer = Timer()
    /**
     * Stays empty until a firmware reply is decoded, so battery info posted before that carries an
     * empty version.
     */
    private var mFwVersion: String = ""
    private var mDeviceChecked = false

    fun setSerialPortViewModel(vm: SerialPortViewModel) {
        mSerialPortViewModel = vm
    }

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice) {
        mUsbSerialDevice = usbSerialDevice
    }

    /**
     * The first query runs 3 s after this call and then every 60 s on the Timer's own thread. Once
     * stopQueryTimer has cancelled the Timer, it rejects new tasks, so polling cannot be restarted
     * on the same instance.
     */
    fun startQueryTimer() {
        mTimer.schedule(object : TimerTask() {
            override fun run() {
                requestFormosaPowerBatteryData(REQUEST_TYPE_BASE_BATTERY_INFO)
            }
        }, 3000, 60000)
    }

    fun stopQueryTimer() {
        mTimer.cancel()
        mTimer.purge()
    }

    /**
     * Takes each chunk read from the port. A chunk is appended whole while the buffer is still
     * short, so a chunk that overshoots leaves the buffer longer than expected, and that reply is
     * only logged.
     */
    fun prepareSerialData(datas: ByteArray) {

        if (mExpectRecvDataLength == 0) return

        if (mRecvDataByteArray.size < mExpectRecvDataLength) {//let mRecvDataByteArray =  expectedRespDataLength
            datas.forEach {
                mRecvDataByteArray.add(it)
            }
        }

        if (mRecvDataByteArray.size == mExpectRecvDataLength) {
            // The CRC covers every byte except the last two, which hold the received checksum.
            val crc = getCRC16(mRecvDataByteArray, true)

            if(crc < 0) {
                DebugHelper.debugLog(TAG, "GetCRCError")
                return
            }

            // The CRC low byte comes first on the wire: for a CRC of 0x1234, the second-to-last
            // byte must be 0x34 and the last must be 0x12.
            val crc_L = (crc and 0xFF).toByte()
            val crc_H = (crc shr 8 and 0xFF).toByte()

            if (crc_H != mRecvDataByteArray.last()
                || crc_L != mRecvDataByteArray[mRecvDataByteArray.size - 2]
            ) {
                Log.d(TAG, "parse Data Error size:${mRecvDataByteArray.size}")
                return
            }

            // The device is marked as correctly assigned only after a reply passes the CRC check.
            mUsbSerialDevice?.setAssignedDeviceCorrect(true)
            setFormosaPowerBatteryData()
        } else if (mRecvDataByteArray.size > mExpectRecvDataLength) {
            Log.d(TAG, "mRecvDataByteArray.size Error size:${mRecvDataByteArray.size}")
            return
        }
    }

    /**
     * Feeds a fixed, already framed reply through the same path as real data. Setting the expected
     * length and request type first makes prepareSerialData run the CRC check, decode the battery
     * info and post it.
     */
    fun testFakeBatteryInfo(vm: SerialPortViewModel) {
        mSerialPortViewModel = vm

        val string =
            ("0x01,0x03,0x2e,0x1e,0x81,0x00,0x00,0x00,0x00,0x00,0x64,0x00,0x1b,0x00,0x00,0x00,\n" +
                    "0x03,0x00,0x00,0x00,0x89,0x00,0x00,0x00,0x06,0x00,0x00,0x00,0x01,0x00,0x00,0x08,\n" +
                    "0x00,0x00,0x00,0x00,0x00,0x00,0x12,0x00,0x00,0x00,0x3a,0x00,0x00,0x00,0x00,0x00,\n" +
                    "0x64,0x1c,0x25")
                .replace(",", " ")
        val data = HexData.stringTobytes(string)
        mExpectRecvDataLength = data.size
        mRequestDataType = REQUEST_TYPE_BASE_BATTERY_INFO
        prepareSerialData(data)
    }

    @Synchronized
    fun requestFormosaPowerBatteryData(requestType: Int) {

        Thread.sleep(500) // wait for other command send.

        // Clears the old frame, buffer and pending type first, because the command builder appends
        // and a leftover reply would mix with the new one.
        resetData()

        // ex: send => 01 03 00 00 00 07 04 08, recv => 01 03 0E [14 Byte] [CRC] [CRC]
        val REQ_READ_DEV_INFO_REG = Pair<Int, Int>(0x0000, 0x0006) //地址:0，數量:6
        val REQ_READ_BASE_INFO_REG = Pair(0x0007, 0x0017) //地址:7，數量:23

        when (requestType) {
            REQUEST_TYPE_FIRMWARE_INFO -> {
                // Reads six registers from address 0, so the reply is 6 * 2 + 5 = 17 bytes.
                mExpectRecvDataLength =
                    generatedModbusCmd(REQ_READ_DEV_INFO_REG.first, REQ_READ_DEV_INFO_REG.second)
            }
            REQUEST_TYPE_BASE_BATTERY_INFO -> {
                // Reads 23 registers from address 7, so the reply is 23 * 2 + 5 = 51 bytes, which
                // covers index 48, the highest index read during decoding.
                mExpectRecvDataLength =
                    generatedModbusCmd(REQ_READ_BASE_INFO_REG.first, REQ_READ_BASE_INFO_REG.second)
            }
            // Sends a fixed prebuilt frame and expects a reply of the same length. No decoding
            // branch exists for this type, so a reply is only CRC-checked.
            REQUEST_TYPE_RESET_COMPRESS_COUNT -> {
                mSendDataByteArray = arrayListOf(0x01, 0x06, 0x00, 0x0D, 0x00, 0x00, 0x18, 0x09)
                mExpectRecvDataLength = mSendDataByteArray.size
            }
            else -> return
        }
        // An unknown type returns before this line, which leaves the expected length at 0, so
        // later bytes are ignored.
        mRequestDataType = requestType

        // A length of 0 means the builder rejected the range or the CRC failed, so nothing is
        // sent.
        if (mExpectRecvDataLength > 0) sendCommand()
    }

    /**
     * Register data starts at index 3, after the address, function code and byte count. Each
     * register is two bytes, high byte first.
     */
    private fun setFormosaPowerBatteryData() {

        when (mRequestDataType) {
            REQUEST_TYPE_FIRMWARE_INFO -> { //firmware info
                // Takes six unsigned registers, and only the third is scaled by 0.1: bytes 00 0A
                // give 1.0.
                val fwData = FormosaPowerFirmware(
                    (mRecvDataByteArray[3].toPositiveInt() shl 8 or mRecvDataByteArray[4].toPositiveInt()),
                    (mRecvDataByteArray[5].toPositiveInt() shl 8 or mRecvDataByteArray[6].toPositiveInt()),
                    (mRecvDataByteArray[7].toPositiveInt() shl 8 or mRecvDataByteArray[8].toPositiveInt()) * 0.1f,
                    (mRecvDataByteArray[9].toPositiveInt() shl 8 or mRecvDataByteArray[10].toPositiveInt()),
                    (mRecvDataByteArray[11].toPositiveInt() shl 8 or mRecvDataByteArray[12].toPositiveInt()),
                    (mRecvDataByteArray[13].toPositiveInt() shl 8 or mRecvDataByteArray[14].toPositiveInt())
                )

                mFwVersion = "${fwData.fwVer}_${fwData.fmSubVersion}"
                DebugHelper.debugLog(
                    TAG,
                    "fwData: ver: ${fwData.protocolVersion}\nslaveAddr: ${fwData.slaveAddr}\nhwVer: ${fwData.hwVer}\nfwVer: ${fwData.fwVer}\nfnMode: ${fwData.fnMode}\nfmSubVersion: ${fwData.fmSubVersion}\n"
                )
            }
            REQUEST_TYPE_BASE_BATTERY_INFO -> { //base battery info
                val baseBatteryInfo = FormosaPowerBatteryInfo(
                    mFwVersion,
                    (69f + ((mRecvDataByteArray[9].toPositiveInt() shl 8 or mRecvDataByteArray[10].toPositiveInt()) / 10.0).toFloat()),
                    (mRecvDataByteArray[5].toInt() shl 8 or mRecvDataByteArray[6].toPositiveInt()) * 0.1f,
                    mRecvDataByteArray[8].toPositiveInt().let {
                        when {
                            it > 0 -> {
                                when (it) {
                                    1 -> {
                                        "充電"}
                                    else -> {
                                        "放電"}
                                }
                            }
                            else -> {
                                "閒置"}
                        }
                    },
                    (mRecvDataByteArray[9].toPositiveInt() shl 8 or mRecvDataByteArray[10].toPositiveInt()),
                    (mRecvDataByteArray[11].toInt() shl 8 or mRecvDataByteArray[12].toPositiveInt()),
                    (mRecvDataByteArray[13].toPositiveInt() shl 8 or mRecvDataByteArray[14].toPositiveInt()),
                    (mRecvDataByteArray[17].toInt() shl 24 or
                            (mRecvDataByteArray[18].toPositiveInt() shl 16) or
                            (mRecvDataByteArray[15].toPositiveInt() shl 8) or
                            (mRecvDataByteArray[16].toPositiveInt())),
                    (mRecvDataByteArray[21].toInt() shl 24 or
                            (mRecvDataByteArray[22].toPositiveInt() shl 16) or
                            (mRecvDataByteArray[19].toPositiveInt() shl 8) or
                            (mRecvDataByteArray[20].toPositiveInt())),
                    (mRecvDataByteArray[47].toPositiveInt() shl 8 or mRecvDataByteArray[48].toPositiveInt())
                )

                // Uses postValue, which, unlike setValue, may be called from a background thread.
                mSerialPortViewModel?.mFormosaPowerBatteryLiveData?.postValue(baseBatteryInfo)

                DebugHelper.debugLog(
                    TAG,
                    "\n" +
                            "韌體版本 ${baseBatteryInfo.FW_VER} V\n" +
                            "電池電壓 ${baseBatteryInfo.VB} V\n" +
                            " 電池電流 ${baseBatteryInfo.IB} A\n" +
                            " 充電狀態 ${baseBatteryInfo.CIDR}\n" +
                            " 剩餘電量 ${baseBatteryInfo.SOC} %\n" +
                            " 平均溫度 ${baseBatteryInfo.T_AVG} °C\n" +
                            " 壓縮次數 ${baseBatteryInfo.CompressCount} 次\n" +
                            " 總壓縮次數 ${baseBatteryInfo.CompressCountSUM} 次\n" +
                            " 電池健康度 ${baseBatteryInfo.SOH} %\n"
                )
            }
        }
    }

    /**
     * If no device has been set, the frame is only logged.
     */
    private fun sendCommand() {
        val byteArray = mSendDataByteArray.toByteArray()
        val hexString = HexData.hexToString(byteArray)
        Log.d(TAG, "SendCommend : $hexString")
        mUsbSerialDevice?.write(byteArray)
    }

    private fun resetData() {
        mSendDataByteArray.clear()
        mRecvDataByteArray.clear()
        mExpectRecvDataLength = 0
        mRequestDataType = 0
    }

    /**
     * Builds the eight-byte frame and returns the reply length to expect, or 0 when the range is
     * out of bounds or the CRC fails. For start 7 and count 23, the body is 01 03 00 07 00 17,
     * followed by the two CRC bytes.
     */
    private fun generatedModbusCmd(regStart: Int, regCount: Int): Int {
        if (regStart < 0 || regStart > 65535) {
            Log.d(TAG, "Modbus regStart size error")
            return 0
        } else if (regCount < 1 || regCount > 255) {
            Log.d(TAG, "Modbus regCount size error")
            return 0
        }

        mSendDataByteArray.add(SLAVE_ADDRESS)
        mSendDataByteArray.add(FUNCTION_CODE_READ_HOLDING_REGISTERS)
        mSendDataByteArray.add((regStart shr 8 and FF).toByte())
        mSendDataByteArray.add((regStart and FF).toByte())
        mSendDataByteArray.add((regCount shr 8 and FF).toByte())
        mSendDataByteArray.add((regCount and FF).toByte())

        val crcValue = getCRC16(mSendDataByteArray)

        if (crcValue < 0) {
            DebugHelper.debugLog(TAG, "GetCRCError")
            return 0
        }

        // Appends the CRC low byte first, matching the order checked on receive.
        mSendDataByteArray.add((crcValue and FF).toByte())
        mSendDataByteArray.add((crcValue shr SHIFT_BITS and FF).toByte())

        // expected response: address, function code, byte count, two bytes per register, two CRC bytes
        return regCount * 2 + 5
    }

    /**
     * Each byte is XORed into the low bits of the register, which is then shifted right eight
     * times, with the polynomial XORed in whenever a 1 bit drops off. Skipping the last two bytes
     * lets a received frame be checked against its own checksum. Exceptions return -1, which both
     * callers treat as failure.
     */
    private fun getCRC16(bArr: ArrayList<Byte>, ignoreLastTwoByte: Boolean = false): Int {

        return try {
            var dataSize = if (ignoreLastTwoByte) bArr.size - 2 else bArr.size - 0
            var crcValue = INITIAL_VALUE
            var i = 0
            while (i < dataSize) {
                // Masks each byte to 0–255 first, because a sign-extended negative byte would set
                // the high bits of the register.
                crcValue = crcValue xor bArr[i].toPositiveInt()
                var j = 0
                while (j < BITS_OF_BYTE) {
                    if ((crcValue and 0x1) == 0x1) {
                        crcValue = crcValue shr 1 xor POLYNIMIAL
                    } else {
                        crcValue = crcValue shr 1
                    }
                    j++
                }

                i++
            }
            crcValue
        } catch (e: NullPointerException) {
            -1
        } catch (e: IndexOutOfBoundsException) {
            -1
        }
    }

    fun resetCompressCount() {
        requestFormosaPowerBatteryData(REQUEST_TYPE_RESET_COMPRESS_COUNT)
    }

    /**
     * Masks a Byte to 0–255, so 0xFF reads as 255 rather than -1.
     */
    private fun Byte.toPositiveInt() = toInt() and FF

}
