/*
 * Drives a people-counting camera over a USB serial link with framed messages. A frame starts with
 * 0x63, has the command byte at index 3, and ends with a checksum and 0x0D. sendCMDtoDevice builds
 * and writes a request. Bytes passed to prepareSerialData are reassembled into frames and checked
 * against their checksum, then parserData decodes counts or states into a FlowOfPeopleInfo posted
 * to the view model. Call setSerialPortViewModel and setUsbSerialDevice first, because while
 * either is null posts or writes are skipped. All buffers live once per process in this object.
 */
package com.tortafen.smartbus.serialport.devices

import com.felhr.usbserial.UsbSerialDevice
import com.felhr.utils.HexData
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.dataModels.FlowOfPeopleInfo
import com.tortafen.smartbus.serialport.SerialPortViewModel

object FlowOfPeopleCamera {
    private val TAG = javaClass.simpleName
    /**
     * Holds the reply frame being assembled. It persists between prepareSerialData calls, so a
     * frame split across several USB reads is joined, and it is cleared after each finished or
     * rejected frame.
     */
    private var mListRecvData = arrayListOf<Byte>()
    /**
     * Cleared at the start of every sendCMDtoDevice and summed by getCheckSum(true) before the
     * checksum and end byte are appended.
     */
    private var mListSendData = arrayListOf<Byte>()
    private var mSerialPortViewModel: SerialPortViewModel? = null
    /**
     * Target of request writes, marked assignedDeviceCorrect after a reply that passes its
     * checksum.
     */
    private var mUsbSerialDevice: UsbSerialDevice? = null


    /**
     * Command codes placed at index 3 of a request; sendCMDtoDevice derives the length byte and
     * payload from them.
     */
    val CMD_CLEAR = 0x07
    val CMD_SYNC_TIME = 0x05
    val CMD_CURRENT_COUNT = 0x28
    val CMD_COUNT_AND_STATE = 0x06

    private const val START_BYTE = 0x63

    private const val END_BYTE = 0x0D

    /**
     * Minimum frame sizes before a 0x0D can end a reply with that command byte. They are also the
     * only sizes parserData accepts: 6, 22 and 20 bytes.
     */
    private const val CMD_TYPE_RECV_DATA_SIZE_0x07_0x05 = 0x06
    private const val CMD_TYPE_RECV_DATA_SIZE_0x28 = 0x16
    private const val CMD_TYPE_RECV_DATA_SIZE_0x06 = 0x14

    /**
     * Door selector from the last count-and-state request. parserData resets it to the front door
     * after each count-and-state reply.
     */
    private var queryDoor: Byte = 0
    const val QUERY_FRONT_DOOR = 0xA0.toByte()
    const val QUERY_BACK_DOOR = 0xA1.toByte()

    fun setSerialPortViewModel(vm: SerialPortViewModel) {
        mSerialPortViewModel = vm
    }

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice?) {
        mUsbSerialDevice = usbSerialDevice
    }

    /**
     * A 0x0D byte closes a reply only once the frame is as long as its command byte (index 3)
     * gives, so a count or checksum byte of 0x0D stays in the frame; for any other command byte
     * every 0x0D closes the frame.
     */
    fun prepareSerialData(data: ByteArray) {
        // Bytes are handled one at a time. A buffer whose first byte is not 0x63 is cleared, so
        // noise before a start byte is dropped byte by byte.
        data.forEach {
            // Append
            mListRecvData.add(it)
            // Check first byte is match StartByte
            if (mListRecvData[0].toPositiveInt() != START_BYTE) {
                // Data accept Error
                // Clear mListRecvData
                mListRecvData.clear()
                return@forEach
            }
            // Check if received End bytes
            if (it.toPositiveInt() == END_BYTE && mListRecvData.size >= when (mListRecvData.getOrNull(3)?.toPositiveInt()) {
                    0x28 -> CMD_TYPE_RECV_DATA_SIZE_0x28
                    0x06 -> CMD_TYPE_RECV_DATA_SIZE_0x06
                    0xF8, 0xFA -> CMD_TYPE_RECV_DATA_SIZE_0x07_0x05
                    else -> 0
                }) {
                // Check checkSum
                val receivedCheckSum = mListRecvData[mListRecvData.lastIndex - 1]
                val calculateCheckSum = getCheckSum(false)
                // Only a matching frame is parsed and marks the port as correctly assigned. A
                // mismatch is only logged, and the buffer is cleared either way.
                if (receivedCheckSum == calculateCheckSum) {
                    parserData(mListRecvData.toByteArray())
                    mUsbSerialDevice?.assignedDeviceCorrect = true
                } else {
                    DebugHelper.debugLog(TAG, "checkSum verify Error")
                }
                // Clear List
                mListRecvData.clear()
            }
        }
    }

    private fun parserData(dataArray: ByteArray) {
        // Frames that are not exactly 6, 22 or 20 bytes are dropped without posting, since
        // prepareSerialData only ensures a minimum size.
        DebugHelper.debugLog(TAG, "parser data: ${HexData.hexToString(dataArray)}")
        // Size Check
        if (dataArray.size != CMD_TYPE_RECV_DATA_SIZE_0x07_0x05
            && dataArray.size != CMD_TYPE_RECV_DATA_SIZE_0x28
            && dataArray.size != CMD_TYPE_RECV_DATA_SIZE_0x06) {
            DebugHelper.debugLog(TAG, "data Size not match")
            return
        }
        // A valid-size frame with an unrecognized command byte still posts this object with no
        // fields set.
        val flowOfPeopleInfo = FlowOfPeopleInfo()
        when (dataArray[3].toPositiveInt()) {
            0xF8, 0xFA -> {
                val msg = when (dataArray[3].toPositiveInt()) {
                    0xF8 -> {
                        DebugHelper.debugLog(TAG, "recv data type: clear")
                        "Clear Success"
                    }
                    0xFA -> {
                        DebugHelper.debugLog(TAG, "recv data type: syncTime")
                        "syncTime Success"
                    }
                    else -> ""
                }
                flowOfPeopleInfo.msg = msg
            }
            // Each counter is four little-endian bytes. For example, bytes 4..7 = 0A 01 00 00 give
            // frontIn = 0x10A = 266, and the other counters follow at 8, 12 and 16.
            0x28 -> {
                // Get total Count
                DebugHelper.debugLog(TAG, "recv data type: getTotalCount")
                flowOfPeopleInfo.apply {
                    this.frontIn = (dataArray[7].toPositiveInt() shl 24) or (dataArray[6].toPositiveInt() shl 16) or (dataArray[5].toPositiveInt() shl 8) or (dataArray[4].toPositiveInt())
                    this.frontOut = (dataArray[11].toPositiveInt() shl 24) or (dataArray[10].toPositiveInt() shl 16) or (dataArray[9].toPositiveInt() shl 8) or dataArray[8].toPositiveInt()
                    this.backIn = (dataArray[15].toPositiveInt() shl 24) or (dataArray[14].toPositiveInt() shl 16) or (dataArray[13].toPositiveInt() shl 8) or (dataArray[12].toPositiveInt())
                    this.backOut = (dataArray[19].toPositiveInt() shl 24) or (dataArray[18].toPositiveInt() shl 16) or (dataArray[17].toPositiveInt() shl 8) or dataArray[16].toPositiveInt()
                }
            }
            // Front counters decode as in the 0x28 reply, and remaining people is two
            // little-endian bytes at 12–13. Bytes 14–16 are flags: a value of 1 picks the
            // open-door, camera-normal and not-blocked labels, and any other value picks the
            // opposite label.
            0x06 -> {
                // Get CMD_COUNT_AND_STATE
                val newFrontInCount = (dataArray[7].toPositiveInt() shl 24) or (dataArray[6].toPositiveInt() shl 16) or (dataArray[5].toPositiveInt() shl 8) or (dataArray[4].toPositiveInt())
                val newFrontOutCount = (dataArray[11].toPositiveInt() shl 24) or (dataArray[10].toPositiveInt() shl 16) or (dataArray[9].toPositiveInt() shl 8) or dataArray[8].toPositiveInt()
                flowOfPeopleInfo.apply {
                    this.remainingPeople = (dataArray[13].toPositiveInt() shl 8) or dataArray[12].toPositiveInt()
                    this.doorState = if (dataArray[14].toPositiveInt() == 1) "開門" else "關門"
                    this.cameraState = if (dataArray[15].toPositiveInt() == 1) "正常" else "異常"
                    this.shelterState = if (dataArray[16].toPositiveInt() == 1) "無遮擋" else "遮擋"
                }

                queryDoor = QUERY_FRONT_DOOR
                flowOfPeopleInfo.apply {
                    this.frontIn = newFrontInCount
                    this.frontOut = newFrontOutCount
                }
            }
        }
        mSerialPortViewModel?.mFlowOfPeopleLiveData?.postValue(flowOfPeopleInfo)
        DebugHelper.debugLog(TAG,
            "上車總人數:${flowOfPeopleInfo.frontIn}\n" +
                    "下車總人數:${flowOfPeopleInfo.frontOut}\n" +
                    "車上剩餘人數:${flowOfPeopleInfo.remainingPeople}\n" +
                    "開關門狀態:${flowOfPeopleInfo.doorState}\n" +
                    "鏡頭狀態:${flowOfPeopleInfo.cameraState}\n" +
                    "遮蔽狀態:${flowOfPeopleInfo.shelterState}"
        )
    }

    /**
     * Widens a byte without sign extension, so byte 0xF8 (-8) becomes 248. This lets the
     * comparisons against protocol constants and the shifted counter math work.
     */
    private fun Byte.toPositiveInt() = toInt() and 0xFF

    /**
     * Returns the two's-complement negation of the byte sum, truncated to 8 bits, so the sum plus
     * the checksum is 0 mod 256.
     */
    private fun getCheckSum(isSendData: Boolean): Byte {
        var value = 0
        if (isSendData) {
            (1..mListSendData.lastIndex).forEach {
                val b = (mListSendData[it]).toPositiveInt()
                value += b
            }
        } else {
            (1 until mListRecvData.lastIndex - 1).forEach {
                val b = (mListRecvData[it]).toPositiveInt()
                value += b
            }
        }
        value = value.inv() + 0x01

        return value.toByte()
    }

    /**
     * Builds the request in mListSendData, writes it, then blocks the calling thread for one
     * second. For count-and-state requests byte 1 is doorPos instead of deviceAddrNo, and no byte
     * is added there when doorPos is null.
     */
    fun sendCMDtoDevice(cmdType: Int, deviceAddrNo: Int, doorPos:Byte?) {
        val dataLength: Int = when (cmdType) {
            CMD_SYNC_TIME -> {
                0x07
            }
            CMD_CLEAR -> {
                0x02
            }
            CMD_CURRENT_COUNT, CMD_COUNT_AND_STATE -> {
                0x01
            }
            else -> 0x00
        }
        mListSendData.apply {
            clear()
            add(START_BYTE.toByte()) // 起始標識
            if (cmdType == CMD_COUNT_AND_STATE) {
                if (doorPos != null) {
                    add(doorPos)
                    queryDoor = doorPos
                }
            } else {
                add(deviceAddrNo.toByte())
            }
            add(dataLength.toByte())
            add(cmdType.toByte())
            when (cmdType) {
                CMD_CLEAR -> {
                    add((0x00).toByte()) // 1 bytes 保留
                }
                CMD_SYNC_TIME -> {
                    // Needs six colon-separated numeric fields. Any other count returns before
                    // anything is written, and a non-numeric field throws NumberFormatException.
                    val curTime = Utility.getCurDateTime().split(":")
                    if (curTime.size != 6) return
                    add((curTime[0].toInt() - 2000).toByte()) // 1byte 年 (年份 - 2000)
                    add(curTime[1].toInt().toByte()) // 1byte 月
                    add(curTime[2].toInt().toByte()) // 1byte 日
                    add(curTime[3].toInt().toByte()) // 1byte 時
                    add(curTime[4].toInt().toByte()) // 1byte 分
                    add(curTime[5].toInt().toByte()) // 1byte 秒
                }
            }
        }

        val checkSum = getCheckSum(true)
        mListSendData.apply {
            add(checkSum)
            add(END_BYTE.toByte()) // 結束標識
        }
        DebugHelper.debugLog(TAG, "Send byteArray: ${HexData.hexToString(mListSendData.toByteArray())}")
        // To device
        mUsbSerialDevice?.write(mListSendData.toByteArray())
        // 回復時間
        Thread.sleep(1000)
    }

    /**
     * Posts fixed counts and states chosen only by whether station contains "AAA", without using
     * the serial port.
     */
    fun getInfo(station: String) {
        val info = FlowOfPeopleInfo().apply {
            this.frontIn = if (station.contains("AAA")) 100 else 50
            this.frontOut = if (station.contains("AAA")) 30 else 20
            this.remainingPeople = if (station.contains("AAA")) 70 else 30
            this.doorState = if (station.contains("AAA")) "關閉" else "開啟"
            this.cameraState = if (station.contains("AAA")) "正常" else "異常"
            this.shelterState = if (station.contains("AAA")) "正常" else "異常"
        }
        mSerialPortViewModel?.mFlowOfPeopleLiveData?.postValue(info)
    }

}
