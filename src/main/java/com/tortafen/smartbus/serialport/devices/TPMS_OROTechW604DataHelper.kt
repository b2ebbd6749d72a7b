/*
 * Splits a serial byte stream into 8-byte packets that start with 0x55, then decodes each packet
 * into pressure, temperature, alert text and wheel position. prepareSerialData keeps unfinished
 * bytes in mListRecvData across calls, so chunks must arrive in stream order. Each full packet
 * goes to parserData, which reads fixed offsets through getAlert and getPosition and builds a
 * TMPS_OROTech.
 */
package com.tortafen.smartbus.serialport.devices

import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.serialport.SerialPortViewModel

class TPMS_OROTechW604DataHelper {

    private val TAG = javaClass.simpleName

    // Data Length
    private val LEGAL_DATA_LENGTH = 8

    // read data list
    private val mListRecvData = arrayListOf<Byte>()

    // Start code of a packet
    private val SC = 0x55

    private var mSerialPortViewModel:SerialPortViewModel? = null
    private var mUsbSerialDevice:UsbSerialDevice? = null

    // Alert bit index -> alert description
    private val alertEventMap = hashMapOf(
        7 to "異常信號指示(底下任何警告模式成立)",
        6  to "胎壓過高警告(高於標準胎壓 x 125%)",
        5  to "胎壓過低警告(低於標準胎壓 x 75%)",
        4  to "胎壓急洩警告",
        3  to "溫度過高警告",
        2  to "收訊異常(超過十分鐘沒收到信號)",
        1  to "",
        0  to "")

    fun prepareSerialData(data:ByteArray) {
        data.forEach {
            mListRecvData.add(it)
            // A buffer whose first byte is not 0x55 is dropped at once, so a stray byte is
            // discarded before any packet starts.
            if (mListRecvData[0].toInt() == SC && mListRecvData.size <= LEGAL_DATA_LENGTH) {
                if (mListRecvData.size == LEGAL_DATA_LENGTH) {
                    parserData(mListRecvData.toByteArray())
                    mListRecvData.clear()
                }
            } else {
                mListRecvData.clear()
            }
        }
    }

    fun parserData(dataArray:ByteArray) {
        // Unsigned byte 18 gives "0.0" and 20 gives "11.0".
        val pressure    = ((dataArray[1].toPositiveInt() - 18) * 5.5).toString()
        // Byte 75 gives "25".
        val temperature = (dataArray[2].toPositiveInt() - 50).toString()
        val alert       = getAlert(dataArray[3])
        val position    = getPosition(dataArray[7])
        TMPS_OROTech(position, temperature, pressure, alert)
    }

    fun getAlert(b:Byte):String {
        var result = ""
        if (b.toPositiveInt() != 0) {
            // Bits are read from high to low, so 0xC0 yields the bit 7 text, then the bit 6 text,
            // each after a ";". Bits 1 and 0 add only ";".
            for (i in 7 downTo 0) {
                if (b.toPositiveInt() and (1 shl i) != 0) {
                    alertEventMap[i]?.let { event ->
                        result += ";$event"
                    }
                }
            }
        }
        return result
    }

    fun getPosition(b:Byte):String {
        return when(b.toPositiveInt()) {
            0 -> "左前"
            1 -> "右前"
            16 -> "左中外"
            17 -> "左中內"
            18 -> "右中內"
            19 -> "右中外"
            32 -> "左後外"
            33 -> "左後內"
            34 -> "右後內"
            35 -> "右後外"
            else -> ""
        }
    }

    /**
     * Masks the sign extension, so byte 0xFF gives 255, not -1.
     */
    private fun Byte.toPositiveInt() = toInt() and 0xFF
}
