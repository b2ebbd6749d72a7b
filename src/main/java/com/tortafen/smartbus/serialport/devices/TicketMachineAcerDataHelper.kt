/*
 * Runs a framed serial protocol with a ticket machine over a USB serial device, covering shift
 * start, shift end, shift-status queries and start-shift confirmation. prepareSerialData buffers
 * incoming bytes until a frame ends, strips DLE escapes and checks the XOR checksum. It then
 * passes the unescaped frame to parserData and parserPayload, which decode route, driver and time
 * fields and answer some messages with acknowledgements. sendRequestOrResponse builds outgoing
 * frames using the sequence number and header byte 5 from the last frame received, so state set
 * while parsing shapes every later send. Writes are skipped until setUsbSerialDevice has been
 * called.
 */
package com.tortafen.smartbus.serialport.devices

import com.felhr.usbserial.UsbSerialDevice
import com.felhr.utils.HexData.hexToString
import com.google.gson.Gson
import com.tortafen.smartbus.common.DebugHelper.debugLog
import com.tortafen.smartbus.data.AcerTicketRouteInfo
import com.tortafen.smartbus.serialport.SerialPortViewModel
import java.text.SimpleDateFormat
import kotlin.experimental.xor

object TicketMachineAcerDataHelper {
    private val TAG = this::class.java.simpleName

    /**
     * Sequence number of the last frame received or sent; each send first advances it, so a reply
     * carries the received number plus one.
     */
    private var mLastSequenceNo = 0
    /**
     * Header byte 5 of the last valid received frame, echoed at byte 5 of every frame sent.
     */
    private var recvIDStorage = 0

    /**
     * Frame layout: SC, command, sequence low/high, 0, ID byte, 0, payload length low/high (9
     * header bytes), then the payload, then checksum and EC (2 tail bytes); these vars are used as
     * constants.
     */
    private var HEADER_LEN = 9
    private var TAIL_LEN = 2
    private var CMD_START_SHIFT_INFO = 0xC1
    private var CMD_START_SHIFT_INFO_ACK = 0xC2
    private var CMD_END_SHIFT_INFO = 0xC3
    private var CMD_END_SHIFT_INFO_ACK = 0xC4
    var CMD_BV_SHIFT_STATUS_REQUEST = 0xC5
        private set
    private var CMD_BV_SHIFT_STATUS_RESULT = 0xC6
    var CMD_CONFIRM_START_SHIFT_INFO = 0xD2
        private set
    private var CMD_CONFIRM_START_SHIFT_INFO_ACK = 0xD3
    /**
     * Framing bytes; inside a payload any of these three is sent as DLE followed by the byte
     * itself.
     */
    private var SC = 0x02
    private var EC = 0x03
    private var DLE = 0x10

    /**
     * Bytes of the frame being received, kept across calls until a frame completes or is dropped.
     */
    private val mListRecvData = ArrayList<Byte>()

    private var mSerialPortViewModel: SerialPortViewModel? = null
    private var mUsbSerialDevice: UsbSerialDevice? = null

    /**
     * Keyed by bit position in the CONFIRM_START_SHIFT_INFO_ACK error bitmap: route ID mismatch,
     * route direction mismatch, route type mismatch, shift not started.
     */
    private val mMapErrString = hashMapOf(
        0 to "路線代號不一致",
        1 to "路線方向不一致",
        2 to "路線種類不一致",
        3 to "未開班 "
    )

    fun setSerialPortViewModel(vm:SerialPortViewModel){
        mSerialPortViewModel = vm
    }

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice){
        mUsbSerialDevice = usbSerialDevice
    }

    /**
     * A frame may arrive split over several calls; bytes accumulate until an EC ends a buffer
     * longer than header plus tail and as long as its length field gives.
     */
    fun prepareSerialData(data:ByteArray){
        data.forEach {
            mListRecvData.add(it)
            // Only an EC can end a frame, and an EC within the first 11 bytes is taken as ordinary
            // data.
            if(it.toPositiveInt() == EC && mListRecvData.size > HEADER_LEN + TAIL_LEN){
                var checkSum:Byte

                //an EC before the length field's payload (escapes counted) and the tail are in is
                //escaped data or the checksum, keep receiving; the checksum itself is not escaped
                if(mListRecvData[0].toPositiveInt() == SC && mListRecvData.size < HEADER_LEN + TAIL_LEN +
                    (mListRecvData[7].toPositiveInt() or (mListRecvData[8].toPositiveInt() shl 8))) return@forEach

                //recv data format is wrong check
                if(mListRecvData[0].toPositiveInt() != SC){
                    // A buffer not starting with SC is discarded whole at the first EC past 11
                    // bytes; its start is not checked before then.
                    mListRecvData.clear()
                    return@forEach
                }else{
                    debugLog(TAG,"RecvData:${hexToString(mListRecvData.toByteArray())}")
                }

                // Rebuilds the frame without escape bytes, because the checksum is computed over
                // the unescaped form.
                val recvCheckSum = ArrayList<Byte>()
                for(i in 0 until HEADER_LEN){
                    recvCheckSum.add(mListRecvData[i])
                }
                var data_len = 0
                // Set after a dropped escape DLE so that an escaped DLE is kept as data instead of
                // being read as another escape.
                var escaped = false
                // Walks only the payload region between header and checksum. Example: wire payload
                // 10 03 41 drops the DLE and yields 03 41 with data_len 2.
                for (i in HEADER_LEN..mListRecvData.lastIndex - TAIL_LEN){

                    if(!escaped && mListRecvData[i].toPositiveInt() == DLE) {
                        //a DLE before SC/EC/DLE is an escape byte and is dropped; the byte after it is kept
                        if((mListRecvData[i+1].toPositiveInt() != SC)
                            && (mListRecvData[i+1].toPositiveInt() != EC)
                            && (mListRecvData[i+1].toPositiveInt() != DLE)){
                            data_len++
                            recvCheckSum.add(mListRecvData[i])
                        } else escaped = true
                    }else{
                        escaped = false
                        data_len++
                        recvCheckSum.add(mListRecvData[i])
                    }
                }
                recvCheckSum.add(mListRecvData[mListRecvData.lastIndex - 1])
                recvCheckSum.add(mListRecvData[mListRecvData.lastIndex])

                // The wire length field counts escape bytes; it is replaced with the unescaped
                // length because that is what the sender's checksum covered.
                recvCheckSum[7] = data_len.and(0xFF).toByte()
                recvCheckSum[8] = (data_len shr 8).toByte()

                checkSum = getCheckSum(recvCheckSum.toByteArray(),true)

                // A bad checksum drops the frame without any reply.
                if (checkSum != mListRecvData[mListRecvData.lastIndex - 1]){
                    debugLog(TAG,"checkSum verify Error ck:${hexToString(checkSum)} != recvCk:${hexToString(mListRecvData[mListRecvData.lastIndex - 1])}")
                }else{
                    mUsbSerialDevice?.setAssignedDeviceCorrect(true)
                    parserData(recvCheckSum.toByteArray())
                }
                // Cleared after every checked frame, valid or not, so the next SC starts a fresh
                // buffer.
                mListRecvData.clear()
            }
        }
    }

    private fun parserData(dataArray: ByteArray){
        val recvMessageID = dataArray[1].toPositiveInt()
        // Storing the received sequence number makes the next send use it plus one.
        mLastSequenceNo = dataArray[2].toPositiveInt().or(dataArray[3].toPositiveInt() shl 8)
        recvIDStorage = dataArray[5].toPositiveInt()
        // The payload is everything between the 9-byte header and the checksum/EC pair.
        parserPayload(dataArray.copyOfRange(HEADER_LEN,dataArray.lastIndex - 1),recvMessageID)
    }
    private fun parserPayload(dataArray: ByteArray,recvMessageID:Int){
        val info = AcerTicketRouteInfo()
        var shiftStatus = "已開班"
        // Both messages share a 21-byte payload: status, 8-byte route ID, direction, branch,
        // 4-byte little-endian start time in epoch seconds, 6-byte driver ID.
        if(recvMessageID == CMD_START_SHIFT_INFO || recvMessageID == CMD_BV_SHIFT_STATUS_RESULT){
            if(dataArray.size != 21) {
                debugLog(TAG," START_SHIFT_INFO data len error: ${hexToString(dataArray)}")
                return
            }

            // A zero status byte means no shift is open; the rest of the payload is then ignored
            // and no acknowledgement is sent.
            if(dataArray[0].toPositiveInt() == 0) shiftStatus = "未開班"
            if(shiftStatus == "未開班"){
                info.shiftStatus = shiftStatus
                debugLog(TAG,"shiftStatus = ${info.shiftStatus}")
                debugLog(TAG,"json = ${Gson().toJson(info)}")
                return
            }
            var routeIDLen = 0
            val routeIDField = dataArray.copyOfRange(1,9)
            // routeIDLen ends as the index of the last byte before the first zero. Example: 41 42
            // 43 00 gives 2, then 3 after the increment, so payload bytes 1 to 3 are read.
            for (index in routeIDField.indices) {
                //路線id field遇到0的話，把後面切掉
                if(routeIDField[index] == 0.toByte()) break
                routeIDLen = index
            }
            val route_id = String(dataArray.copyOfRange(1,++routeIDLen + 1),Charsets.UTF_8)

            var direct = when(dataArray[9].toPositiveInt()){
                0 -> "其他"
                1 -> "去程"
                2 -> "回程"
                else -> {"未知"}
            }

            // 0x30 is the character '0'; any other byte is appended as its character after the
            // branch label.
            val branch = if (dataArray[10].toPositiveInt() == 0x30) "主線" else "支線:" + dataArray[10].toChar()

            val sec = (dataArray[11].toPositiveInt() or (dataArray[12].toPositiveInt() shl 8) or (dataArray[13].toPositiveInt() shl 16) or (dataArray[14].toPositiveInt() shl 24)).toLong()
            // Seconds are multiplied into milliseconds and formatted in the default time zone.
            val startShiftTime = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(sec*1000)
            val driverID = String(dataArray.copyOfRange(15,21),Charsets.UTF_8)

            info.shiftStatus = shiftStatus
            info.routeID = route_id
            info.routeDirect = direct
            info.routeBranch = branch
            info.startShiftTime = startShiftTime
            info.driverID = driverID

            // Only a pushed start-shift message is acknowledged; a status result answers our own
            // request and gets no ACK.
            if (recvMessageID == CMD_START_SHIFT_INFO) {
                sendRequestOrResponse(CMD_START_SHIFT_INFO_ACK,null,null,null)
            }

            debugLog(TAG,"Route Info: shiftStatus = ${info.shiftStatus} \nrouteID = ${info.routeID} \nrouteDirect = ${info.routeDirect} \nrouteBranch = ${info.routeBranch} \nstartShiftTime = ${info.startShiftTime} \ndriverID = ${info.driverID}")

        }else if(recvMessageID == CMD_END_SHIFT_INFO) {
            // Payload is a status byte then a 4-byte little-endian end time in epoch seconds; the
            // ACK is sent whatever the status.
            if(dataArray.size != 5) {
                debugLog(TAG," END_SHIFT data len error: ${hexToString(dataArray)}")
                return
            }
            if(dataArray[0].toPositiveInt() == 0) shiftStatus = "未開班"

            val endEpochSec = (dataArray[1].toPositiveInt() or (dataArray[2].toPositiveInt() shl 8) or (dataArray[3].toPositiveInt() shl 16) or (dataArray[4].toPositiveInt() shl 24)).toLong()
            val endShiftTime = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(endEpochSec*1000)

            info.shiftStatus = shiftStatus
            info.endShiftTime = endShiftTime

            debugLog(TAG,"Route Info: shiftStatus = ${info.shiftStatus} \nendShiftTime = ${info.endShiftTime}")
            sendRequestOrResponse(CMD_END_SHIFT_INFO_ACK,null,null,null)

        }else if(recvMessageID == CMD_CONFIRM_START_SHIFT_INFO_ACK) { //錯誤時的回應，就一個byte只是bitmap
            // Each set bit from 0 to 3 adds one message from mMapErrString. Example: 0x05 adds the
            // route ID and route type messages; higher bits are ignored.
            val errcode =  dataArray[0].toPositiveInt()
            var errStr = ""
            for(i in 0..3){
                if(((errcode shr i) and 0x01) == 1){
                    errStr = "$errStr\n${mMapErrString[i]}"
                }
            }
            debugLog(TAG,"CONFIRM_START_SHIFT_INFO_ACK errcode = $errcode \n $errStr")
        }
        else{
            debugLog(TAG,"UnKnown Message Type: $recvMessageID")
        }
    }

    /**
     * routeID, routeDirect and routeBranch are read only for CMD_CONFIRM_START_SHIFT_INFO; other
     * commands pass nulls.
     */
    fun sendRequestOrResponse(cmdID:Int,routeID: String?,routeDirect:Int?,routeBranch: Char?){
        val dataList = ArrayList<Byte>()
        dataList.clear()
        dataList.add(SC.toByte())
        dataList.add(cmdID.toByte())

        // Advances mLastSequenceNo, wrapping 0xFFFF back to 0.
        getSendSerialNumber()
        dataList.add((mLastSequenceNo).and(0xFF).toByte())
        dataList.add((mLastSequenceNo shr 8).toByte())

        dataList.add(0x00)
        dataList.add(recvIDStorage.toByte())
        dataList.add(0x00)

        val payload:ArrayList<Byte> = genPayloadDataList(cmdID,routeID,routeDirect,routeBranch)
        // First holds the unescaped payload size so the checksum covers it; it is overwritten with
        // the escaped size below.
        dataList.add((payload.size).and(0xFF).toByte())
        dataList.add((payload.size shr 8).toByte())
        if(payload.isNotEmpty()){
            payload.forEach {
                dataList.add(it)
            }
        }
        // XOR of header and unescaped payload, taken before escaping; the checksum and EC are
        // never escaped.
        dataList.add(getCheckSum(dataList.toByteArray(),false))
        dataList.add(EC.toByte())
        var data_len = 0
        val sendDataList = ArrayList<Byte>()
        for(i in 0 until HEADER_LEN){
            sendDataList.add(dataList[i])
        }
        // Example: a payload byte 10 goes out as 10 10, and the length field becomes 2.
        for(i in HEADER_LEN..dataList.lastIndex - TAIL_LEN){
            if(dataList[i].toPositiveInt() == SC || dataList[i].toPositiveInt() == EC || dataList[i].toPositiveInt() == DLE){
                data_len++
                sendDataList.add(DLE.toByte())
            }
            data_len++
            sendDataList.add(dataList[i])
        }
        sendDataList.add(dataList[dataList.lastIndex - 1])                            //CK
        sendDataList.add(dataList[dataList.lastIndex])                                //EC

        sendDataList[7] = (data_len).and(0xFF).toByte()
        sendDataList[8] = (data_len shr 8).toByte()

        debugLog(TAG,"Send DATA: ${hexToString(sendDataList.toByteArray())}")
        // Nothing is sent while no device has been set.
        mUsbSerialDevice?.write(sendDataList.toByteArray())
    }

    /**
     * For a received frame the last two bytes (checksum and EC) are skipped; an outgoing list has
     * neither yet, so every byte counts.
     */
    private fun getCheckSum(data:ByteArray,isRecvData:Boolean):Byte{
        var checkSum:Byte = 0

        val CKlen = if(isRecvData) data.lastIndex - TAIL_LEN else data.lastIndex
        for (i in 0..CKlen){
            checkSum = (checkSum xor data[i])
        }
        return checkSum
    }

    private fun getSendSerialNumber(){
        if(mLastSequenceNo == 0xFFFF)
            mLastSequenceNo = 0
        else
            mLastSequenceNo ++
    }

    private fun genPayloadDataList(cmdID:Int,routeID: String?,routeDirect:Int?,routeBranch: Char?):ArrayList<Byte>{
        val dataList = ArrayList<Byte>()
        when(cmdID){
            CMD_START_SHIFT_INFO_ACK ->{
                //TicketMachine needed 1 byte
                dataList.add(0x00)
            }
            CMD_END_SHIFT_INFO_ACK ->{
                //TicketMachine needed 1 byte
                dataList.add(0x00)
            }
            CMD_BV_SHIFT_STATUS_REQUEST ->{ }
            // Route ID bytes are zero-padded to 8, then direction and branch character code,
            // giving 10 bytes; a longer ID is not cut. If any argument is missing, the payload
            // stays empty and the frame still goes out with length 0.
            CMD_CONFIRM_START_SHIFT_INFO ->{
                if(!routeID.isNullOrEmpty() && routeDirect != null && routeBranch != null){
                    //TicketMachine needed 10 byte
                    routeID.toByteArray(Charsets.UTF_8).forEach {
                        dataList.add(it)
                    }
                    while (dataList.size < 8){
                        dataList.add(0x00)
                    }
                    //route-direction 1 byte
                    dataList.add(routeDirect.toByte())
                    //route_type 1 byte
                    dataList.add(routeBranch.code.toByte())
                }else{
                    debugLog(TAG,"CONFIRM_START_SHIFT_INFO params error")
                }
            }
            else ->{ }
        }
        return dataList
    }

    /**
     * Reads a byte as unsigned, so 0xC1, stored as -63, gives 193.
     */
    private fun Byte.toPositiveInt() = toInt() and 0xFF
}
