/*
 * Builds byte commands for a route sign and writes them to the USB serial device set through
 * setUsbSerialDevice, sending nothing while that device is null. The line command is plain ASCII.
 * The station command is built step by step in one shared list: a start byte, then the address,
 * animation, effect flags and Big5 text, then a stop byte and an XOR checksum. The private setters
 * only append, so the order in which sendRouteStationCmdToDevice calls them is the byte order on
 * the wire. The list is cleared at the start of each send.
 */
package com.tortafen.smartbus.serialport.devices

import com.felhr.usbserial.UsbSerialDevice
import com.felhr.utils.HexData
import com.tortafen.smartbus.common.DebugHelper
import java.nio.charset.Charset

object RouteLiHow {
    private val TAG = RouteLiHow::class.java.simpleName

    private const val STATION_START_BYTE: Byte = 0x01
    private const val STATION_STOP_BYTE: Byte = 0x02

    private var mUsbSerialDevice: UsbSerialDevice? = null

    /**
     * Reused for every station frame without locking, so station sends must not run at the same
     * time on different threads.
     */
    private val mStationCmdList = mutableListOf<Byte>()

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice?) {
        mUsbSerialDevice = usbSerialDevice
    }

    /**
     * Writes the decimal digits of line between '$+' and '*'. For example, 25 becomes the bytes 24
     * 2B 32 35 2A, and a negative line keeps its '-' sign.
     */
    fun sendRouteLineCmdToDevice(line: Int) {
        mUsbSerialDevice?.apply {
            val lineCmd = mutableListOf<Byte>().apply {
                add('$'.toByte())
                add('+'.toByte())

                val lineStr = line.toString()
                lineStr.indices.forEach {
                    add(lineStr[it].toByte())
                }

                add('*'.toByte())
            }
            write(lineCmd.toByteArray())
            DebugHelper.debugLog(TAG, "LineCMD: ${HexData.hexToString(lineCmd.toByteArray())}")
        } ?: DebugHelper.debugLog(TAG, "Route LiHow device is Null")
    }

    fun sendRouteStationCmdToDevice(
        addressA: Int,
        anim: Char,
        isForeverStop: Boolean, //閃爍效果
        second: Int,
        isFlashing: Boolean, //閃爍效果
        text: String
    ) {
        if (mUsbSerialDevice == null) {
            DebugHelper.debugLog(TAG, "Route LiHow device is Null")
            return
        }

        mStationCmdList.clear()

        with(mStationCmdList) {
            add(STATION_START_BYTE)
        }

        setAddress(addressA)
        setAnimCmd(anim)
        setEffectCmd(isForeverStop, second, isFlashing)
        setDisplayText(text)

        mStationCmdList.apply {
            add(STATION_STOP_BYTE)
        }

        setCheckSum()

        mUsbSerialDevice?.write(mStationCmdList.toByteArray())
        DebugHelper.debugLog(TAG, "StationCMD: ${HexData.hexToString(mStationCmdList.toByteArray())}")
    }

    private fun setAddress(addA: Int) {
        with(mStationCmdList) {
            add('0'.toByte())
            // Values up to 9 add one ASCII digit, so 3 gives "03". Larger values leave only the
            // leading '0'.
            if (addA <= 9) add(('0' + addA).toByte())
        }
    }

    private fun setAnimCmd(animType: Char) {
        // A letter outside A to D adds no byte, which makes the frame one byte shorter.
        if (animType < 'A' || animType > 'D') return
        mStationCmdList.add(animType.toByte())
    }

    private fun setEffectCmd(isForeverStop: Boolean, second: Int, isFlashing: Boolean) {
        setStopOrFlashingCmd(isForeverStop)
        setDisplaySecond(second)
        setStopOrFlashingCmd(isFlashing)

        mStationCmdList.apply {
            add('0'.toByte())
        }
    }

    private fun setDisplaySecond(sec: Int) {
        // 0 to 9 map to '0' to '9', and 10 upward map to letters, so 12 becomes 'C'.
        val secCmd = (if (sec <= 9) (sec + '0'.toInt()) else ('A' + (sec - 10)).code).toByte()
        mStationCmdList.add(secCmd)
    }

    private fun setStopOrFlashingCmd(mCmd: Boolean) {
        if (!mCmd) {
            mStationCmdList.add('0'.toByte())
        } else {
            mStationCmdList.add('1'.toByte())
        }
    }

    private fun setDisplayText(text: String) {
        val charset: Charset = Charset.forName("Big5")
        text.toByteArray(charset).onEach {
            mStationCmdList.add(it)
        }
    }

    /**
     * XORs every unsigned byte from the start byte through the stop byte, so it must run after the
     * stop byte is added. The bytes 0x01 then 0x30 alone would give 0x31.
     */
    private fun setCheckSum() {
        var check: Byte = 0
        mStationCmdList.forEach {
            check = (check.toPositiveInt() xor it.toPositiveInt()).toByte()
        }

        mStationCmdList.add(check)
    }

    private fun Byte.toPositiveInt() = toInt() and 0xFF
}
