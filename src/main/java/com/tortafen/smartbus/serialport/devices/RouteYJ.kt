/*
 * Sends fixed display texts to a second sign model over the USB serial device set through
 * setUsbSerialDevice. A route number is looked up in a map of 34 texts, filled when the object is
 * first used. The UTF-8 bytes of that text are framed between 0xBB 0x10 and 0x55, with a length
 * byte, a type byte and a 16-bit sum. clearDisPlay writes a fixed frame of the same shape that
 * carries no text.
 */
package com.tortafen.smartbus.serialport.devices

import com.felhr.usbserial.UsbSerialDevice
import com.felhr.utils.HexData
import com.tortafen.smartbus.common.DebugHelper

object RouteYJ {
    private val TAG = RouteYJ::class.java.simpleName

    /**
     * Holds keys 1 to 34. init fills it on first access to the object, so it is set before any
     * lookup.
     */
    private lateinit var mRouteNoMappingString: Map<Int, String>

    private var mUsbSerialDevice: UsbSerialDevice? = null

    init {
        initMapString()
    }

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice?) {
        mUsbSerialDevice = usbSerialDevice
    }

    fun sendRouteLineCmdToDevice(routeNum: Int) {
        mUsbSerialDevice?.apply {
            val mappingStr = getMappingDisPlayStringMapping(routeNum)
            // An unknown number writes nothing and logs nothing. This return leaves
            // sendRouteLineCmdToDevice itself, not only apply, so the null-device log is skipped
            // too.
            if (mappingStr.isNullOrEmpty()) return
            // Uses the default UTF-8, so each Chinese or full-width character takes three bytes.
            val mappingByte = mappingStr.toByteArray()

            val cmd = mutableListOf<Byte>().apply {
                add(0xBB.toByte())
                add(0x10.toByte())

                // The text length plus 6, wrapped to one byte by toByte.
                add((mappingByte.size + 6).toByte())
                add(
                    if (routeNum <= 12) {
                        0x2.toByte()
                    } else {
                        0x3.toByte()
                    }
                )
                add(mappingByte.size.toByte())

                mappingByte.forEach {
                    add(it)
                }
            }

            // Check sum從下標1開始加總
            var checkSum = 0
            // Sums the unsigned bytes from index 1, leaving out 0xBB. A sum of 0x1A3 is sent low
            // byte first, as A3 01.
            for (i in 1 until cmd.size) {
                checkSum += cmd[i].toPositiveInt()
            }

            cmd.add((checkSum and 0xFF).toByte())
            cmd.add((checkSum shr 8 and 0xFF).toByte())
            cmd.add(0x55.toByte())

            write(cmd.toByteArray())
        } ?: DebugHelper.debugLog(TAG, "Route YJ device is Null")
    }

    fun clearDisPlay() {
        mUsbSerialDevice?.apply {
            val cmd = mutableListOf<Byte>().apply {
                add(0xBB.toByte())
                add(0x10.toByte())
                add(0x5.toByte())
                add(0x4.toByte())
                // 0x19 0x00 is the sum 0x10 + 0x05 + 0x04, sent low byte first as in route frames.
                add(0x19.toByte())
                add(0x00.toByte())
                add(0x55.toByte())
            }
            DebugHelper.debugLog(TAG, "CMD: ${HexData.hexToString(cmd.toByteArray())}")

            write(cmd.toByteArray())
        } ?: DebugHelper.debugLog(TAG, "Route YJ device is Null")
    }

    fun getMappingDisPlayStringMapping(routeNo: Int) = mRouteNoMappingString[routeNo]

    private fun initMapString() {
        mRouteNoMappingString = mapOf<Int, String>(
            1 to "18Ａ 自駕運行",
            2 to "18Ａ 自駕運行",
            3 to "18Ｂ 自駕運行",
            4 to "18Ｂ 自駕運行",
            5 to "環廠 自駕運行",
            6 to "環廠 自駕運行",
            7 to "18-01自駕運行",
            8 to "18-02自駕運行",
            9 to "18-03自駕運行",
            10 to "18-04自駕運行",
            11 to "acme 自駕車",
            12 to "示範企業自駕車",
            13 to "自駕車行駛中",
            14 to "煞車請注意",
            15 to "<<車輛左轉",
            16 to "車輛左轉>>",
            17 to "車輛右轉>>",
            18 to "<<車輛右轉",
            19 to "車道變換>>",
            20 to "<<車道變換",
            21 to "即將停靠>>",
            22 to "<<即將停靠",
            23 to "車輛迴轉中",
            24 to "車輛閃避中",
            25 to "車輛左轉",
            26 to "車輛右轉",
            27 to "車道變換",
            28 to "即將停靠",
            29 to "自駕運行中",
            30 to "請保持安全距離",
            31 to "乘客上下車中",
            32 to "停等紅燈中",
            33 to "禮讓行人中",
            34 to "自駕車測試中"
        )
    }

    private fun Byte.toPositiveInt() = toInt() and 0xFF
}
