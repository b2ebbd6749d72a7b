/*
 * Reassembles comma-separated text lines from a USB serial stream, checks each line by XOR
 * checksum and field count, and keeps the latest longitude and latitude. prepareSerialData buffers
 * bytes up to each \r\n and passes only 91-byte lines to parserData. parserData then marks the
 * assigned device correct and updates lastLng and lastLat. gps2d separately turns two positions
 * into a compass bearing.
 */
package com.tortafen.smartbus.serialport.devices

import com.felhr.usbserial.UsbSerialDevice
import com.felhr.utils.HexData
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.serialport.SerialPortViewModel
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.regex.Pattern
import kotlin.math.cos
import kotlin.math.sin

class CarRecorderJassLinDataHelper {

    private val TAG= this::class.java.simpleName
    private val SC :Byte= 0x2A
    private val mDataArray = arrayListOf<Byte>()
    private var mUsbSerialDevice : UsbSerialDevice?=null
    /**
     * A line is 91 bytes including \r\n. copyOfRange's end index is exclusive, so the checksum
     * covers indices 0 to 86, leaving four bytes that end in \r\n.
     */
    private val LEGAL_DATA_LENGTH= 91
    private val CHECKSUM_DATA_LENGTH= 86
    private val mPattern = Pattern.compile("\t|\r|\n|\\s*")
    private var lastLng: Long = 0L
    private var lastLat: Long = 0L

    private var mSerialPortViewModel : SerialPortViewModel?=null


    fun setSerialPortViewModel(vm : SerialPortViewModel)
    {
        mSerialPortViewModel= vm
    }

    fun setUsbSerialDevice(usbSerialDevice : UsbSerialDevice?)
    {
        mUsbSerialDevice= usbSerialDevice
    }

    fun prepareSerialData(dataBytes: ByteArray){
        // This is checked once per call, so the buffer can pass 91 within a call; the next call
        // discards it.
        if(mDataArray.size > LEGAL_DATA_LENGTH)
        {
            mDataArray.clear()
            DebugHelper.debugLog(TAG,"not legal data len, reset dataArray")
        }
        dataBytes.forEach { b->
            if(b.toPositiveInt()== 0x0A/*\n*/)
            {
                // a line ends only on \r\n; a lone \n is dropped
                if(mDataArray.lastOrNull()?.toPositiveInt()== 0x0D/* \r*/)
                {
                    mDataArray.add(b)
                    // A line of any other length is dropped by the clear below without parsing.
                    if(mDataArray.size==LEGAL_DATA_LENGTH){
                        parserData(mDataArray.toByteArray())
                    }
                    mDataArray.clear()
                }
            }
            else
            {
                mDataArray.add(b)
            }

        }

    }
    private fun parserData(dataArray: ByteArray) {
        val targetCRC = dataArray.copyOfRange(0,CHECKSUM_DATA_LENGTH+1)
        val crc = getCrcCheckSum(targetCRC)
        val dataStr = String(dataArray)
        var formatStr = mPattern.matcher(dataStr).replaceAll("")
        // Shadows the parameter; from here dataArray holds the comma fields.
        val dataArray = formatStr.split(",")

        // Requires exactly 10 fields and a last field equal to HexData's hex text of the XOR
        // checksum.
        if(dataArray.last() == HexData.hexToString(crc) && dataArray.size==10)
        {
            mUsbSerialDevice?.isAssignedDeviceCorrect = true

                // Drops two leading characters from field 3 and one from field 4; a non-numeric
                // remainder throws uncaught.
                val longitude = dataArray[3].substring(2).toLong()
                val latitude = dataArray[4].substring(1).toLong()
                // Converts tenths to units with one decimal: "523" gives 52.3.
                val speed = BigDecimal(dataArray[6]).divide(BigDecimal("10")).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toDouble()
                val height = BigDecimal(dataArray[8]).divide(BigDecimal("10")).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toDouble()
                val dateFormat = SimpleDateFormat("yyyyMMddHHmmss")
                val gpsTime = dateFormat.parse(dataArray[2])

                lastLat = latitude
                lastLng = longitude
        }else{
            DebugHelper.debugLog(TAG, "CRC ERROR or data size != 10 ${dataArray.size}")
        }
    }

    fun getCrcCheckSum(bArray: ByteArray): Byte {
        // XOR of every byte; an empty array gives 0.
        var checkCrc: Byte = 0
        for (b in bArray) {
            checkCrc = (b.toInt() xor checkCrc.toInt()).toByte()
        }

        return checkCrc
    }


    /**
     * Initial bearing from the old to the new point, with inputs in millionths of a degree,
     * truncated to whole degrees. Example: both latitudes 0 and lng_new above lng_old gives
     * atan2(positive, 0), so 90.
     */
    fun gps2d(lat_old: Long, lng_old: Long, lat_new: Long, lng_new: Long): Int {

        val lat_a = lat_old / 1000000.0 * Math.PI / 180
        val lng_a = lng_old / 1000000.0 * Math.PI / 180
        val lat_b = lat_new / 1000000.0 * Math.PI / 180
        val lng_b = lng_new / 1000000.0 * Math.PI / 180

        var degree = Math.atan2(
            sin(lng_b - lng_a) * cos(lat_b),
            cos(lat_a) * sin(lat_b) - sin(lat_a) * cos(lat_b) * cos(lng_b - lng_a)
        )

        degree = degree * 180.0 / Math.PI
        // atan2 gives -180 to 180; adding 360 to negatives turns -90 into 270.
        degree = if (degree < 0) {
            degree + 360
        } else {
            degree
        }
        DebugHelper.debugLog(TAG, "get Degree : ${degree.toInt()}")
        return degree.toInt()

    }

    private fun Byte.toPositiveInt() = toInt() and 0xFF

}
