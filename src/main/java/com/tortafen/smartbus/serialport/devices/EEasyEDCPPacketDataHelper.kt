/*
 * Reassembles serial byte chunks into fixed-length frames and decodes each frame into an
 * eEasyDataBean. prepareSerialData buffers bytes across calls and treats a 0x0D that arrives when
 * the buffer holds exactly 214 bytes ending in 0x0A as a frame end; it then checks for two leading
 * 0xFF bytes and passes a copy to parserData. parserData reads fixed offsets (multi-byte numbers
 * low byte first, text fields in reverse byte order), stores the bean as the latest value, posts
 * the speed and calls the listener. All state lives in this singleton, so the view model and
 * device setters must run before data arrives or those notifications are skipped.
 */
package com.tortafen.smartbus.serialport.devices

import com.felhr.usbserial.UsbSerialDevice
import com.felhr.utils.HexData
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.serialport.SerialPortViewModel
import java.math.BigDecimal
import java.text.SimpleDateFormat

object EEasyEDCPPacketDataHelper {

    private val TAG = EEasyEDCPPacketDataHelper::class.java.simpleName

    private var mUsbSerialDevice: UsbSerialDevice? = null
    private var mSerialPortViewModel: SerialPortViewModel? = null
    /**
     * Holds the partial frame between calls to prepareSerialData.
     */
    private val mDataArray = ArrayList<Byte>()
    /**
     * Scratch list reused by parserData to collect each reversed text field.
     */
    private val mParserDataArrayList = ArrayList<Byte>()

    /**
     * Counts the two 0xFF start bytes and the trailing 0x0A; the closing 0x0D is never buffered.
     */
    private const val LEGAL_DATA_LENGTH = 214
    private const val SC: Byte = 0xFF.toByte()
    private const val EC_0D: Byte = 0x0D.toByte()
    private const val EC_0A: Byte = 0x0A.toByte()

    @Volatile
    var mEEasyDataBean: eEasyDataBean? = null

    var onReceiverListener: ((eEasyDataBean) -> Unit)? = null

    fun setSerialPortViewModel(vm: SerialPortViewModel) {
        this.mSerialPortViewModel = vm
    }

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice) {
        this.mUsbSerialDevice = usbSerialDevice
    }

    fun setOnReceiveListener(onReceiverListener: (bean: eEasyDataBean) -> Unit) {
        this.onReceiverListener = onReceiverListener
    }

    fun getEEasyDataBean() = this.mEEasyDataBean

    fun getCanSpeed() = this.mEEasyDataBean?.SPEED

    fun prepareSerialData(data: ByteArray) {

        // Checked once per chunk before the loop, so the buffer can exceed the limit within a
        // chunk and is only reset when the next chunk arrives.
        if (mDataArray.size > LEGAL_DATA_LENGTH) {
            mDataArray.clear()
            DebugHelper.debugLog(TAG, "not legal data len, reset dataArray")
        }

        for (bt in data) {
            if (bt == EC_0D) {
                // A 0x0D with nothing buffered yet is dropped
                val last = mDataArray.lastOrNull()
                if (last != null) {
                    // For example, 213 bytes followed by 0x0A make 214, and the next 0x0D ends the
                    // frame; a 0x0A at any other length lets the 0x0D be stored as data.
                    if (last == EC_0A && mDataArray.size == LEGAL_DATA_LENGTH) {
                        if (mDataArray[0] == SC && mDataArray[1] == SC) {
                            mSerialPortViewModel?.mIsEEasyGetData?.postValue(true)
                            mUsbSerialDevice?.setAssignedDeviceCorrect(true)
                            // toByteArray copies the bytes, so clearing the buffer afterwards does
                            // not affect the parse.
                            parserData(mDataArray.toByteArray())
                            mDataArray.clear()
                            continue
                        }
                        // A full-length frame without the 0xFF 0xFF header is discarded whole.
                        mDataArray.clear()
                    } else {
                        // Not a frame end, 0x0D is part of the payload
                        mDataArray.add(bt)
                    }
                }
            } else {
                mDataArray.add(bt)
            }
        }
    }

    private fun parserData(dataArray: ByteArray) {
        // Provider
        mParserDataArrayList.clear()
        // Reads 15 bytes from index 42 down to 28, so the text appears in reverse wire order;
        // String uses the platform default charset.
        for (i in 42 downTo 28) {
            mParserDataArrayList.add(dataArray[i])
        }

        val provider = String(mParserDataArrayList.toByteArray())

        // CarNumber
        mParserDataArrayList.clear()
        for (i in 51 downTo 44) {
            mParserDataArrayList.add(dataArray[i])
        }

        val carNumber = String(mParserDataArrayList.toByteArray())

        // Route
        mParserDataArrayList.clear()
        for (i in 89 downTo 84) {
            mParserDataArrayList.add(dataArray[i])
        }

        val route = String(mParserDataArrayList.toByteArray())

        // Feeder Route
        mParserDataArrayList.clear()

        for (i in 95 downTo 90) {
            mParserDataArrayList.add(dataArray[i])
        }

        val feederRoute = String(mParserDataArrayList.toByteArray())

        val eEasyDataBean = eEasyDataBean()

        eEasyDataBean.apply {
            PROVIDER = provider
            CAR_NUMBER = carNumber
            ROUTE = route
            ROUTE_FEEDER = feederRoute
            CHARGE_STATE = dataArray[43].toPositiveInt()
            CAR_STATE = dataArray[52].toPositiveInt()
            AIR_CONDITION = dataArray[53].toPositiveInt()
            // Three bytes, low byte first, in tenths; bytes 0x10, 0x27, 0x00 give 10000, so
            // 1000.0.
            DR_MILE =
                (dataArray[56].toPositiveInt() shl 16 or (dataArray[55].toPositiveInt() shl 8) or dataArray[54].toPositiveInt()) * 0.1f
            REMAINING_BATTERY = dataArray[57].toPositiveInt()
            // Stored as the raw 16-bit value with no scaling, unlike voltage and current.
            SPEED = dataArray[59].toPositiveInt() shl 8 or dataArray[58].toPositiveInt()
            TOTAL_VOLTAGE = (dataArray[67].toPositiveInt() shl 8 or dataArray[66].toPositiveInt()) * 0.1f
            TOTAL_CURRENT = (dataArray[79].toPositiveInt() shl 8 or dataArray[78].toPositiveInt()) * 0.1f
            BRAKES = dataArray[80].toPositiveInt()
            MOTOR_SPEED = dataArray[82].toPositiveInt() shl 8 or dataArray[81].toPositiveInt()
            DATA_PROVIDER_CODE = dataArray[83].toPositiveInt()
            DIRECTION = dataArray[96].toPositiveInt()
            BATTERY_AVG_TEMP = (dataArray[98].toPositiveInt() shl 8 or dataArray[97].toPositiveInt()) * 0.1f
            CAR_OUT_TEMP = dataArray[99].toPositiveInt()
            ELEC_GATE_DEPTH = dataArray[100].toPositiveInt()
            // Bytes 65 down to 60 give year, month, day, hour, minute and second, each padded to
            // two digits to match the yyMMddHHmmss pattern.
            val p65 = dataArray[65].toPositiveInt().run { String.format("%02d", this) }
            val p64 = dataArray[64].toPositiveInt().run { String.format("%02d", this) }
            val p63 = dataArray[63].toPositiveInt().run { String.format("%02d", this) }
            val p62 = dataArray[62].toPositiveInt().run { String.format("%02d", this) }
            val p61 = dataArray[61].toPositiveInt().run { String.format("%02d", this) }
            val p60 = dataArray[60].toPositiveInt().run { String.format("%02d", this) }

            val strDateTime = p65 + p64 + p63 + p62 + p61 + p60
            // Parsed in the device's default time zone and stored as epoch milliseconds.
            TIME_NOW = stringDateToEpoch(strDateTime)

            // copyOfRange excludes its end index, so each coordinate gets five bytes (68..72 and
            // 73..77).
            LAT = dataArray.copyOfRange(68, 73).run {
                getLatLon(this)
            }

            LON = dataArray.copyOfRange(73, 78).run {
                getLatLon(this)
            }
        }

        // Volatile, so other threads reading through getEEasyDataBean see the newest bean.
        mEEasyDataBean = eEasyDataBean

        // Post the current speed
        mSerialPortViewModel?.mGetCanSpeed?.postValue(eEasyDataBean.SPEED.toString())
        // Runs on whichever thread called prepareSerialData.
        onReceiverListener?.invoke(eEasyDataBean)
    }

    /**
     * Byte 4 holds degrees, byte 3 holds minutes and bytes 1..2 hold a big-endian fraction of four
     * decimal places. The result is degrees × 1e6. For example, 121, 30 and 0 give "30.0000"/60 =
     * 0.5, so the result is 121500000; 30 and 500 give "30.0500".
     */
    private fun getLatLon(array: ByteArray): Long {
        DebugHelper.debugLog(TAG, "getLatLon data : ${HexData.hexToString(array)}")

        val minutesPerDegree = BigDecimal(60)

        val intLat = array[3].toPositiveInt()
        val intLatSS = array[1].toPositiveInt() shl 8 or array[2].toPositiveInt()

        // 經緯度秒數值 BigDecimal 化，再轉換為十進位
        val bvalue = BigDecimal("$intLat.${String.format("%04d", intLatSS)}")
            .divide(minutesPerDegree, 6, BigDecimal.ROUND_HALF_UP)
            .toDouble()

        // toLong truncates toward zero after scaling by one million.
        return ((array[4].toPositiveInt() + bvalue) * 1000000).toLong()
    }

    /**
     * Masks the sign so 0xFF reads as 255 instead of -1.
     */
    private fun Byte.toPositiveInt() = toInt() and 0xFF

    private fun stringDateToEpoch(strDateTime: String): Long {
        val dateFormat = SimpleDateFormat("yyMMddHHmmss")
        // A ParseException here propagates up through parserData and prepareSerialData.
        val date = dateFormat.parse(strDateTime)
        return date.time
    }
}
