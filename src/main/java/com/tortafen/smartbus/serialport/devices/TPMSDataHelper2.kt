/*
 * Rebuilds frames from serial chunks sent by a USB serial device, decodes them, and publishes tire
 * readings through a SerialPortViewModel; it also writes fixed or speed-bearing command frames
 * back to the device. Incoming bytes enter through prepareSerialData, which holds hex text in
 * mDataString until a 0x0A byte shows up, then hands the rebuilt bytes to setData. setData
 * branches on the second byte of a frame that starts with 0x53 and posts a fresh TpmsInfo list, a
 * plate string or a car id, and getTpmsData later turns the posted list into upload beans.
 * setSerialPortViewModel and setUsbSerialDevice must be called first, or results are dropped and
 * writes do nothing. Each outgoing frame is ten bytes, ending in an XOR check byte and 0x0A.
 */
package com.tortafen.smartbus.serialport.devices

import android.content.Context
import com.felhr.usbserial.UsbSerialDevice
import com.felhr.utils.HexData
import com.tortafen.smartbus.bluetooth.TpmsInfo
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.fleetms.post.UpdateCanDataJsonPost
import com.tortafen.smartbus.serialport.SerialPortViewModel
import kotlin.experimental.xor

object TPMSDataHelper2 {
    private val TAG = TPMSDataHelper2::class.java.simpleName
    /**
     * Null until setUsbSerialDevice is called; while null, every send method writes nothing and
     * the receive paths skip setAssignedDeviceCorrect.
     */
    private var mUsbSerialDevice: UsbSerialDevice? = null
    /**
     * Target for every decoded result; when null, setData still parses but posts nothing, and
     * getTpmsData returns an empty list.
     */
    private var mSerialPortViewModel: SerialPortViewModel? = null


    /**
     * Set only from a 0x53 0xBC frame, as the hex text of its six id bytes joined in order.
     */
    var carId = ""
    /**
     * Hex text of the frame being assembled across serial chunks; it is cleared as soon as it has
     * been converted back to bytes for parsing.
     */
    var mDataString = ""
    var isWriteLog = false
    /**
     * Timestamped hex lines collected while isWriteLog is true; writeLog(false) writes them to
     * file.
     */
    private var logString = ""

    /**
     * Reused buffer for sendStartCarSpeed; getCkValue reads whatever it holds at the moment of the
     * call.
     */
    private var mCmdArray: ArrayList<Byte> = arrayListOf()

    fun setSerialPortViewModel(vm: SerialPortViewModel) {
        mSerialPortViewModel = vm
    }

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice?) {
        this.mUsbSerialDevice = usbSerialDevice
    }

    /**
     * Builds upload beans from the list last posted to mTpmsInfosLiveData; returns an empty list
     * when no view model or no value is set.
     */
    fun getTpmsData(): ArrayList<UpdateCanDataJsonPost.TPMSBean.TTDataBean> {
        val tpmsData = arrayListOf<UpdateCanDataJsonPost.TPMSBean.TTDataBean>()

        mSerialPortViewModel?.mTpmsInfosLiveData?.value?.apply {
            for (tpmsInfo in this) {
                val myTTDataBean = UpdateCanDataJsonPost.TPMSBean.TTDataBean()
                myTTDataBean.type = tpmsInfo.type
                myTTDataBean.state = tpmsInfo.state

                // Parsing stops at the first field that is not a decimal integer, so a bad
                // position also leaves temperature and pressure unset, yet the bean is still added
                // below.
                try {
                    myTTDataBean.id = Integer.parseInt(tpmsInfo.position)
                    // setData stores an empty string for a reading sent as 0xFE or 0xFF; such
                    // fields are skipped here instead of being parsed.
                    if (tpmsInfo.tireTemperature.isNotEmpty())
                        myTTDataBean.temperature = Integer.parseInt(tpmsInfo.tireTemperature)
                    if (tpmsInfo.tirePressure.isNotEmpty())
                        myTTDataBean.pressure = Integer.parseInt(tpmsInfo.tirePressure)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

                tpmsData.add(myTTDataBean)
            }
        }

        return tpmsData
    }

    /**
     * Turning logging off also writes the whole buffer to the tpms_log file through
     * Utility.writeCanLogToFile; turning it on only sets the flag.
     */
    fun writeLog(willWriteLog: Boolean) {
        if (willWriteLog) {
            isWriteLog = true
        } else {
            isWriteLog = false
            Utility.writeCanLogToFile(logString, "tpms_log")
        }
    }

    /**
     * Example: a chunk whose text starts with 0x53 and a later chunk whose text holds 0x0A are
     * joined, turned back into bytes and parsed as one frame. Chunks that arrive before any 0x53
     * start are appended to whatever text is held.
     */
    fun prepareSerialData(serialData: ByteArray) {
        val stringBuilder: StringBuilder = StringBuilder()

        stringBuilder.append(HexData.hexToString(serialData))

        if (isWriteLog) {
            logString += "" + Utility.getCurTime() + ": " + stringBuilder.toString() + "\n"

            // Once the buffer passes 100000 characters it is emptied entirely, including the line
            // just added, so logging restarts from nothing instead of trimming old lines.
            if (logString.length > 100000) {
                logString = ""
            }

        }

        DebugHelper.debugLog(TAG, stringBuilder.toString())

        // A chunk starting with the 0x53 header begins a new frame and drops any partial text;
        // every other chunk counts as a continuation.
        if (stringBuilder.toString().startsWith("0x53")) {
            mDataString = stringBuilder.toString()
        } else {
            mDataString += stringBuilder.toString()
        }

        if (mDataString.contains("0x0A")) {
            val byteArray: ByteArray = HexData.stringTobytes(mDataString)
            mDataString = ""
            setData(byteArray)

        }

    }

    /**
     * Every frame, even one too short to decode, is first posted as hex text to mTpmsLogLiveData.
     * Frames are then matched on byte 0 being 0x53 and byte 1 being the frame type, each with a
     * minimum length that keeps the fixed-offset reads in its branch inside the array.
     */
    private fun setData(serialData: ByteArray) {

        //刷新TPMS原始數據
        mSerialPortViewModel?.mTpmsLogLiveData?.postValue(HexData.hexToString(serialData))

        if (serialData.size < 2) {
            return
        }

        // B3 frame: two header bytes, then 4-byte tire records, then two trailing bytes.
        if (serialData[0] == 0x53.toByte() && serialData[1] == 0xB3.toByte() && serialData.size >= 4) {
            mUsbSerialDevice?.setAssignedDeviceCorrect(true)
            val tpmsDataStartIndex = 2
            // Payload length drops the two header bytes and the two trailing bytes; the 60-byte
            // DATA frame in FakeDataTest leaves 56 bytes, so loopCount is 14.
            val tpmsLength = serialData.size - 1 - 1 - 1 - 1
            val tpmsData = ByteArray(tpmsLength)
            System.arraycopy(
                serialData,
                tpmsDataStartIndex,
                tpmsData,
                0,
                tpmsLength
            )

            // Leftover bytes short of a full 4-byte record are ignored by the integer division.
            val loopCount = tpmsData.size / 4

            val tpmsInfos = arrayListOf<TpmsInfo>()
            for (index in 0 until loopCount) {

                val tpmsCmdPerLength = 4
                val position: Byte
                val tireTemperature: String
                val tirePosition: String
                val type: String

                val tpmsCmd = ByteArray(tpmsCmdPerLength)
                System.arraycopy(
                    tpmsData,
                    index * tpmsCmdPerLength,
                    tpmsCmd,
                    0,
                    tpmsCmdPerLength
                )
                // The position byte picks the label: 0x10 and 0x20 each have one, and any other
                // value gives an empty type.
                position = tpmsCmd[0]

                when (position) {
                    0x10.toByte() -> {
                        type = "前車"
                    }
                    0x20.toByte() -> {
                        type = "尾車"
                    }
                    else -> {
                        type = ""
                    }
                }

                // toPositiveInt reads the byte as 0..255, so 0x81 becomes "129" and not a negative
                // number.
                tirePosition = tpmsCmd[1].toPositiveInt().toString()

                // The two value bytes are read big-endian, and either byte being 0xFE or 0xFF
                // marks the value missing. Example: 0x00 0x03 gives (0 shl 8) + 3 = 3, and 0x01
                // 0x2C gives 256 + 44 = 300.
                tireTemperature =
                    if (tpmsCmd[2] != 0xFE.toByte() && tpmsCmd[2] != 0xFF.toByte() &&
                        tpmsCmd[3] != 0xFE.toByte() && tpmsCmd[3] != 0xFF.toByte()
                    ) {
                        ((tpmsCmd[2].toPositiveInt() shl 8) + tpmsCmd[3].toPositiveInt()).toString()
                    } else
                        ""

                // The B3 value is stored in countNum; the constructor gets only the type and
                // position.
                val tpmsInfo = TpmsInfo(type, tirePosition).apply {
                    countNum = tireTemperature
                }
                tpmsInfos.add(tpmsInfo)

            }

            // Each B3 frame replaces the whole list, as a B5 frame does.
            mSerialPortViewModel?.mTpmsInfosLiveData?.postValue(tpmsInfos)

        }

        // BC frame: six id bytes at indexes 2 to 7; a size of at least 8 keeps the copy in range.
        if (serialData[0] == 0x53.toByte() && serialData[1] == 0xBC.toByte() && serialData.size >= 8) {
            mUsbSerialDevice?.setAssignedDeviceCorrect(true)
            val tpmsDataStartIndex = 2
            val tpmsLength = 6
            val tpmsData = ByteArray(tpmsLength)
            System.arraycopy(
                serialData,
                tpmsDataStartIndex,
                tpmsData,
                0,
                tpmsLength
            )

            var id = ""
            for (index in 0 until tpmsLength) {
                // Each byte's hex text is appended in order, so the format of carId follows
                // HexData.hexToString for single bytes.
                id += HexData.hexToString(tpmsData[index])
            }

            DebugHelper.debugLog(TAG, "id: $id")
            carId = id

        } else if (serialData[0] == 0x53.toByte() && serialData[1] == 0xB5.toByte() && serialData.size >= 10) {
            // B5 frame: header, six plate bytes, 6-byte tire records, then two trailing bytes; a
            // size of at least 10 keeps the plate copy in range and the record length from going
            // negative.
            mUsbSerialDevice?.setAssignedDeviceCorrect(true)
            val carPlateDataStartIndex = 2
            val carPlateLength = 6
            val carPlateData = ByteArray(carPlateLength)
            System.arraycopy(
                serialData,
                carPlateDataStartIndex,
                carPlateData,
                0,
                carPlateLength
            )

            val carPlate = HexData.hexToString(carPlateData)
            DebugHelper.debugLog(TAG, "carPlate: $carPlate")
            DebugHelper.debugLog(TAG, "carPlate string: ${String(carPlateData)}")
            // Kotlin's String(ByteArray) decodes the plate bytes as UTF-8; the log line above also
            // shows them as hex.
            mSerialPortViewModel?.mTpmsCarPlateLiveData?.postValue(String(carPlateData))


            val tpmsDataStartIndex = carPlateDataStartIndex + carPlateLength
            // Record bytes are the size minus 2 header, 6 plate and 2 trailing bytes; a 24-byte
            // frame leaves 14, giving two 6-byte records with 2 bytes unused.
            val tpmsLength = serialData.size - 1 - 1 - carPlateLength - 1 - 1
            val tpmsData = ByteArray(tpmsLength)
            System.arraycopy(
                serialData,
                tpmsDataStartIndex,
                tpmsData,
                0,
                tpmsLength
            )

            val loopCount = tpmsData.size / 6

            val tpmsInfos = arrayListOf<TpmsInfo>()
            for (index in 0 until loopCount) {

                val tpmsCmdPerLength = 6
                val position: Byte
                val tireTemperature: String
                val tirePosition: String
                val type: String

                val tpmsCmd = ByteArray(tpmsCmdPerLength)
                System.arraycopy(
                    tpmsData,
                    index * tpmsCmdPerLength,
                    tpmsCmd,
                    0,
                    tpmsCmdPerLength
                )
                position = tpmsCmd[0]

                when (position) {
                    0x10.toByte() -> {
                        type = "前車"
                    }
                    // Here 0x21 also maps to the 尾車 label, which B3 frames do not do.
                    0x20.toByte(), 0x21.toByte() -> {
                        type = "尾車"
                    }
                    else -> {
                        type = ""
                    }
                }

                tirePosition = tpmsCmd[1].toPositiveInt().toString()

                // Temperature is sent with an offset of 50: raw 0x4B (75) becomes "25" and raw
                // 0x28 (40) becomes "-10"; 0xFE or 0xFF leaves it empty.
                tireTemperature = if (tpmsCmd[2] != 0xFE.toByte() && tpmsCmd[2] != 0xFF.toByte())
                    (tpmsCmd[2].toPositiveInt() - 50).toString()
                else
                    ""

                // Pressure is big-endian over bytes 3 and 4, and only byte 3 is checked for 0xFE
                // or 0xFF; 0x02 0x9E gives 512 + 158 = 670.
                val pressure = if (tpmsCmd[3] != 0xFE.toByte() && tpmsCmd[3] != 0xFF.toByte()) {
                    ((tpmsCmd[3].toPositiveInt() shl 8) + tpmsCmd[4].toPositiveInt()).toString()
                } else
                    ""

                // The status byte is matched as a whole value, so a byte with several bits set
                // gets a label only if it equals a listed code such as 0x15; everything else falls
                // to 未知.
                val info = when (tpmsCmd[5]) {
                    0x80.toByte() -> "未偵測感測器"
                    0x04.toByte() -> "電量過低"
                    0x08.toByte() -> "急漏氣"
                    0x10.toByte() -> "胎溫過高"
                    0x15.toByte() -> "多種異常"
                    0x01.toByte() -> "胎壓過低"
                    0x02.toByte() -> "胎壓過高"
                    else -> "未知"
                }


                val message =
                    "型態: $type, 位置: $tirePosition, 溫度: $tireTemperature, 胎壓: $pressure, 狀態:$info"
                DebugHelper.debugLog(TAG, "wheelMsg: $message")
                tpmsInfos.add(TpmsInfo(type, tirePosition, tireTemperature, pressure, info))

            }

            mSerialPortViewModel?.mTpmsInfosLiveData?.postValue(tpmsInfos)

        } else if (serialData[0] == 0x53.toByte() && serialData[1] == 0xB7.toByte() && serialData.size >= 8) {
            // B7 frame: a single-wheel alert read from bytes 2 to 7; the result is only logged,
            // never posted to the view model.
            mUsbSerialDevice?.setAssignedDeviceCorrect(true)

            val wheelType: String = when (serialData[2]) {
                0x01.toByte() -> "前車"
                0x02.toByte() -> "後車"
                0xA0.toByte() -> "板車"
                else -> "未知"
            }

            val carNum = if (serialData[3] != 0xFF.toByte() && serialData[3] != 0xFE.toByte())
                serialData[3].toPositiveInt().toString()
            else
                ""
            // Uses the same offset of 50 and warns only above 80, that is, a raw value above 130:
            // raw 0x8C (140) gives 90 and the text 高胎溫:90.
            val tireTemperatureWarning =
                if (serialData[4] != 0xFE.toByte() && serialData[4] != 0xFF.toByte() && serialData[4].toPositiveInt() - 50 > 80) {
                    "高胎溫:" + (serialData[4].toPositiveInt() - 50)
                } else {
                    ""
                }
            // Pressure from bytes 5 and 6, big-endian, is reported only outside 600 to 900: 0x02
            // 0x26 gives 550, which is below 600 and so reported as low.
            val pressureCa = if (serialData[5] != 0xFE.toByte() && serialData[5] != 0xFF.toByte()) {
                val pressure = (serialData[5].toPositiveInt() shl 8) + serialData[6].toPositiveInt()
                when {
                    pressure < 600 -> "低胎壓:$pressure"
                    pressure > 900 -> "高胎壓:$pressure"
                    else -> ""
                }
            } else {
                ""
            }
            // Only a byte of exactly 1 counts as low battery.
            val keepLow = if (serialData[7] == 1.toByte()) {
                "低電量"
            } else {
                ""
            }

            var testData = "$wheelType $carNum\n"
            if (tireTemperatureWarning.isNotEmpty()) {
                testData += " $tireTemperatureWarning°C"
            }
            if (pressureCa.isNotEmpty()) {
                testData += " $pressureCa" + "Kpa"
            }
            if (keepLow.isNotEmpty()) {
                testData += " $keepLow"
            }

            DebugHelper.debugLog(TAG, "wheel: $testData")
        }


    }

    /**
     * Sends a fixed 10-byte frame whose ninth byte, 0x9D, is the XOR of the eight bytes before it,
     * the same rule getCkValue applies. The toast appears only when a device is set, and without
     * one the write is skipped.
     */
    fun sendStartCounter(context: Context) {
        val stopCounterCmd =
            HexData.stringTobytes("0x53 0xC3 0x10 0x20 0xC2 0xFF 0xFF 0xFF 0x9D 0x0A")
        DebugHelper.debugLog(
            TAG,
            "TPMSDataHelper2 Start Counter: " + HexData.hexToString(stopCounterCmd)
        )

        if (mUsbSerialDevice != null) {
            Utility.showToast(context, HexData.hexToString(stopCounterCmd))
        }

        mUsbSerialDevice?.write(stopCounterCmd)
    }

    /**
     * Same layout as sendStartCounter with 0x0F as the fifth byte, which turns the check byte into
     * 0x50.
     */
    fun sendStopCounter(context: Context) {
        val stopCounterCmd =
            HexData.stringTobytes("0x53 0xC3 0x10 0x20 0x0F 0xFF 0xFF 0xFF 0x50 0x0A")
        DebugHelper.debugLog(
            TAG,
            "TPMSDataHelper2 Stop Counter: " + HexData.hexToString(stopCounterCmd)
        )

        if (mUsbSerialDevice != null) {
            Utility.showToast(context, HexData.hexToString(stopCounterCmd))
        }

        mUsbSerialDevice?.write(stopCounterCmd)
    }

    /**
     * speed.toByte() keeps only the low 8 bits, so 300 is sent as 44. The four 0xFF bytes cancel
     * in the XOR, so the check byte is 0x53 xor 0xA2 xor 0xAA xor speed, that is 0x5B xor speed; a
     * speed of 50 (0x32) gives 0x69.
     */
    fun sendStartCarSpeed(speed: Int) {

        if (mUsbSerialDevice != null) {

            mCmdArray.clear()
            mCmdArray.add(0x53.toByte())
            mCmdArray.add(0xA2.toByte())
            mCmdArray.add(0xAA.toByte())
            mCmdArray.add(speed.toByte())
            mCmdArray.add(0xFF.toByte())
            mCmdArray.add(0xFF.toByte())
            mCmdArray.add(0xFF.toByte())
            mCmdArray.add(0xFF.toByte())
            // getCkValue must run after the eight data bytes and before 0x0A is added, because it
            // XORs everything currently in the buffer.
            mCmdArray.add(getCkValue())
            mCmdArray.add(0x0A.toByte())

            DebugHelper.debugLog(
                TAG, "TPMSDataHelper2 Start Car Speed: " + HexData.hexToString(mCmdArray.toByteArray())
            )

            mUsbSerialDevice?.write(mCmdArray.toByteArray())

        }


    }

    /**
     * XOR of every byte in mCmdArray, starting from 0; an empty buffer yields 0.
     */
    private fun getCkValue(): Byte {

        var ckValue: Byte = 0

        for (byte in mCmdArray) {

            ckValue = (ckValue xor byte)

        }

        return ckValue

    }

    /**
     * Fills the frame with size as a running count, so each assignment writes index size - 1. 0x55
     * and 0x32 take the places of 0xAA and the speed byte; 0x96 is their XOR check: 0x53 ^ 0xA2 =
     * 0xF1, ^ 0x55 = 0xA4, ^ 0x32 = 0x96, and the four 0xFF cancel.
     */
    fun sendStopCarSpeed(context: Context) {

        var size = 0
        val stopCarSpeedCmd = ByteArray(10)
        size += 1
        stopCarSpeedCmd[size - 1] = 0x53
        size += 1
        stopCarSpeedCmd[size - 1] = 0xA2.toByte()
        size += 1
        stopCarSpeedCmd[size - 1] = 0x55.toByte()
        size += 1
        stopCarSpeedCmd[size - 1] = 0x32.toByte()
        size += 1
        stopCarSpeedCmd[size - 1] = 0xFF.toByte()
        size += 1
        stopCarSpeedCmd[size - 1] = 0xFF.toByte()
        size += 1
        stopCarSpeedCmd[size - 1] = 0xFF.toByte()
        size += 1
        stopCarSpeedCmd[size - 1] = 0xFF.toByte()
        size += 1
        stopCarSpeedCmd[size - 1] = 0x96.toByte()
        size += 1
        stopCarSpeedCmd[size - 1] = 0x0A


        DebugHelper.debugLog(
            TAG, "TPMSDataHelper2 Stop Car Speed: " + HexData.hexToString(stopCarSpeedCmd)
        )

        if (mUsbSerialDevice != null) {
            Utility.showToast(context, HexData.hexToString(stopCarSpeedCmd))
        }

        mUsbSerialDevice?.write(stopCarSpeedCmd)

    }

    /**
     * XORs every byte except the last two, which is where the check byte sits in the 10-byte
     * frames; arrays shorter than 3 give 0.
     */
    private fun getCheckSum(bArray: ByteArray): Byte {
        var checkSum = 0.toByte()

        val endPos = bArray.size - 1 - 2

        if (endPos >= 0) {
            for (i in 0..endPos) {
                checkSum = checkSum xor bArray[i]
            }
        }

        return checkSum
    }


    /**
     * Feeds a canned frame through prepareSerialData as if it had arrived from the device, so the
     * full parse and LiveData posting run without hardware.
     */
    fun FakeDataTest(dataType: String) {

        val testString = when (dataType) {
            "DATA" -> "0x53 0xB3 0x10 0x01 0x00 0x03 0x10 0x02 0x00 0x03 0x10 0x03 0x00 0x03 0x10 0x04 0x00 0x03 0x10 0x05 0x00 0x03 0x10 0x06 0x00 0x03 0x20 0x01 0x00 0x03 0x20 0x02 0x00 0x03 0x20 0x03 0x00 0x03 0x20 0x04 0x00 0x03 0x20 0x05 0x00 0x03 0x20 0x06 0x00 0x03 0x20 0x07 0x00 0x03 0x20 0x08 0x00 0x03 0xC7 0x0A"
            "ALERT" -> "53 BC 20 21 07 05 00 01 28 0A"
            else -> ""
        }


        val mData: ByteArray = HexData.stringTobytes(testString)
        this.prepareSerialData(mData)


    }

    //Extension to convert byte to Positive Int
    private fun Byte.toPositiveInt() = toInt() and 0xFF


}
