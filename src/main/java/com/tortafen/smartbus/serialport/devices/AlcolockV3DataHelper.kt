/*
 * Reassembles, checks and decodes frames from an alcohol-lock unit on a USB serial link, and
 * builds the frames sent back to it. Bytes from each read go to prepareSerialData, which buffers a
 * frame made of start byte 0xFC, a length byte, the payload and a CRC-8/MAXIM byte, then hands
 * each frame with a valid CRC to parserData. parserData dispatches on the message ID: event frames
 * are acknowledged and decoded into an AlcoholockEventInfo posted to the view model's LiveData,
 * date-time requests get a BCD clock reply, and handset status is decoded for logging. Replies and
 * commands go through sendToV3, which uses the same frame format. The view model and USB device
 * must be set through the setters first, or events are not posted and nothing is written.
 */
package com.tortafen.smartbus.serialport.devices

import com.felhr.usbserial.UsbSerialDevice
import com.felhr.utils.HexData
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.data.AlcoholockEventInfo
import com.tortafen.smartbus.serialport.SerialPortViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val BITS_OF_BYTE = 8

/**
 * Reflected form of the CRC-8/MAXIM polynomial 0x31, matching the right-shifting (least
 * significant bit first) loop in getCRC8_MAXIM.
 */
private const val CRC_8_MAXIM_POLYNIMIAL = 0x8C

private const val CRC_8_MAXIM_INITIAL_VALUE = 0x00

object AlcolockV3DataHelper {

    private val TAG = this.javaClass.simpleName
    /**
     * Both stay null until their setters run; the safe calls on them then skip posting events and
     * writing frames without any error.
     */
    private var mSerialPortViewModel: SerialPortViewModel? = null
    private var mUsbSerialDevice: UsbSerialDevice? = null

    /**
     * Expected values of the length byte, which counts the payload from the message ID up to but
     * not including the CRC; only the 19-byte event is decoded.
     */
    private var DATA_LENGTH_CRITICAL_EVENT = 19
    private var DATA_LENGTH_ENCRYPTED_EVENT = 24
    private var DATA_LENGTH_HS_STATUS = 11

    /**
     * Message IDs sit in the first payload byte (frame index 2); 1, 6 and 8 are handled on
     * receipt, and 2, 7 and 9 are built by sendToV3.
     */
    private var MSGID_EVENT = 1
    private var MSGID_ACKNOWLEDGEMENT = 2
    private var MSGID_V3_REQUEST_DATE_TIME = 6
    var MSGID_COMMAND_REQUIRE_V3 = 7
        private set
    private var MSGID_HS_STATUS = 8
    private var MSGID_REPONSE_DATE_TIME_TO_V3 = 9

    /**
     * Command codes carried as the second payload byte of a MSGID_COMMAND_REQUIRE_V3 frame;
     * CMD_ForceClearLog equals sendToV3's default requestCmd.
     */
    var CMD_ClearLogOnlyIfNoUnsentEvents = 1
        private set
    var CMD_RequestTest = 2
        private set
    var CMD_EnterBypass = 3
        private set
    var CMD_ExitBypass = 4
        private set
    val CMD_ForceClearLog = 0

    /**
     * Matched against the little-endian 16-bit value at event payload offsets 6–7, e.g. bytes 0x04
     * 0x10 give 0x1004 = 4100.
     */
    var EVENT_ENTER_BYPASS = 4100
        private set
    var EVENT_EXIT_BYPASS = 4356
        private set
    var EVENT_START_VIOLATION = 8192
        private set
    var EVENT_MISSED_RETEST = 8195
        private set
    var EVENT_POWER_ON = 8448
        private set
    var EVENT_POWER_OFF = 8452
        private set
    var EVENT_TEST_PASS = 16384
        private set
    var EVENT_TEST_WARN = 16385
        private set
    var EVENT_TEST_FAIL = 16386
        private set
    var EVENT_CALIBRATION_DUE = 16640
        private set
    var EVENT_DRIVER_CHANGE = 16656
        private set

    fun setSerialPortViewModel(vm: SerialPortViewModel) {
        mSerialPortViewModel = vm
    }

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice) {
        mUsbSerialDevice = usbSerialDevice
    }

    /**
     * Kept across prepareSerialData calls, so a frame split over several USB reads is still
     * reassembled; after each byte it is either empty or starts with the start byte.
     */
    private var mListRecvData = ArrayList<Byte>()
    private var SC = 0xFC

    fun prepareSerialData(data: ByteArray) {

        for (bData in data) {
            mListRecvData.add(bData)

            // A byte that arrives while no start byte is buffered is dropped, so the parser
            // resynchronises on the next 0xFC after noise or a broken frame.
            if (toPositiveInt(mListRecvData[0]) != SC) {
                mListRecvData.clear()
                continue
            } else if (mListRecvData.size > 2 && mListRecvData.size == (toPositiveInt(
                    mListRecvData[1]
                ) + 3)
            ) {

                // Reached once the buffer holds start byte, length byte, that many payload bytes
                // and the CRC, e.g. length 19 gives 22 bytes; size > 2 ensures the length byte has
                // arrived.
                DebugHelper.debugLog(TAG, "RecvData: ${HexData.hexToString(mListRecvData.toByteArray())}")

                // The CRC covers the length byte and payload, leaving out the start byte and the
                // received CRC itself.
                val calCRC = getCRC8_MAXIM(mListRecvData, true)
                val dataCRC = toPositiveInt(mListRecvData.last())


                // A frame with a bad CRC is only logged and discarded; no acknowledgement is sent
                // for it.
                if (dataCRC != calCRC) {
                    DebugHelper.debugLog(TAG, "Err CRC calCRC: ${HexData.hexToString(calCRC.toByte())}dataCRC:${HexData.hexToString(mListRecvData.last())}")
                } else {
                    mUsbSerialDevice?.setAssignedDeviceCorrect(true)
                    parserData(mListRecvData.toByteArray())
                }

                // Cleared after either outcome, so the next byte has to start a new frame.
                mListRecvData.clear()
            }
        }

    }

    fun parserData(dataArray: ByteArray) {
        val dataMsgId = toPositiveInt(dataArray[2])

        if (dataMsgId == MSGID_EVENT) {

            // An encrypted event is logged but not decoded; it is still acknowledged below.
            if (toPositiveInt(dataArray[1]) == DATA_LENGTH_ENCRYPTED_EVENT) {
                DebugHelper.debugLog(TAG, "encrypted data !!")
            }

            if (toPositiveInt(dataArray[1]) == DATA_LENGTH_CRITICAL_EVENT) {
                // The copy starts at the message ID, so every offset in parserEventData is
                // relative to that byte.
                parserEventData(dataArray.copyOfRange(2, DATA_LENGTH_CRITICAL_EVENT + 2))
            }

            // The acknowledgement is sent for every event frame, whatever its length.
            sendToV3(MSGID_ACKNOWLEDGEMENT)
        } else if (dataMsgId == MSGID_V3_REQUEST_DATE_TIME) {
            sendToV3(MSGID_REPONSE_DATE_TIME_TO_V3)
        } else if (dataMsgId == MSGID_HS_STATUS) {
            parserHandSetStatus(dataArray.copyOfRange(2, DATA_LENGTH_HS_STATUS + 2))
        } else {
            DebugHelper.debugLog(TAG, "UnKnown Msg ID: ${HexData.hexToString(dataArray[2])}")
        }

    }

    fun parserEventData(dataArray: ByteArray) {
        // Timestamp and event ID are little-endian; the unsigned byte conversion stops sign bits
        // from spilling into the higher bytes.
        val eventID =
            toPositiveInt(dataArray[6]) or (toPositiveInt(dataArray[7]).shl(8)) // LittleEndian

        // Seconds counted from 2000/01/01 00:00 (UTC+8)
        val eventDateTime =
            (toPositiveInt(dataArray[2])
                    or toPositiveInt(dataArray[3]).shl(8)
                    or toPositiveInt(dataArray[4]).shl(16)
                    or toPositiveInt(dataArray[5]).shl(24)).toLong()
        // For example, a raw count of 3600 gives 946659600 seconds, then 946659600000 milliseconds
        // for Date and the posted event.
        val iEpochSeconds =
            946656000 + eventDateTime  // 2000/01/01 (Seconds)
        val iEpochMilliSeconds = iEpochSeconds * 1000

        val oDate = Date(iEpochMilliSeconds)
        // No zone or locale is set, so dateString uses the device defaults. It is only logged;
        // observers get iEpochMilliSeconds.
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        val dateString = simpleDateFormat.format(oDate)

        val eventString = getEventString(eventID)

        var ecuCode = ""
        var handSetCode = ""
        // Both branches read the same layout, two ASCII letters at offsets 13–14 and a 24-bit
        // little-endian number at 15–17; the event ID decides only whether the result is labelled
        // ECU or handset.
        if (eventID == EVENT_ENTER_BYPASS
            || eventID == EVENT_EXIT_BYPASS
            || eventID == EVENT_START_VIOLATION
            || eventID == EVENT_MISSED_RETEST
            || eventID == EVENT_POWER_ON
            || eventID == EVENT_POWER_OFF
            || eventID == EVENT_DRIVER_CHANGE
        ) {

            val strLetter = dataArray[13].toInt().toChar() + dataArray[14].toInt().toChar().toString()
            val iNumber =
                toPositiveInt(dataArray[15])
                    .or( toPositiveInt(dataArray[16]).shl(8))
                    .or(toPositiveInt(dataArray[17]).shl(16))

            // For example, letters 'A' 'B' with bytes 0x39 0x30 0x00 give 12345, padded to
            // "AB012345".
            ecuCode = strLetter + iNumber.toString().padStart(6, '0')

        } else if (eventID == EVENT_TEST_PASS
            || eventID == EVENT_TEST_WARN
            || eventID == EVENT_TEST_FAIL
            || eventID == EVENT_CALIBRATION_DUE
        ) {

            val strLetter = dataArray[13].toInt().toChar() + dataArray[14].toInt().toChar().toString()
            val iNumber =
                toPositiveInt(dataArray[15])
                    .or( toPositiveInt(dataArray[16]).shl(8))
                    .or(toPositiveInt(dataArray[17]).shl(16))

            handSetCode = strLetter + iNumber.toString().padStart(6, '0')
        }

        DebugHelper.debugLog(TAG, "parserEventData :"
                + "\n EventID: $eventID"
                + "\n EventString: $eventString"
                + "\n Date: $dateString"
                + "\n ECUSN: $ecuCode"
                + "\n HandSet: $handSetCode")

        // Only the event ID and timestamp reach observers; postValue allows this to run off the
        // main thread.
        val alcoholockEventInfo = AlcoholockEventInfo(eventID, iEpochMilliSeconds)
        mSerialPortViewModel?.mAlcoholLockEventLiveData?.postValue(alcoholockEventInfo)
    }

    fun parserHandSetStatus(dataArray: ByteArray) {

        // Status bits sit at payload offset 6: bit 0 connected, bit 1 bypass, bits 2–3
        // calibration, bit 4 blowing.
        val recvByte = toPositiveInt(dataArray[6])
        if ((recvByte and 1) != 1) {
            DebugHelper.debugLog(TAG, "parserHandSetStatus: HandSet not Connected")
            return
        }

        val strLetter = dataArray[1].toInt().toChar() + dataArray[2].toInt().toChar().toString()
        val iNumber =
            toPositiveInt(dataArray[3])
                .or( toPositiveInt(dataArray[4]).shl(8))
                .or(toPositiveInt(dataArray[5]).shl(16))

        val handSetSN = strLetter + iNumber.toString().padStart(6, '0')

        // For example, 0x17 gives connected, bypass mode, calibration flag 1 ("Calibration due")
        // and blowing.
        val mode = if (((recvByte shr 1) and 1) == 1) {
            "Bypass mode"
        } else {
            "Normal mode"
        }

        // A flag value of 3 matches no branch and leaves calibrationStatus empty.
        val calibrationFlag = (recvByte shr 2) and 3

        var calibrationStatus = ""
        if (calibrationFlag == 0) {
            calibrationStatus = "None"
        } else if (calibrationFlag == 1) {
            calibrationStatus = "Calibration due"
        } else if (calibrationFlag == 2) {
            calibrationStatus = "Calibration down"
        }

        val blowingFlag = (recvByte shr 4) and 1
        val blowingFlagString = if (blowingFlag == 1) { "Blowing" } else { "No Blow"}

        // The decoded status is only logged; nothing is posted to the view model.
        DebugHelper.debugLog(TAG, "parserHandSetStatus: "
                + "\n handSetSN: $handSetSN"
                + "\n mode: $mode"
                + "\n calibrationStatus: $calibrationStatus"
                + "\n blowingFlag: $blowingFlagString")
    }

    /**
     * Builds start byte, payload length, payload and CRC, then writes the frame; an unrecognised
     * msgID yields an empty payload, so the frame is just 0xFC, 0x00 and the CRC.
     */
    fun sendToV3(msgID: Int, requestCmd: Int = 0) {

        val listData = ArrayList<Byte>()
        val listPayload = ArrayList<Byte>()

        if (msgID == MSGID_ACKNOWLEDGEMENT) {
            listPayload.add(MSGID_ACKNOWLEDGEMENT.toByte())
            listPayload.add(0)
        } else if (msgID == MSGID_REPONSE_DATE_TIME_TO_V3) {
            listPayload.add(MSGID_REPONSE_DATE_TIME_TO_V3.toByte())

            // Uses the device's default time zone and yields 14 digits.
            val currentDateTime = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(System.currentTimeMillis())

            // Fourteen digits pack into seven BCD bytes, two digits per byte, most significant
            // first.
            val dateByteArray = decimalToBcd(currentDateTime.toLong())

            // Skip the first BCD byte (century digits)
            dateByteArray?.let {
                for (i in 1 until it.count()) {
                    listPayload.add(it[i])
                }
            }
        } else if (msgID == MSGID_COMMAND_REQUIRE_V3) {

            DebugHelper.debugLog(TAG, "Send RequireCommand: $requestCmd")

            listPayload.add(MSGID_COMMAND_REQUIRE_V3.toByte())
            // requestCmd keeps only its low 8 bits.
            listPayload.add(requestCmd.toByte())
        }

        listData.add(SC.toByte())
        // The length counts payload bytes only; an acknowledgement goes out as FC 02 02 00
        // followed by the CRC.
        listData.add(listPayload.size.toByte())

        for (item in listPayload) {
            listData.add(item)
        }

        // Computed before the CRC byte is appended, so non-decode mode covers every byte after the
        // start byte.
        listData.add(getCRC8_MAXIM(listData, false).toByte())

        DebugHelper.debugLog(TAG, "SendCmd: ${HexData.hexToString(listData.toByteArray())}")
        mUsbSerialDevice?.write(listData.toByteArray())
    }

    // CRC-8/MAXIM over bytes from index 1; in decode mode the trailing CRC byte is excluded
    fun getCRC8_MAXIM(bArr: ArrayList<Byte>, decodeMode: Boolean): Int {
        var crc = CRC_8_MAXIM_INITIAL_VALUE
        var temp: Int
        val end: Int = if (decodeMode) {
            bArr.lastIndex - 1
        } else {
            bArr.lastIndex
        }

        // Starting at index 1 skips the start byte; a list too short to reach index 1 leaves the
        // range empty and returns 0.
        for (i in 1..end) {

            crc = crc xor toPositiveInt(bArr[i])

            for (j in 0 until BITS_OF_BYTE) {
                temp = crc and 1

                if (temp == 1) {
                    crc = (crc shr 1) xor CRC_8_MAXIM_POLYNIMIAL
                } else {
                    crc = crc shr 1
                }
            }
        }
        return crc
    }

    private fun decimalToBcd(num: Long): ByteArray? {
        require(num >= 0) { "The method decimalToBcd doesn't support negative numbers. Invalid argument: $num" }
        var digits = 0
        var temp = num
        // Counts decimal digits; zero has none and yields an empty array.
        while (temp != 0L) {
            digits++
            temp /= 10
        }
        // Rounds up, so an odd digit count leaves the leading high nibble zero, e.g. 123 becomes
        // 0x01 0x23.
        val byteLen = if (digits % 2 == 0) digits / 2 else (digits + 1) / 2
        val bcd = ByteArray(byteLen)
        temp = num
        // Digits are taken from the least significant end, even positions in the low nibble, e.g.
        // 1234 builds [0x34, 0x12] before the reversal.
        for (i in 0 until digits) {
            val digit = (temp % 10).toByte()
            if (i % 2 == 0) {
                bcd[i / 2] = digit
            } else {
                bcd[i / 2] = (toPositiveInt(digit) shl 4 or toPositiveInt(bcd[i / 2])).toByte()
            }
            temp /= 10
        }

        // Reverse bcd array
        val half = bcd.size / 2
        // Reversing puts the most significant pair first, turning [0x34, 0x12] into [0x12, 0x34].
        for (i in 0 until half) {
            val temp2 = bcd[i]
            bcd[i] = bcd[bcd.size - i - 1]
            bcd[bcd.size - i - 1] = temp2
        }
        return bcd
    }

    /**
     * Labels are used only in parserEventData's log line; unknown IDs get a label that includes
     * the number.
     */
    fun getEventString(eventID: Int): String {
        return when (eventID) {
            EVENT_ENTER_BYPASS -> "開啟緊急啟動模式"
            EVENT_EXIT_BYPASS -> "關閉緊急啟動模式"
            EVENT_START_VIOLATION -> "違規啟動"
            EVENT_MISSED_RETEST -> "超出重測時間"
            EVENT_POWER_ON -> "酒精鎖已開機"
            EVENT_POWER_OFF -> "酒精鎖已關機"
            EVENT_TEST_PASS -> "測試結果:通過"
            EVENT_TEST_WARN -> "測試結果:警告"
            EVENT_TEST_FAIL -> "測試結果:失敗"
            EVENT_CALIBRATION_DUE -> "校正到期"
            EVENT_DRIVER_CHANGE -> "駕駛更換"
            else -> "未知事件: $eventID"
        }
    }

    /**
     * Masks sign extension, e.g. the byte 0xFC (-4) becomes 252, which is what comparisons with SC
     * and the length arithmetic expect.
     */
    private fun toPositiveInt(byte: Byte) = byte.toInt() and 0xFF


}
