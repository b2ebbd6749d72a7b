/*
 * Turns a byte stream from a car recorder on a USB serial device into frames, checks them,
 * acknowledges them and sends it requests. Incoming chunks are buffered until a 0x7e byte closes a
 * frame, then escapes are undone, the XOR checksum is checked, the header is read and the body is
 * handled by its 16-bit message ID. Report IDs such as 0x0200, 0x0702 and 0x0F09 get a 0x8001
 * general reply that echoes the received serial number and ID. The device number, driver ID and
 * mileage are kept in the singleton's fields for later frames and requests. Outgoing frames get
 * the same header layout, a rolling 16-bit serial number, checksum and escaping, and are written
 * only once setUsbSerialDevice has been called.
 */
package com.tortafen.smartbus.serialport.devices

import com.felhr.usbserial.UsbSerialDevice
import com.felhr.utils.HexData
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.serialport.SerialPortViewModel
import java.math.BigDecimal
import java.text.SimpleDateFormat
import kotlin.experimental.xor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Singleton, so the receive buffer, serial counters and learned device state below are shared by
 * every caller.
 */
object CarRecorderClientronDataHelper {
    private val TAG = this::class.java.simpleName
    private var mSerialPortViewModel: SerialPortViewModel? = null
    private var mUsbSerialDevice: UsbSerialDevice? = null
    /**
     * One byte's width, used to join two bytes big-endian as high shl 8 or low, and to split
     * values back the same way.
     */
    private var SHIFT_BITS = 8
    private var frameDelimiter: Byte = 0x7e.toByte() // 封包旗標識別碼｛0x7e｝：固定為 0x7E
    private var VERSION: Byte = 0x80.toByte() // 協議版本號 ｛0x80 ｝：第一版本為0x80
    private var BodyStartIndex = 0 // body data start index
    /**
     * Used only as a base for offsets: 26-20 and 26-5 give the device number range 6 to 21, and
     * 26-2 and 26-1 give the last two bytes of a 0x0702 body.
     */
    private val HEADER_LENGTH_26 = 26 // header data length
    /**
     * Plus 3 gives 25, the 23 header bytes (delimiter to serial number) with the checksum and
     * closing delimiter, so an empty body still passes.
     */
    private val HEADER_LENGTH_22 = 22 // header data length

    /**
     * Each body must match its size exactly or it is dropped after a log line. The 0x0200 size
     * minus 3 is also the smallest buffer prepareSerialData will parse.
     */
    private var PAYLOAD_SIZE_0X0200 = 28 // payload data length (0x0200)
    private var PAYLOAD_SIZE_0X0702 = 26 // payload data length (0x0702)
    private var PAYLOAD_SIZE_0X0F08 = 26 // payload data length (0x0F08)
    private var PAYLOAD_SIZE_0X0F09 = 21 // payload data length (0x0F09)

    var mListRecvData = ArrayList<Byte>() // 回傳資料(未移除 0x7d補碼)
    /**
     * Emptied after each frame whose checksum matches.
     */
    var mListRecvSerialNumber = mutableListOf<Byte>(0, 0) // 回傳資料流水號
    /**
     * Starts at 0xFFFF so that getSendSerialNumber's first increment wraps it to 0x0000 for the
     * first sent frame.
     */
    var mListSendSerialNumber = mutableListOf<Byte>(0xFF.toByte(), 0xFF.toByte()) // 送出資料流水號
    /**
     * Filled once, from bytes 6 to 20 of the first valid received frame, and copied into every
     * sent header. While it is empty, requestVSCC_16_1_info sends nothing.
     */
    private var mListDeviceNumber: List<Byte> = ArrayList() // 車機機號 byte array
    /**
     * Set from 0x0702 and 0x0F08 bodies. While it is empty, each 0x0002 report also triggers a
     * 0x8702 request.
     */
    var mDriverID = "" // 駕駛身份 ID

    val CMD_EVENT_FAULT_INFO = 0 // 事件 Command id(0x00)

    // 參數 Command ID list (1x)
    var CMD_CARSPEED_DETAIL_INFO = 0x01 // 車速回報 Command id(0x01)
        private set
    var CMD_TECH_INFO = 0x02 // 檢測設備 Command id(0x02)
        private set
    var CMD_DRIVER_ACTION_TYPE_INFO = 0x03 // 司機工作狀態 (0x03)
        private set
    var CMD_POSITION_INFO = 0x04 // GPS 定位資料 Command id(0x04)
        private set
    var CMD_DRIVER_IDENTITY_RECORD_INFO = 0x05 // 駕駛人身份記錄 Command id(0x05)
        private set
    var CMD_SYSTEM_CONTROL_INFO = 0x06 // 系統控制 Command id(0x06)
        private set
    var CMD_DROWSY_DRIVING_INFO = 0x07 // 疲勞駕駛資訊 Command id(0x07)
        private set

    // VSCC-16-1 即時數據 Command ID list (2x)
    var CMD_REAL_TIME_INFO = 0x20 // 即時數據 Command id(0x20)
        private set
    var CMD_PULSE_INFO = 0x21 // 脈衝數 Command id(0x21)
        private set
    var CMD_CURRENT_DRIVER_INFO = 0x22 // 目前駕駛人資訊 Command id(0x22)
        private set
    var CMD_MILES_INFO = 0x24 // 最新累積里程數 Command id(0x24)
        private set
    var CMD_CONTINUOUS_DRIVING_THRESHOLD_INFO = 0x25 // 連續駕駛門檻資訊 Command id(0x25)
        private set
    var CMD_CUMULATIVE_REST_TIME_INFO = 0x26 // 累計休息時間門檻資訊(0x26)
        private set

    /**
     * A message ID, not a one-byte parameter. sendRequestOrResponsePacket writes it as 0x87 0x02,
     * and getDriverID sends it with an empty body.
     */
    var CMD_GET_DRIVER_ID = 0x8702 // 讀取駕駛ID(0x8702)
        private set

    /**
     * Set only by 0x0F09 bodies. 0x0200 bodies are decoded only while it is above zero.
     */
    var mMiles = 0.0 // 累積里程數

    /**
     * Chunk size for log.
     */
    var MAX_LENGTH = 2000
        private set

    fun setSerialPortViewModel(vm: SerialPortViewModel) {
        mSerialPortViewModel = vm
    }

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice) {
        mUsbSerialDevice = usbSerialDevice
    }

    /**
     * Takes chunks of any size. Bytes stay in mListRecvData between calls, so a frame split across
     * reads is joined. Every 0x7e byte is a possible end of frame. A buffer that starts with 0x7e
     * and holds at least 25 bytes is unescaped and parsed. A buffer starting with 0x7e but shorter
     * keeps growing, which is how the opening delimiter itself, a 1-byte buffer, is kept.
     */
    fun prepareSerialData(data: ByteArray) {
        for (i in data) {
            mListRecvData.add(i)

            // toPositiveInt masks to 0..255, so signed bytes such as 0x7e and 0x80 compare as
            // unsigned values.
            if (i.toPositiveInt() == frameDelimiter.toPositiveInt()) {
                //step1. 末端為頭端標識
                if (mListRecvData[0].toPositiveInt() != frameDelimiter.toPositiveInt()) {
                    // Bytes that did not begin with a delimiter are thrown away, together with the
                    // 0x7e just added, so the next byte starts a new buffer.
                    mListRecvData.clear()
                } else {
                    //step2. 至少內含25個 byte 以上
                    if (mListRecvData.size >= PAYLOAD_SIZE_0X0200 - 3) { // 25
                        //step3. 去除 0x7d 碼
                        val recvData = ArrayList<Byte>()
                        // Set only after a 0x7d received byte, so a 0x7d that an escape pair gave
                        // back does not take the data byte after it as a second escape.
                        var escaped = false
                        // Example: received 7e 30 7d 02 31 7d 01 32 gives 7e 30 7e 31 7d 32. Both
                        // delimiters stay in recvData, and parserData relies on them being first
                        // and last.
                        for (x in mListRecvData) {
                            // Escapes are undone here: 0x7d 0x01 becomes 0x7d, and 0x7d 0x02
                            // becomes 0x7e.
                            if (x.toPositiveInt() == 0x01 && escaped) {
                                escaped = false
                                continue
                            } else if (x.toPositiveInt() == 0x02 && escaped) {
                                // The 0x7d kept on the previous step is overwritten, not followed
                                // by a new byte.
                                recvData[recvData.lastIndex] = frameDelimiter
                                escaped = false
                            } else {
                                recvData.add(x)
                                // Only a 0x7d that was added as-is arms the flag. A restored 0x7e
                                // or a dropped 0x01 leaves it false.
                                escaped = x.toPositiveInt() == 0x7d
                            }
                        }
                        //step4. 開始剖析資料
                        parserData(recvData.toByteArray())
                        //step5. 清除資料並等待下一包資料
                        mListRecvData.clear()
                    }
                }
            }
        }

    }

    /**
     * Reads the layout that sendRequestOrResponsePacket writes: 0 delimiter, 1-2 message ID, 3-4
     * properties with the body length in the low 10 bits, 6-20 device number, 21-22 serial number,
     * then the body, one checksum byte and the closing delimiter.
     */
    private fun parserData(dataArray: ByteArray) {
        //step0. 至少需包含標頭(含流水號)、check sum 與結尾標識
        if (dataArray.size < HEADER_LENGTH_22 + 3) {
            DebugHelper.debugLog(TAG, "packet size error: " + dataArray.size)
            mListRecvData.clear()
            return
        }

        //step1. 計算 check sum 比較
        val checkSumByte = dataArray[dataArray.lastIndex - 1]
        // XOR of bytes 1 to lastIndex-2, everything between the opening delimiter and the checksum
        // byte.
        val checkSum = getCheckSum(dataArray, true)

        // On a mismatch the frame is dropped with no reply and no state change.
        if (checkSumByte == null || checkSumByte != checkSum) {
            DebugHelper.debugLog(TAG, "check sum error")
            mListRecvData.clear()
            return
        }

        // Everything from here on runs only for frames whose checksum matched.
        mListRecvSerialNumber.clear()

        //step2. 確認裝置辨識無誤
        mUsbSerialDevice?.setAssignedDeviceCorrect(true)

        //step3. 計算資料內容
        val packetId = dataArray[1].toPositiveInt() shl SHIFT_BITS or dataArray[2].toPositiveInt()
        val packetProperty =
            dataArray[3].toPositiveInt() shl SHIFT_BITS or dataArray[4].toPositiveInt()
        var subPackageInfo = dataArray[3].toPositiveInt() and 0x20
        // Example: property bytes 0x04 0x15 give 0x415, and masking keeps 0x015 = 21 as the body
        // length. The upper 6 bits do not count toward the length.
        val packetLength = packetProperty and 0x3ff

        //step4. 取得車機機號, byte index 6~20 == 15 byte
        if (mListDeviceNumber.isEmpty()) {
            try {
                // copyOfRange(6, 21) takes the 15 bytes at indices 6 to 20.
                mListDeviceNumber = dataArray.copyOfRange(
                    CarRecorderClientronDataHelper.HEADER_LENGTH_26 - 20,
                    CarRecorderClientronDataHelper.HEADER_LENGTH_26 - 5
                ).toMutableList()

            } catch (e: ArrayIndexOutOfBoundsException) {
                e.printStackTrace()
                return
            }
        }

        //step5. response 回傳與解析
        val responseSerialNumber =
            dataArray[21].toPositiveInt() shl SHIFT_BITS or dataArray[22].toPositiveInt()
        try {
            // The body is the packetLength bytes just before the checksum, counted back from the
            // end. Example: a 30-byte frame (lastIndex 29, checksum at 28) with length 5 gives
            // indices 23 to 27.
            parserBodyData(
                dataArray.copyOfRange(
                    dataArray.lastIndex - 1 - packetLength,
                    dataArray.lastIndex - 1
                ), packetId, responseSerialNumber
            )
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
            return
        }
    }

    /**
     * First, for 0x0002, 0x0200, 0x0702, 0x0F01, 0x0F08 and 0x0F09, it sends a 5-byte reply body:
     * received serial, received ID, result 0x00. Example: serial 0x0012 and ID 0x0F09 give 00 12
     * 0F 09 00. Then it decodes by ID. The reply goes out even when a size check below rejects the
     * body.
     */
    private fun parserBodyData(packetData: ByteArray, packetId: Int, recvSerialNumber: Int) {
        // 行車 Response (S->T)
        if (packetId == 0x02 || packetId == 0x200 || packetId == 0x702 || packetId == 0xF01 || packetId == 0xF08 || packetId == 0xF09) {
            // send reply (Get/Request Packet)
            val listHeader = ArrayList<Byte>()

            // byte index = 0~1
            listHeader.add((recvSerialNumber shr SHIFT_BITS).toByte())
            listHeader.add((recvSerialNumber and 0xFF).toByte())

            // byte index = 2~3
            listHeader.add((packetId shr SHIFT_BITS).toByte())
            listHeader.add((packetId and 0xFF).toByte())

            // byte index = 4
            listHeader.add(0x00.toByte())

            // 0x02 檢測設備
            sendRequestOrResponsePacket(packetId, listHeader)

            // 回傳0x02查驗駕駛ID
            if (packetId == 0x02) if (mDriverID.isEmpty()) getDriverID(CMD_GET_DRIVER_ID)
        }

        when (packetId) {
            0x02 -> {
                DebugHelper.debugLog(TAG, "recv ID: 0x0002")
            }
            0x104 -> { // 終端參數設定(T->S, 0x104)
                DebugHelper.debugLog(TAG, "recv ID: 0x0104")
            }
            0x200 -> { // 上報車機實時狀態事件(T->S, 0x200)
                DebugHelper.debugLog(TAG, "ID: " + "0x0200")

                // Exact length match is needed because the fields below are read at fixed offsets
                // up to index 27.
                if (packetData.size != PAYLOAD_SIZE_0X0200) {
                    DebugHelper.debugLog(
                        TAG,
                        "Error packet size (0x0200): packetSize:" + packetData.size + " != " + PAYLOAD_SIZE_0X0200
                    )
                    return
                }

                // Realtime status is read only after a 0x0F09 body has set a positive mileage.
                if (mMiles <= 0) {
                    return
                } else {
                    // Offsets 8 to 17 are one-byte readings, except the big-endian rotation value
                    // at 10-11. Offsets 18 to 21 hold two 16-bit counts, and 22 to 27 hold the
                    // timestamp.
                    val recordSpeed = packetData[8].toPositiveInt()
                    val OBDSpeed = packetData[9].toPositiveInt()
                    val rotateSpeed =
                        packetData[10].toPositiveInt() shl SHIFT_BITS or packetData[11].toPositiveInt()
                    val accPosition = packetData[12].toPositiveInt()
                    val brakeStatus = packetData[13].toPositiveInt()
                    // The nod value below is divided by 10 to one decimal (0x00 0x7B = 123 gives
                    // 12.3). The yawn value is divided by 100 and rounded half-up to an integer
                    // (0x00 0x96 = 150 gives 1.5, then 2).
                    val fatigueDegree = packetData[14].toPositiveInt()
                    // 0:自動、1: 手動、2: ECO、3: 錯誤
                    val ecoLevel = packetData[15].toPositiveInt()
                    // 0:正常、1: 偵煞車、2: 危險煞車 (8次/頻率訊號)
                    val ecoBraking = packetData[16].toPositiveInt()
                    // 0:平穩、1: 危險 (8次/頻率訊號)
                    val ecoFastTurn = packetData[17].toPositiveInt()
                    // 頭動次數
                    val nodCount =
                        BigDecimal((packetData[18].toPositiveInt() shl SHIFT_BITS or packetData[19].toPositiveInt()).toString()).divide(BigDecimal("10")).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
                    // 哈欠次數
                    val yawnCount =
                        BigDecimal((packetData[20].toPositiveInt() shl SHIFT_BITS or packetData[21].toPositiveInt()).toString()).divide(BigDecimal("100")).setScale(0, BigDecimal.ROUND_HALF_UP).toInt()
                    // Each byte's hex text is taken as two decimal digits (BCD), so bytes 22 to 27
                    // join into the twelve-character text the yyMMddHHmmss pattern below expects.
                    val dateStr = StringBuilder()
                        .append(HexData.hexToString(packetData[22])) // 年
                        .append(HexData.hexToString(packetData[23])) // 月
                        .append(HexData.hexToString(packetData[24])) // 日
                        .append(HexData.hexToString(packetData[25])) // 時
                        .append(HexData.hexToString(packetData[26])) // 分
                        .append(HexData.hexToString(packetData[27])) // 秒
                    // SimpleDateFormat uses the default time zone and is lenient by default, so
                    // out-of-range fields roll over instead of failing.
                    val sdf = SimpleDateFormat("yyMMddHHmmss")
                    val RecordTime = sdf.parse(dateStr.toString())
                }
            }
            0x201 -> { // 上報車機詳細狀態事件(T->S, 0x201)
                DebugHelper.debugLog(TAG, "ID: " + "0x0201")


            }
            0x700 -> {
                DebugHelper.debugLog(TAG, "ID: " + "0x0700")

                // The coroutine gets its own copy of the body and runs on the IO dispatcher, so
                // this call returns without waiting for it.
                val dataArray = packetData.clone()
                CoroutineScope(Dispatchers.IO).launch {
                    parserVSCC_16_1_CarRecorderData(dataArray)
                }

            }
            0x702 -> {
                DebugHelper.debugLog(TAG, "ID: " + "0x0702")

                //step1. 確認封包大小
                if (packetData.size != PAYLOAD_SIZE_0X0702) {
                    DebugHelper.debugLog(
                        TAG,
                        "Error packet size (0x0702): packetSize:" + packetData.size + " != " + PAYLOAD_SIZE_0X0702
                    )
                    return
                } else {
                    //step2. 取得駕駛身份 id
                    var nEndIndex = HEADER_LENGTH_26 - 2
                    // Trims trailing zero padding by moving back from body index 24 over 0x00
                    // bytes. Example: an ID in bytes 7 to 10 followed by zeros stops at 10, so
                    // bytes 7 to 10 are decoded as UTF-8.
                    while (packetData[nEndIndex].toPositiveInt() == 0 && nEndIndex > 0) {
                        --nEndIndex
                    }
                    // Byte 25 is the type. Only value 3 replaces mDriverID; any other type keeps
                    // and logs the previous ID.
                    if (packetData[HEADER_LENGTH_26 - 1].toPositiveInt() == 3) // 道路駕駛
                        mDriverID =
                            packetData.copyOfRange(7, nEndIndex + 1).toString(Charsets.UTF_8)

                    DebugHelper.debugLog(TAG, "駕駛身份(0x0702)-id:$mDriverID")

                }
            }
            0xF01 -> DebugHelper.debugLog(TAG, "ID: " + "0x0F01")
            0xF02 -> DebugHelper.debugLog(TAG, "ID: " + "0x0F02")
            0xF03 -> DebugHelper.debugLog(TAG, "ID: " + "0x0F03")
            0xF04 -> DebugHelper.debugLog(TAG, "ID: " + "0x0F04")
            0xF08 -> {
                DebugHelper.debugLog(TAG, "ID: " + "0x0F08")

                //step1. 確認封包大小
                if (packetData.size != PAYLOAD_SIZE_0X0F08) {
                    DebugHelper.debugLog(
                        TAG,
                        "Error packet size (0x0F08): packetSize:" + packetData.size + " != " + PAYLOAD_SIZE_0X0F08
                    )
                    return
                } else {
                    //step2. 是否取得駕駛身份 id
                    val cActionType = packetData[18].toPositiveInt()

                    // Only action types 0 and 2 carry a new ID, read from body bytes 0 up to the
                    // trimmed end. The other types log with the previous ID.
                    if (cActionType == 0 || cActionType == 2) {
                        // 26 - 9 = 17, the last byte the ID may use, so trimming starts there and
                        // stops at index 0 at most.
                        var nEndIndex = PAYLOAD_SIZE_0X0F08 - 9
                        while (packetData[nEndIndex].toPositiveInt() == 0 && nEndIndex > 0) {
                            --nEndIndex
                        }
                        mDriverID = packetData.copyOfRange(0, nEndIndex + 1).toString(Charsets.UTF_8)
                    }

                    //step3. 行為代碼 （B 0.休息／待班, 1.休息中, 2.行駛中, 3.車停中, 4.預留）
                    when (cActionType) {
                        0 -> DebugHelper.debugLog(TAG, "DriverID:$mDriverID ,ActionType = 待班中")
                        1 -> DebugHelper.debugLog(TAG, "DriverID:$mDriverID ,ActionType = 休息中")
                        2 -> DebugHelper.debugLog(TAG, "DriverID:$mDriverID ,ActionType = 行駛中")
                        3 -> DebugHelper.debugLog(TAG, "DriverID:$mDriverID ,ActionType = 車停中")
                        else -> DebugHelper.debugLog(TAG, "DriverID:$mDriverID ,ActionType = 預留")
                    }
                }
            }
            // Body bytes 17 to 20 are BCD mileage. Their hex text is joined, read as a decimal
            // number and divided by 10 to one place. Example: 0x12 0x34 0x56 0x78 gives 12345678,
            // then 1234567.8.
            0xF09 -> {
                DebugHelper.debugLog(TAG, "ID: " + "0x0F09")

                //step1. 確認封包大小
                if (packetData.size != PAYLOAD_SIZE_0X0F09) {
                    DebugHelper.debugLog(
                        TAG,
                        "Error packet size (0x0F09): packetSize:" + packetData.size + " != " + PAYLOAD_SIZE_0X0F09
                    )
                    return
                } else {
                    //step2. 解析里程 (17~20)
                    mMiles = BigDecimal(
                        (HexData.hexToString(packetData[17]) +
                                HexData.hexToString(packetData[18]) +
                                HexData.hexToString(packetData[19]) +
                                HexData.hexToString(packetData[20]))
                    ).divide(BigDecimal("10")).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
                }
            }
            else -> DebugHelper.debugLog(TAG, "packetId: UnKnown $packetId")
        }
    }

    /**
     * Sends 0x8702 with an empty body, so the length field is 0x0000 and the frame is just the
     * header, checksum and delimiters.
     */
    private fun getDriverID(cmdReadDriverIDValue: Int) {
        val listBody = ArrayList<Byte>()
        listBody.clear()
        sendRequestOrResponsePacket(cmdReadDriverIDValue, listBody)
    }

    /**
     * XOR of every byte from index 1, skipping the opening delimiter. Example: 7e 01 02 03 gives
     * 01^02^03 = 00. An array of one byte gives 0.
     */
    private fun getCheckSum(data: ByteArray, isRecvData: Boolean): Byte {
        var checkSum: Byte = 0
        // A received frame already ends with the checksum and delimiter, so it stops two bytes
        // early. A frame being built holds neither yet, so it runs to the end.
        val nMax = if (isRecvData) data.lastIndex - 2 else data.lastIndex

        for (i in 1..nMax) {
            checkSum = checkSum.xor(data[i])
        }
        return checkSum
    }

    /**
     * Builds, escapes and writes one frame. ID bytes are added only for the acknowledged report
     * IDs (sent as 0x8001) and for 0x8700 and 0x8702; the other named IDs only log. Each call
     * advances the send serial number, even when no device is set and nothing is written.
     */
    private fun sendRequestOrResponsePacket(packetId: Int, listBody: List<Byte>?) {
        val listHeader = ArrayList<Byte>()
        listHeader.clear()

        // 協議頭尾標記
        listHeader.add(frameDelimiter)

        // byte index = 1~2
        if (packetId == 0x02 ||
            packetId == 0x200 ||
            packetId == 0xF01 ||
            packetId == 0x702 ||
            packetId == 0xF09 ||
            packetId == 0xF08
        ) {
            // Response 平台通用應答：0x8001
            listHeader.add(0x80.toByte())
            listHeader.add(0x01.toByte())
        } else if (packetId == 0x104) {
            DebugHelper.debugLog(TAG, "RequestOrResponse ID: 0x0104")
        } else if (packetId == 0x201) {
            DebugHelper.debugLog(TAG, "RequestOrResponse ID: 0x0201")
        } else if (packetId == 0x700) {
            DebugHelper.debugLog(TAG, "RequestOrResponse ID: 0x0700")
        } else if (packetId == 0xF02) {
            DebugHelper.debugLog(TAG, "RequestOrResponse ID: 0x0F02")
        } else if (packetId == 0xF03) {
            DebugHelper.debugLog(TAG, "RequestOrResponse ID: 0x0F03")
        } else if (packetId == 0xF04) {
            DebugHelper.debugLog(TAG, "RequestOrResponse ID: 0x0F04")
        } else if (packetId == 0x8700) {
            DebugHelper.debugLog(TAG, "RequestOrResponse ID: 0x8700")
            // Request/Get 車機終端參數查詢：0x8700
            listHeader.add(0x87.toByte())
            listHeader.add(0x00.toByte())
        } else if (packetId == CMD_GET_DRIVER_ID) {
            DebugHelper.debugLog(TAG, "RequestOrResponse ID: 0x8702")
            listHeader.add(0x87.toByte())
            listHeader.add(0x02.toByte())
        } else {
            DebugHelper.debugLog(TAG, "RequestOrResponse ID: UnKnown: $packetId")
        }

        // byte index = 3~4 - 訊息體屬性
        if (listBody != null) {
            // Body length as two big-endian bytes. A null body is sent as length 0.
            listHeader.add((listBody.size shr SHIFT_BITS).toByte())
            listHeader.add((listBody.size and 0xFF).toByte())
        } else {
            listHeader.add(0x00.toByte())
            listHeader.add(0x00.toByte())
        }

        // byte index = 5 - 協議版本號
        listHeader.add(VERSION)

        // byte index = 6~20, 車機機號
        for (byte in mListDeviceNumber) {
            // Adds nothing until a frame has been received, since the list starts empty.
            listHeader.add(byte)
        }

        // byte index = 21~22, 流水號
        getSendSerialNumber()
        // The number was advanced just above, so the first frame carries 0x0000 and later frames
        // count up from there.
        for (byte in mListSendSerialNumber) {
            listHeader.add(byte)
        }

        // byte index = 23~, 訊息體
        listBody?.let { listHeader.addAll(it) }

        // check sum
        listHeader.add(getCheckSum(listHeader.toByteArray(), false))

        // 協議頭尾標記
        listHeader.add(frameDelimiter)

        // 轉譯
        val listEscapeHeader = ArrayList<Byte>()
        // Escaping works on a copy. Positions in the copy run ahead of listHeader by offset, the
        // number of bytes inserted so far.
        listEscapeHeader.addAll(listHeader)
        // inserted escape bytes shift the later positions in listEscapeHeader
        var offset = 0
        // Only bytes between the two delimiters are escaped, the reverse of prepareSerialData, and
        // the checksum byte is among them. Example: 7e 12 7d 7e 33 7e goes out as 7e 12 7d 01 7d
        // 02 33 7e.
        for (c in 1 until listHeader.size - 1) {
            if (c == 0 || c == listHeader.size - 1) continue

            if (listHeader[c].toPositiveInt() == 0x7d) {
                listEscapeHeader.add(c + offset + 1, 0x01.toByte())
                offset++
            } else if (listHeader[c].toPositiveInt() == 0x7e) {
                listEscapeHeader[c + offset] = 0x7d.toByte()
                listEscapeHeader.add(c + offset + 1, 0x02.toByte())
                offset++
            }
        }

        //step6. 發送資料
        mUsbSerialDevice?.write(listEscapeHeader.toByteArray())
    }

    /**
     * Advances the 16-bit counter stored big-endian in mListSendSerialNumber, wrapping 0xFFFF to
     * 0. Example: 00 FF becomes 01 00.
     */
    private fun getSendSerialNumber() {
        val lastNumber = mListSendSerialNumber[0].toPositiveInt() shl SHIFT_BITS or
                mListSendSerialNumber[1].toPositiveInt()
        val current = if (lastNumber == 0xFFFF) {
            0
        } else {
            lastNumber + 1
        }
        mListSendSerialNumber[0] = (current shr SHIFT_BITS).toByte()
        mListSendSerialNumber[1] = (current and 0xFF).toByte()
    }

    // 分段輸出過長的 log
    fun log(tag: String, msg: String) {
        // Example with MAX_LENGTH 2000 and 4500 characters: 0-2000 goes out under tag+"0",
        // 2000-4000 under tag+"1", and the last 500 under the bare tag. At most 100 full chunks
        // are written, and an empty message logs one empty line.
        val strLength = msg.length
        var end = MAX_LENGTH
        var start = 0
        var count = 0
        while (count < 100) {
            if (strLength <= end) {
                DebugHelper.debugLog(tag, msg.substring(start, strLength))
                break
            }
            DebugHelper.debugLog(tag + count, msg.substring(start, end))
            start = end
            end += MAX_LENGTH
            count++
        }
    }

    // 取得車機端參數
    fun requestVSCC_16_1_info(
        cmd: Int,
        startTime: Long,
        endTime: Long
    ): ByteArray? {
        // The device number is learned only from a received frame, so before then this returns
        // null and sends nothing.
        if (mListDeviceNumber.isEmpty()) {
            DebugHelper.debugLog(TAG, "CarDeviceNumber is Empty")
            return null
        }

        // The body is the parameter ID, cut to its low 8 bits by toByte. Only IDs below 32 are
        // followed by the BCD start and end times and two 0xFF bytes.
        val listBody = ArrayList<Byte>()
        listBody.clear()

        // byte index 1, 車機訊息屬性（即參數 ID）
        listBody.add(cmd.toByte())

        // byte index 2~13, 車機訊息參數 (即為旅程累計資訊和歷史資訊的開始及結束的 UTC 時間)
        if (cmd < 32) {
            // bye index = 2~7
            for (byte in decimalToBcd(startTime)) {
                // Each time takes as many bytes as its digits need. A 12-digit value fills the 6
                // bytes the comment expects; fewer digits give fewer bytes and move the bytes
                // after them.
                listBody.add(byte)
            }
            // bye index 8~13
            for (byte in decimalToBcd(endTime)) {
                listBody.add(byte)
            }
            //  預留
            listBody.add(0xFF.toByte())
            listBody.add(0xFF.toByte())
        }

        // Sent as 0x8700. The array returned is this unescaped body, not the frame.
        sendRequestOrResponsePacket(0x8700, listBody)

        return listBody.toByteArray()
    }

    /**
     * Packs decimal digits two per byte, most significant first. Example: 12345 has 5 digits, so 3
     * bytes. Filling from the lowest digit gives 45 23 01, reversed to 01 23 45. An odd digit
     * count leaves a zero high nibble in the first byte, and 0 gives an empty array.
     */
    fun decimalToBcd(num: Long): ByteArray {
        if (num < 0) {
            throw IllegalArgumentException(
                "The method decimalToBcd doesn't support negative numbers. Invalid argument: $num"
            )
        }

        // 取得 10 進位數字的長度
        var length = 0
        var tempNum = num
        while (tempNum != 0L) {
            length++
            tempNum /= 10
        }

        // 計算 BCD 的長度
        val bcdLength = if (length % 2 == 0) length / 2 else (length + 1) / 2
        val bcd = ByteArray(bcdLength)

        tempNum = num
        // 將位數轉換為 BCD 格式
        for (i in 0 until length) {
            val digit = (tempNum % 10).toByte()
            tempNum /= 10
            // Even digit positions fill a byte's low nibble, and the next odd position adds the
            // high nibble of the same byte.
            if (i % 2 == 0) {
                bcd[i / 2] = digit
            } else {
                bcd[i / 2] = (bcd[i / 2] + (digit.toPositiveInt() shl 4)).toByte()
            }
        }

        // 反轉 BCD 的位數
        for (i in 0 until bcd.size / 2) {
            // Swaps ends toward the middle, so the most significant digit pair ends up first.
            val temp = bcd[i]
            bcd[i] = bcd[bcd.lastIndex - i]
            bcd[bcd.lastIndex - i] = temp
        }

        return bcd
    }

    private fun parserVSCC_16_1_CarRecorderData(packetData: ByteArray) {

    }

    //region log file

    private var logFileName = "CarRecordLog_"
    private var mIsWriteLog = false

    /**
     * Each call picks a new file name from Utility.getLogCurTime(), even when turning logging off.
     * A start marker is written to that file only when enabling.
     */
    fun writeLog(isWrite: Boolean) {
        // create log file name
        logFileName = "CarRecordLog_" + Utility.getLogCurTime()

        if (isWrite) {
            Utility.writeToFile("===StartWriteLog===", logFileName)
        }

        mIsWriteLog = isWrite
    }
    //endregion

    private fun Byte.toPositiveInt() = toInt() and 0xFF

}
