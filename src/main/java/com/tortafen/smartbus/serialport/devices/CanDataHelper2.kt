/*
 * Parses text CAN frames from a USB serial link, caches the latest value of each known signal, and
 * reports changes. prepareSerialData buffers incoming chunks until a "^:EOF" terminator arrives,
 * strips whitespace, and passes each frame to setData. setData dispatches on the id before the
 * colon, checks the value's format, stores it, and invokes onReceiverListener only when the value
 * differs from the cache. getCanBean and getCanSpeed turn the cached strings into numbers. A
 * watchdog started by startCheckTimer watches the frame counter and restarts the receiver with
 * stop and start commands when the counter stalls.
 */
package com.tortafen.smartbus.serialport.devices

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.bluetooth.CanInfo
import com.tortafen.smartbus.bluetooth.CanType
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.data.fleetms.post.UpdateCanDataJsonPost
import com.tortafen.smartbus.serialport.SerialPortViewModel
import java.math.BigInteger
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Matcher
import java.util.regex.Pattern

object CanDataHelper2 {

    private var TAG = "CanDataHelper2"


    /**
     * Receives the data-arrived flag and each accepted speed. While it is null those posts are
     * skipped.
     */
    private var mSerialPortViewModel: SerialPortViewModel? = null
    fun setSerialPortViewModel(vm: SerialPortViewModel) {
        mSerialPortViewModel = vm
    }

    /**
     * Target of the start and stop commands and of the per-frame setAssignedDeviceCorrect call.
     * While it is null, sendStartCmd and sendEndCmd write nothing.
     */
    private var mUsbSerialDevice: UsbSerialDevice? = null
    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice?) {
        mUsbSerialDevice = usbSerialDevice
    }


    /**
     * Assigned only by startCheckTimer. Calling stopCheckTimer before any start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTimer: Timer

    /**
     * 回傳 CAN 取得資料
     */
    var onReceiverListener: (CanInfo.() -> Unit)? = null
    /**
     * The listener runs with the CanInfo as its receiver, on whichever thread calls setData. It
     * runs only for a value that passed its checks and differs from the cached one.
     */
    fun setOnReceiveListener(onReceiverListener: CanInfo.() -> Unit) {
        this.onReceiverListener = onReceiverListener
    }


    /**
     * Emptying every cache makes the next valid frame of each signal count as a change, so it is
     * reported to the listener again. Until that frame arrives, getCanBean reports 0 for the
     * field.
     */
    fun clearCacheData() {
        rpmValue = ""
        acceleratorPedalPositionValue = ""
        roadSpeedLimitStatusValue = ""
        engineCoolantTemperatureValue = ""
        engineFuel1Temperature1Value = ""
        engineOilLevelValue = ""
        wheelBasedVehicleSpeedValue = ""
        engineInstantaneousFuelEconomyValue = ""
        engineAverageFuelEconomyValue = ""
        brakeApplicationPressureValue = ""
        fuelLevel1Value = ""
        fuelLevel2Value = ""
        totalVehicleDistance = ""
        brakeSwitchValue = ""
        powerInputValue = ""
    }

    /**
     * Returns null before any speed has been accepted. Otherwise it returns the speed truncated
     * toward zero, so "150.996" gives 150. A value that does not parse gives 0.
     */
    fun getCanSpeed(): Int? {
        if (wheelBasedVehicleSpeedValue.isEmpty()) return null
        return try {
            wheelBasedVehicleSpeedValue.toDouble().toInt()
        } catch (e: java.lang.NumberFormatException) {
            0
        }
    }

    fun getCanBean(): UpdateCanDataJsonPost.CANBean {
        val canBean = UpdateCanDataJsonPost.CANBean()

        canBean.epoch = BigInteger.valueOf(System.currentTimeMillis())

        // Values that fail to parse are reported as 0
        var rpm = 0
        try {
            rpm = rpmValue.toDouble().toInt()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.rpm = rpm
        var carSpeed = 0
        try {
            carSpeed = wheelBasedVehicleSpeedValue.toDouble().toInt()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.carspeed = carSpeed
        var wt = 0
        try {
            // setData stores the coolant temperature without a format check, and toInt accepts
            // only whole numbers, so a cached "99.5" becomes 0 here.
            wt = engineCoolantTemperatureValue.toInt()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.wt = wt
        var ot = 0
        try {
            ot = engineFuel1Temperature1Value.toInt()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.ot = ot
        var tp = 0
        try {
            tp = acceleratorPedalPositionValue.toDouble().toInt()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.tp = tp
        var rsls = 0
        try {
            rsls = roadSpeedLimitStatusValue.toInt()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.rsls = rsls
        var eol = 0.0
        try {
            eol = engineOilLevelValue.toDouble()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.eol = eol
        var eife = 0.0
        try {
            eife = engineInstantaneousFuelEconomyValue.toDouble()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.eife = eife
        var eafe = 0.0
        try {
            eafe = engineAverageFuelEconomyValue.toDouble()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.eafe = eafe
        var bp = 0
        try {
            bp = brakeApplicationPressureValue.toInt()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.bp = bp
        var fl1 = 0.0
        try {
            fl1 = fuelLevel1Value.toDouble()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.fL1 = fl1
        var fl2 = 0.0
        try {
            fl2 = fuelLevel2Value.toDouble()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.fL2 = fl2
        var tm = 0
        try {
            // The distance keeps three decimals in the cache, so "1032679.671" is truncated to
            // 1032679.
            tm = totalVehicleDistance.toDouble().toInt()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.tm = tm
        var brakeSw = 0
        try {
            // setData stores the brake switch only after toInt succeeds, so this parse fails only
            // while the cache is empty.
            brakeSw = brakeSwitchValue.toInt()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.brakeSW = brakeSw
        var powerInput = 0.0
        try {
            powerInput = powerInputValue.toDouble()
        } catch (e: java.lang.NumberFormatException) {
        }
        canBean.powerInput = powerInput

        return canBean
    }


    // can data
    private var rpmValue: String = ""
    private var acceleratorPedalPositionValue: String = ""
    private var roadSpeedLimitStatusValue: String = ""
    private var engineCoolantTemperatureValue: String = ""
    private var engineFuel1Temperature1Value: String = ""
    private var engineOilLevelValue: String = ""
    private var wheelBasedVehicleSpeedValue: String = ""
    private var engineInstantaneousFuelEconomyValue: String = ""
    private var engineAverageFuelEconomyValue: String = ""
    private var brakeApplicationPressureValue: String = ""
    private var fuelLevel1Value: String = ""
    private var fuelLevel2Value: String = ""
    private var totalVehicleDistance: String = ""
    private var brakeSwitchValue: String = ""
    private var powerInputValue: String = ""

    /**
     * Called with each raw chunk read from the serial device. Chunks are decoded as UTF-8
     * independently and joined as text. A frame may arrive split over several chunks, and one
     * chunk may hold several frames.
     */
    @SuppressLint("LogNotTimber")
    fun prepareSerialData(byteArray: ByteArray) {

        val getData = String(byteArray, Charsets.UTF_8)

        try {
            // Raw text of every chunk, kept for logging. Once it passes MAX_STRING_LENGTH it is
            // cleared entirely rather than trimmed. An OutOfMemoryError while growing it is caught
            // so parsing continues.
            logString += getData
            if (logString.length > MAX_STRING_LENGTH) {
                logString = ""
            }
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }

        // A chunk starting with "^J" starts a new buffer and drops anything before it; other
        // chunks, one that ends a frame and starts the next included, are appended to the buffer.
        if (getData.startsWith("^J")) {
            mData = getData
        } else {
            mData += getData
            // A buffer that grows past MAX_STRING_LENGTH without a "^J" restart is discarded
            // whole, including any partial frame.
            if (mData.length > MAX_STRING_LENGTH) mData = ""
        }


        // Nothing is parsed until at least one terminator has arrived. Partial frames wait in
        // mData.
        if (mData.contains("^:EOF")) {
            // Only the complete frames, up to the last "^:EOF", are parsed:
            // "^J0CF004^:1633.875^:EOF\r\n^J18" parses "^J0CF004^:1633.875" and keeps "\r\n^J18",
            // the start of the next frame.
            val end = mData.lastIndexOf("^:EOF")
            // "^J0CF004^:1633.875^:EOF\r\n^J0CF003^:2,50.0^:EOF" is cut before its last
            // terminator, and the split yields "^J0CF004^:1633.875" and "\r\n^J0CF003^:2,50.0".
            // The leading line break is removed by the cleanup below.
            val dataArray = mData.substring(0, end).split("^:EOF")
            // Whatever follows the last terminator, often just "\r\n" or the start of the next
            // frame, stays buffered for the next chunk.
            mData = mData.substring(end + "^:EOF".length)
            // Posted once per chunk that completes at least one frame, whether or not any of its
            // ids is known.
            mSerialPortViewModel?.mIsCanGetData?.postValue(true)
            dataArray?.forEach {
                // The "\\s*" alternative removes every whitespace character, not only tabs and
                // line breaks, so spaces inside a value vanish as well.
                val pattern: Pattern = Pattern.compile("\t|\r|\n|\\s*")
                val matcher: Matcher = pattern.matcher(it)
                val cleanData = matcher.replaceAll("")
                try {
                    // Log of cleaned frames, each re-terminated with "^:EOF" and a newline. It is
                    // capped like logString.
                    completeLogString += cleanData
                    completeLogString += "^:EOF\n"
                    if (completeLogString.length > MAX_STRING_LENGTH) {
                        completeLogString = ""
                    }
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                }
                // Called once for every completed frame, even one with an unknown id or a
                // malformed value.
                mUsbSerialDevice?.setAssignedDeviceCorrect(true)


                setData(cleanData)
            }
        }
    }

    /**
     * Expects exactly one colon. "^J0CF004^:1633.875" gives id "^J0CF004^" and value "1633.875". A
     * frame with no colon or several colons, including an empty one, returns before the counter
     * moves.
     */
    fun setData(completeData: String) {

        val dataArray = completeData.split(":")
        if (dataArray.size != 2) {
            return
        }

        val canId = dataArray[0]
        val data = dataArray[1]

        // Counts well-formed frames of any id and wraps from 1000 back to 0. The watchdog only
        // checks whether the counter has moved.
        mRecvDataCount = if (mRecvDataCount < 1000){
            mRecvDataCount + 1
        }else{
            0
        }
        // Most signals are accepted under a short id and a longer id with a suffix, such as
        // "^J0CF003^" and "^J0CF00300^". Both ids update the same cache.
        when (canId) {
            "^J0CF003^", "^J0CF00300^" -> {
                // Needs at least two comma-separated fields. "2,50.0" gives a limit status of 2
                // and a pedal position of 50.0. A single field updates neither.
                val dataValue = data.split(",")
                if (dataValue.size > 1) {
                    if (roadSpeedLimitStatusValue != dataValue[0]) {
                        try {
                            // This toInt call only validates the text. It throws before the cache
                            // is assigned, so a non-integer leaves the old value and sends no
                            // report.
                            dataValue[0].toInt()
                            roadSpeedLimitStatusValue = dataValue[0]
                            DebugHelper.debugLog(
                                TAG,
                                "Road Speed Limit Status  道路限速狀態: ${dataValue[0]}"
                            )
                            onReceiverListener?.invoke(
                                CanInfo(
                                    CanType.ROAD_SPEED_LIMIT_STATUS,
                                    roadSpeedLimitStatusValue
                                )
                            )
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                    if (acceleratorPedalPositionValue != dataValue[1]) {
                        // Kotlin's matches must cover the whole string, so this pattern needs
                        // exactly one decimal digit: "50.0" passes, while "50" and "50.25" do not.
                        // The later patterns follow the same rule with two or three digits.
                        val floatRegex = "\\d+(\\.\\d)"
                        if (dataValue[1].matches(Regex(floatRegex))) {
                            acceleratorPedalPositionValue = dataValue[1]
                            DebugHelper.debugLog(
                                TAG,
                                "Accelerator pedal position1 加速踏板位置1: ${dataValue[1]}%"
                            )
                            onReceiverListener?.invoke(
                                CanInfo(
                                    CanType.ACCELERATOR_PEDAL_POSITION,
                                    acceleratorPedalPositionValue
                                )
                            )
                        }
                    }

                }
            }

            "^J18FEEE^", "^J18FEEE00^" -> {
                // Both fields are required. The coolant temperature is taken as any text that
                // differs, and the fuel temperature must parse as an integer.
                val dataValue = data.split(",")
                if (dataValue.size > 1) {
                    if (engineCoolantTemperatureValue != dataValue[0]) {
                        engineCoolantTemperatureValue = dataValue[0]
                        DebugHelper.debugLog(
                            TAG,
                            "Engine Coolant Temperature 引擎冷卻液溫度: ${dataValue[0]}°C"
                        )
                        onReceiverListener?.invoke(
                            CanInfo(
                                CanType.ENGINE_COOLANT_TEMPERATURE,
                                engineCoolantTemperatureValue
                            )
                        )
                    }


                    if (engineFuel1Temperature1Value != dataValue[1]) {
                        try {
                            dataValue[1].toInt()
                            engineFuel1Temperature1Value = dataValue[1]
                            DebugHelper.debugLog(
                                TAG,
                                "Engine Fuel 1 Temperature 1 引擎油溫: ${dataValue[1]}°C"
                            )
                            onReceiverListener?.invoke(
                                CanInfo(
                                    CanType.ENGINE_FUEL_1_TEMPERATURE,
                                    engineFuel1Temperature1Value
                                )
                            )
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            "^J18FEEF^", "^J18FEEF00^" -> {
                val floatRegex = "\\d+(\\.\\d)"
                // The payload is a single value, such as "70.0", and needs one decimal digit.
                if (engineOilLevelValue != data && data.matches(Regex(floatRegex))) {
                    engineOilLevelValue = data
                    DebugHelper.debugLog(
                        TAG,
                        "Engine Oil Level 機油油位: ${data}%"
                    )
                    onReceiverListener?.invoke(
                        CanInfo(
                            CanType.ENGINE_OIL_LEVEL,
                            engineOilLevelValue
                        )
                    )
                }
            }
            "^J3E9^", "^J18FEF100^", "^J18FEF1^" -> {
                val dataValue = data.split(",")
                if (dataValue.size > 0) {
                    val canValue = dataValue[0]
                    // Speed from "^J3E9^" needs two decimals, such as "150.99". Speed from the
                    // other two ids needs three, such as "150.996".
                    val floatRegex =
                        if (canId == "^J3E9^") {
                            "\\d+(\\.\\d{2})"
                        } else {
                            "\\d+(\\.\\d{3})"
                        }
                    // The speed must also be below 250, so "251.000" is rejected even though its
                    // format matches.
                    if (wheelBasedVehicleSpeedValue != dataValue[0] && canValue.matches(Regex(floatRegex)) && canValue.toDouble() < 250) {
                        wheelBasedVehicleSpeedValue = canValue
                        DebugHelper.debugLog(
                            TAG,
                            "Wheel-Based Vehicle Speed 車速: ${canValue} km/h"
                        )
                        // The speed is posted to the view model before the listener runs, and only
                        // when the speed cache changes.
                        mSerialPortViewModel?.mGetCanSpeed?.postValue(wheelBasedVehicleSpeedValue)
                        onReceiverListener?.invoke(
                            CanInfo(
                                CanType.WHEEL_BASED_VEHICLE_SPEED,
                                wheelBasedVehicleSpeedValue
                            )
                        )
                    }
                }

                // The brake switch is an optional second field. "150.996,1" sets both speed and
                // switch, while "150.996" sets only the speed.
                if (dataValue.size > 1) {
                    if (brakeSwitchValue != dataValue[1]) {
                        try {
                            dataValue[1].toInt()
                            brakeSwitchValue = dataValue[1]
                            DebugHelper.debugLog(
                                TAG,
                                "Break Switch  剎車開關: ${dataValue[1]}"
                            )
                            onReceiverListener?.invoke(
                                CanInfo(
                                    CanType.BREAK_SWITCH,
                                    brakeSwitchValue
                                )
                            )
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            "^J18FEF200^", "^J18FEF2^" -> {
                // Both the instantaneous and the average economy fields must be present, and each
                // needs three decimals to be logged and reported.
                val dataValue = data.split(",")
                if (dataValue.size > 1) {
                    if (engineInstantaneousFuelEconomyValue != dataValue[0]) {
                        engineInstantaneousFuelEconomyValue = dataValue[0]
                        val floatRegex = "\\d+(\\.\\d{3})"
                        if (dataValue[0].matches(Regex(floatRegex))) {
                            DebugHelper.debugLog(
                                TAG,
                                "Engine Instantaneous Fuel Economy 瞬時油耗: ${dataValue[0]}km/L"
                            )
                            onReceiverListener?.invoke(
                                CanInfo(
                                    CanType.ENGINE_INSTANTANOUS_FUEL_ECONOMY,
                                    engineInstantaneousFuelEconomyValue
                                )
                            )
                        }
                    }
                    if (engineAverageFuelEconomyValue != dataValue[1]) {
                        engineAverageFuelEconomyValue = dataValue[1]
                        val floatRegex = "\\d+(\\.\\d{3})"
                        if (dataValue[1].matches(Regex(floatRegex))) {
                            DebugHelper.debugLog(
                                TAG,
                                "Engine Average Fuel Economy 平均油耗: ${dataValue[1]}km/L"
                            )
                            onReceiverListener?.invoke(
                                CanInfo(
                                    CanType.ENGINE_AVERAGE_FUEL_ECONOMY,
                                    engineAverageFuelEconomyValue
                                )
                            )
                        }
                    }
                }
            }
            "^J18FEFA27^", "^J18FEFA^" -> {
                // The payload is a single whole number, such as "300". toInt validates it before
                // the cache changes.
                if (brakeApplicationPressureValue != data) {
                    try {
                        data.toInt()
                        brakeApplicationPressureValue = data
                        DebugHelper.debugLog(
                            TAG,
                            "Brake Application Pressure 剎車壓力: ${data}kPa"
                        )
                        onReceiverListener?.invoke(
                            CanInfo(
                                CanType.BRAKE_APPLICARION_PRESSURE,
                                brakeApplicationPressureValue
                            )
                        )
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
            "^J18FEFC^", "^J18FEFC27^" -> {
                val dataValue = data.split(",")
                if (dataValue.size > 1) {
                    if (fuelLevel1Value != dataValue[0]) {
                        val floatRegex = "\\d+(\\.\\d)"
                        if (dataValue[0].matches(Regex(floatRegex))) {
                            fuelLevel1Value = dataValue[0]
                            DebugHelper.debugLog(
                                TAG,
                                "Fuel Level 1 油位 1: ${dataValue[0]}%"
                            )
                            onReceiverListener?.invoke(
                                CanInfo(
                                    CanType.FUEL_LEVEL_1,
                                    fuelLevel1Value
                                )
                            )
                        }
                    }
                    if (fuelLevel2Value != dataValue[1]) {
                        val floatRegex = "\\d+(\\.\\d)"
                        if (dataValue[1].matches(Regex(floatRegex))) {
                            fuelLevel2Value = dataValue[1]
                            DebugHelper.debugLog(
                                TAG,
                                "Fuel Level 2 油位 2: ${dataValue[1]}%"
                            )
                            onReceiverListener?.invoke(
                                CanInfo(
                                    CanType.FUEL_LEVEL_2,
                                    fuelLevel2Value
                                )
                            )
                        }
                    }
                }
            }
            "^J18FEC1^", "^J18FEC100^" -> {
                // The distance needs three decimals, such as "1032679.671". Any other text leaves
                // the cache and the listener untouched.
                if (totalVehicleDistance != data) {
                    try {
                        val floatRegex = "\\d+(\\.\\d{3})"
                        if (data.matches(Regex(floatRegex))) {
                            val totalVehicleDistanceValue = data.toDouble()
                            totalVehicleDistance = data
                            DebugHelper.debugLog(
                                TAG,
                                "TOTAL_VEHICLE_DISTANCE 總里程: ${totalVehicleDistanceValue}km"
                            )
                            onReceiverListener?.invoke(
                                CanInfo(
                                    CanType.TOTAL_VEHICLE_DISTANCE,
                                    totalVehicleDistance
                                )
                            )
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }

            "^J18FEF700^" -> {
                // Power input is accepted only under the long id and needs two decimals, such as
                // "3212.75".
                if (powerInputValue != data) {
                    try {
                        val floatRegex = "\\d+(\\.\\d{2})"
                        if (data.matches(Regex(floatRegex))) {
                            val powerInputValueFloat = data.toDouble()
                            powerInputValue = data
                            DebugHelper.debugLog(
                                TAG,
                                "Power Input 電源輸入1: ${powerInputValueFloat} V"
                            )
                            onReceiverListener?.invoke(
                                CanInfo(
                                    CanType.POWER_INPUT,
                                    powerInputValue
                                )
                            )
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }

            "^J0CF004^", "^J0CF00400^" -> {
                // RPM from this id needs three decimals and must stay below the limit in the
                // condition.
                val floatRegex = "\\d+(\\.\\d{3})"
                if (rpmValue != data && data.matches(Regex(floatRegex)) && data.toDouble() < 8031.87) {
                    rpmValue = data
                    DebugHelper.debugLog(
                        TAG,
                        "RPM 引擎轉速: ${rpmValue} rpm"
                    )
                    onReceiverListener?.invoke(CanInfo(CanType.RPM, rpmValue))
                }
            }
            "^J0C9^" -> {
                // This id carries an RPM with two decimals plus the brake switch, and needs both
                // fields. It shares the RPM and brake caches with the other ids, so alternating
                // sources with different text each produce a report.
                val dataValue = data.split(",")
                if (dataValue.size > 1) {
                    val floatRegex = "\\d+(\\.\\d{2})"
                    if (rpmValue != dataValue[0] && dataValue[0].matches(Regex(floatRegex)) && dataValue[0].toDouble() < 16383.75) {
                        rpmValue = dataValue[0]
                        DebugHelper.debugLog(
                            TAG,
                            "RPM 引擎轉速: ${rpmValue} rpm"
                        )
                        onReceiverListener?.invoke(CanInfo(CanType.RPM, rpmValue))
                    }
                    if (brakeSwitchValue != dataValue[1]) {
                        try {
                            dataValue[1].toInt()
                            brakeSwitchValue = dataValue[1]
                            DebugHelper.debugLog(
                                TAG,
                                "Break Switch  剎車開關: ${dataValue[1]}"
                            )
                            onReceiverListener?.invoke(
                                CanInfo(
                                    CanType.BREAK_SWITCH,
                                    brakeSwitchValue
                                )
                            )
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            else -> {
                // Unknown ids are only logged. They have already been counted, so they still keep
                // the watchdog from restarting the receiver.
                DebugHelper.debugLog(
                    TAG,
                    "UnKnown CAN ID: ${canId} !!"
                )
            }
        }
    }


    /**
     * 啟動CAN_Receiver
     */
    fun sendStartCmd(context: Context) {
        // The command uses the same "^:EOF" terminator as incoming frames. The context argument is
        // not read.
        val startCmd = "^=100003^:BB_START^:EOF\n"
        val byteArray = startCmd.toByteArray()
        if (mUsbSerialDevice != null) {
            DebugHelper.debugLog(
                TAG,
                "start byteArray: " + byteArray
            )
            mUsbSerialDevice?.write(byteArray)
        }
    }

    /**
     * 關閉CAN_Receiver
     */
    fun sendEndCmd(context: Context) {
        // Mirrors sendStartCmd with the stop keyword. Nothing is written while no device is set.
        val startCmd = "^=100003^:BB_STOP^:EOF\n"
        val byteArray = startCmd.toByteArray()
        if (mUsbSerialDevice != null) {
            DebugHelper.debugLog(
                TAG,
                "end byteArray: " + byteArray
            )
            mUsbSerialDevice?.write(byteArray)
        }
    }

    /**
     * Feeds the Test2DataList frames straight to setData. This skips prepareSerialData's
     * buffering, the data-arrived flag and the logs, so only the caches, the counter and the
     * listener see the data.
     */
    fun FakeDataTest() {
        val TestDataList = mutableListOf(
            "^J0CF004^:1633.875^:EOF\r\n",//RPM
            "^J0CF003^:2,50.0^:EOF\r\n",//ROAD_SPEED_LIMIT
            "^J18FEEE^:120,99^:EOF\r\n",//ENGINE_COOLANT_TEMPERATURE
            "^J18FEEF^:70.0^:EOF\r\n",//ENGINE_OIL_LEVEL
            "^J18FEF1^:150.996^:EOF\r\n",//WHEEL_BASED_VEHICLE_SPEED
            "^J18FEF2^:105.498,25.498^:EOF\r\n",//ENGINE_INSTANTANOUS_FUEL_ECONOMY
            "^J18FEFA^:300^:EOF\r\n",//BRAKE_APPLICARION_PRESSURE
            "^J18FEFC^:47.2,48.0^:EOF\r\n",//FUEL LEVEL 1, FUEL LEVEL 2
            "^J18FEC1^:1032679.671^:EOF\r\n"//TOTAL_VEHICLE_DISTANCE
        )

        var testCombineStr = ""

        val Test2DataList = mutableListOf(
            "^J0CF00400^:1633.875^:EOF\r\n",//RPM
            "^J0CF00300^:2,50.0^:EOF\r\n",//ROAD_SPEED_LIMIT
            "^J18FEEE00^:120,99^:EOF\r\n",//ENGINE_COOLANT_TEMPERATURE
            "^J18FEEF00^:70.0^:EOF\r\n",//ENGINE_OIL_LEVEL
            "^J18FEF100^:150.996,1^:EOF\r\n",//WHEEL_BASED_VEHICLE_SPEED
            "^J18FEF200^:105.498,25.498^:EOF\r\n",//ENGINE_INSTANTANOUS_FUEL_ECONOMY
            "^J18FEFA27^:300^:EOF\r\n",//BRAKE_APPLICARION_PRESSURE
            "^J18FEFC27^:47.2,48.0^:EOF\r\n",//FUEL LEVEL 1, FUEL LEVEL 2
            "^J18FEC100^:1032679.671^:EOF\r\n",//TOTAL_VEHICLE_DISTANCE
            "^J18FEF700^:3212.75^:EOF\r\n",//POWER Input
        )
        Test2DataList.forEach {
            testCombineStr += it
        }
        // The text after the final terminator is "\r\n". The cleanup turns it into an empty
        // string, which setData drops because it has no colon.
        val dataArray = testCombineStr.split("^:EOF")
        dataArray?.forEach {
            val completeData = it
            val pattern: Pattern = Pattern.compile("\t|\r|\n|\\s*")
            val matcher: Matcher = pattern.matcher(completeData)
            val cleanData = matcher.replaceAll("")
            setData(cleanData)
        }

    }


    /**
     * The first check runs 30 seconds after scheduling, then every 15 seconds, on the Timer's own
     * background thread.
     */
    fun startCheckTimer() {
        mTimer = Timer()

        mTimer.schedule(object : TimerTask() {
            // The baseline starts at 0, so if no frame has arrived by the first check, that check
            // restarts the receiver.
            var lastRecvCount = 0

            override fun run() {
                if (lastRecvCount == CanDataHelper2.mRecvDataCount) {
                    DebugHelper.debugLog(
                        TAG,
                        "no find correct data, try reinit"
                    )

                    // The stop command is sent at once. The start command follows 2 seconds later
                    // through the main looper, which leaves a gap between the two commands.
                    CanDataHelper2.sendEndCmd(MyApplication.appContext)
                    DebugHelper.debugLog(
                        TAG,
                        "sendEndCmd"
                    )

                    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                        @SuppressLint("LogNotTimber")
                        override fun run() {
                            CanDataHelper2.sendStartCmd(MyApplication.appContext)
                            DebugHelper.debugLog(
                                TAG,
                                "sendStartCmd"
                            )
                        }
                    }, 2000)

                } else {
                    DebugHelper.debugLog(
                        TAG,
                        "-------"
                    )
                    // The baseline moves only when frames have arrived. After a restart it stays
                    // put, so the next check compares against the same count again.
                    lastRecvCount = CanDataHelper2.mRecvDataCount
                }
            }
        }, 30 * 1000L, 15 * 1000L)
    }

    /**
     * cancel stops further checks, and purge drops cancelled tasks from the queue. A start command
     * already posted to the main handler is still sent.
     */
    fun stopCheckTimer() {
        mTimer.cancel()
        mTimer.purge()
    }

    /**
     * Shared with the watchdog task, which reads it from the Timer thread while setData writes it.
     */
    private var mRecvDataCount = 0

    private var logString = ""
    private var completeLogString = ""
    /**
     * Holds frame text that has not yet seen its terminator, between calls to prepareSerialData.
     */
    var mData = ""

    fun writeLog() {
    }


    /**
     * Character limit applied separately to mData, logString and completeLogString. A buffer that
     * passes it is emptied entirely.
     */
    private var MAX_STRING_LENGTH = 100000
}
