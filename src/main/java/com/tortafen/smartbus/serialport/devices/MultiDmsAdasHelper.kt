/*
 * Turns raw USB serial chunks from two kinds of camera unit into decoded driver-monitoring and
 * ADAS events, posted to LiveData on a SerialPortViewModel. Each chunk is converted to hex text
 * and added to a buffer for each protocol. When an end marker shows up, the buffer is turned back
 * into bytes and parsed. Until one protocol completes a frame, every chunk goes to both parsers;
 * after that, a detection flag sends later chunks only to that parser. Movon DMS state and driver
 * name are posted only when they change, while ADAS models and abnormal I-VUE states are posted
 * for every frame.
 */
package com.tortafen.smartbus.serialport.devices

import com.felhr.usbserial.UsbSerialDevice
import com.felhr.utils.HexData
import com.tortafen.smartbus.common.CommonUtils
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.model.Mdas9Model
import com.tortafen.smartbus.serialport.AdasEventTypeManager
import com.tortafen.smartbus.serialport.DmsEventTypeManager
import com.tortafen.smartbus.serialport.SerialPortViewModel

class MultiDmsAdasHelper {

    private val TAG = javaClass.simpleName
    private val DMS_MODEL_IVUE = "I-VUE-10"
    private val DMS_MODEL_MOVON = "MDAS7"
    private val ADAS_MODEL_MOVON = "MDAS-9"

    /**
     * Hex-text buffer for a partial Movon frame. It is cleared after each dispatched frame, or
     * replaced when a chunk starts with the ADAS header text.
     */
    var mMovonDataString = ""
    var mIvueDataString = ""

    /**
     * Last Movon DMS state that was posted. Because it starts as UNKOWN, a frame whose decoded
     * state is still UNKOWN posts nothing.
     */
    private var curState = DmsEventTypeManager.MovonState.UNKOWN
    /**
     * Last driver name that was posted. It starts empty, so the first non-empty decoded name is
     * always posted.
     */
    private var mDriverName = ""

    private var mSerialPortViewModel: SerialPortViewModel? = null
    private var mUsbSerialDevice: UsbSerialDevice? = null

    /**
     * Set once an I-VUE frame parses without throwing. Nothing in this class clears it, so routing
     * stays locked for the object's lifetime.
     */
    var bIsIVueDevice = false

    var bIsMovonDevice = false

    fun setSerialPortViewModel(vm: SerialPortViewModel) {
        mSerialPortViewModel = vm
    }

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice) {
        mUsbSerialDevice = usbSerialDevice
    }

    /**
     * Entry point for each received chunk. Once a device is detected, every later chunk also
     * reports the assignment as correct. Before detection, the same chunk is fed to the Movon
     * parser first and then to the I-VUE parser, each with its own buffer.
     */
    fun prepareSerialData(data: ByteArray) {

        //once a movon device is detected, no need to parse ivue data (and vice versa)
        if (bIsMovonDevice) {
            prepareMovonData(data)
            mUsbSerialDevice?.setAssignedDeviceCorrect(true)

        } else if (bIsIVueDevice) {
            prepareIvueSerialData(data)
            mUsbSerialDevice?.setAssignedDeviceCorrect(true)

        } else {
            //provide movon adas/dms data
            prepareMovonData(data)

            //provide I-VUE-10 dms data
            prepareIvueSerialData(data)
        }
    }

    /**
     * Matching is done on the hex text, not on bytes, so the markers must appear exactly as
     * HexData.hexToString writes them.
     */
    private  fun prepareIvueSerialData(data: ByteArray) {
        try {
            val stringData = HexData.hexToString(data)

            // Only a chunk that begins with the header starts a new frame. Any other chunk is
            // appended, even when the buffer is empty or holds leftovers.
            if (stringData.startsWith("0x24")) {
                //initial
                mIvueDataString = stringData

            } else {
                mIvueDataString += stringData
            }

            // end byte:0x0D 0x0A
            if (mIvueDataString.contains("0x0D 0x0A")) {
                DebugHelper.debugLog(TAG, "ivue data: " + mIvueDataString)

                // If setIvueData throws, for example on a frame shorter than 10 bytes, the catch
                // below skips the reset and the detection flag, so the buffer keeps growing.
                setIvueData(HexData.stringTobytes(mIvueDataString))
                mIvueDataString = ""

                bIsIVueDevice = true
            }

        } catch (e: Exception) {
            DebugHelper.debugLog(
                TAG,
                "Ivue Parse Data Error"
            )
        }
    }

    /**
     * Expects at least 10 bytes. Bytes 4–5 select the frame type, and byte 9 is an ASCII digit:
     * '1'..'4' (49..52) map to the four alert states. Any other value leaves NORMAL. For example,
     * data[9] = 50 gives DROWSINESS_2, which is posted as ("I-VUE-10", event).
     */
    private fun setIvueData(data: ByteArray) {
        //ASCII "CF" --> Hex 43 46
        if (data[4] == 0x43.toByte() && data[5] == 0x46.toByte()) {
            var iState = DmsEventTypeManager.IVueState.NORMAL
            when (data[9].toInt()) {

                49 -> {
                    iState = DmsEventTypeManager.IVueState.DROWSINESS_1

                }
                50 -> {
                    iState = DmsEventTypeManager.IVueState.DROWSINESS_2

                }
                51 -> {
                    iState = DmsEventTypeManager.IVueState.NEGLIGENCE_IN_LOOKING

                }
                52 -> {
                    iState = DmsEventTypeManager.IVueState.DEPARTURE

                }
                else -> {

                }
            }

            DebugHelper.debugLog(
                TAG,
                "ivue state: " + iState
            )

            // Only abnormal states are posted. There is no change tracking here, so every frame
            // with the same alert posts again.
            if (iState != DmsEventTypeManager.IVueState.NORMAL) {
                val dmsEvent =
                    DmsEventTypeManager.IVueStateTransDmsEvent(iState)
                mSerialPortViewModel?.mDMSStateLiveData?.postValue(
                    Pair(
                        DMS_MODEL_IVUE,
                        dmsEvent
                    )
                )
            }

        }
    }

    /**
     * Writes two fixed command frames, in this order. If no USB device has been set, it does
     * nothing.
     */
    fun sendStartCmd() {

        var sendPCDMSCCHEX = byteArrayOf(
            0x24, 0x44, 0x53, 0x4D, 0x43, 0x43, 0x2C, 0x31, 0x2C, 0x33, 0x2C, 0x31, 0x2C, 0x31,
            0x2C, 0x31, 0x2C, 0x2A, 0x36, 0x39, 0x0D, 0x0A
        )

        var sendPCDMSSTARTHEX = byteArrayOf(
            0x24, 0x44, 0x53, 0x4D, 0x43, 0x44, 0x2C, 0x31, 0x2C, 0x2A,
            0x36, 0x43, 0x0D, 0x0A
        )

        DebugHelper.debugLog(TAG, "send cmd")
        mUsbSerialDevice?.write(sendPCDMSCCHEX)
        mUsbSerialDevice?.write(sendPCDMSSTARTHEX)
    }

    /**
     * The frame ends as soon as the buffer text contains either end byte anywhere. A payload byte
     * with one of those values also ends the frame.
     */
    private fun prepareMovonData(data: ByteArray) {
        try {
            val stringData = HexData.hexToString(data)

            // Only the ADAS header resets the buffer. A chunk starting with the DMS header is
            // appended to whatever is buffered, which is empty right after a dispatch.
            if (stringData.startsWith("0x5B 0x49")) {
                //initial
                mMovonDataString = stringData

            } else {
                mMovonDataString += stringData
            }

            //movon end byte: 0x5F or 0x5D
            if (mMovonDataString.contains("0x5F") || mMovonDataString.contains("0x5D")) {

                setData(HexData.stringTobytes(mMovonDataString))

                mMovonDataString = ""

                // This is set after any frame that parses without throwing, including one that
                // setData ignores because its header is unknown.
                bIsMovonDevice = true
            }

        } catch (e: Exception) {
            DebugHelper.debugLog(TAG, "Movon Parse Data Error")
        }

    }

    /**
     * Dispatches on the first three bytes. 5B 49 41 goes to ADAS and 5B 79 41 goes to DMS. Any
     * other frame is dropped without a log.
     */
    private fun setData(data: ByteArray) {
        if (data[0] == 0x5B.toByte() && data[1] == 0x49.toByte()
            && data[2] == 0x41.toByte()
        ) {
            DebugHelper.debugLog(TAG, "adas data: " + HexData.hexToString(data))
            setAdasData(data)
        } else if (data[0] == 0x5B.toByte() && data[1] == 0x79.toByte()
            && data[2] == 0x41.toByte()
        ) {
            DebugHelper.debugLog(TAG, "dms data: " + HexData.hexToString(data))
            setDmsData(data)
        }
    }

    /**
     * The frame needs at least 23 bytes; a shorter one throws, and prepareMovonData catches the
     * exception. Byte 3 must be 'D' or 'H'. Byte 4 is speed, bytes 5–7 are turn and brake flags,
     * bytes 8–9 are RPM, bytes 10–11 are left and right lane levels with distances at 12–13 and
     * 14–15, byte 16 is TTC, and bytes 17–22 are warning bytes.
     */
    private fun setAdasData(data: ByteArray) {
        //ASCII "DH" --> Hex 44 48
        if (data[3] == 0x44.toByte() || data[3] == 0x48.toByte()) {

            val model = Mdas9Model()

            model.setSpeed(
                HexData.hexToDec(
                    HexData.hexToString(
                        data[4]
                    )
                )
            )
            model.setLeftTurn(data[5].toInt() == 0x01)
            model.setRightTurn(data[6].toInt() == 0x01)
            model.setBrake(data[7].toInt() == 0x01)

            // The two RPM bytes are joined as hex digits, high byte first. For example, 0x03 and
            // 0xE8 give "03E8", which is 1000.
            var rpm = HexData.hexToString(data[8])
            rpm = rpm.replace("0x", "") + HexData.hexToString(data[9])
                .replace("0x", "")

            model.setRpm(HexData.hexToDec(rpm))

            // Level 2 is an alert: it logs the whole frame to a file, stores the distance and
            // posts it. This post uses !!, so with no view model the exception ends this frame
            // before the model is posted.
            if (data[10].toInt() == 0x02) {
                val str = HexData.hexToString(data)
                Utility.writeToFile(str, "LDW_L")

                model.setLdw(0x02)

                val left = CommonUtils.bytesToShort(
                    byteArrayOf(data[12], data[13]),
                    0
                ).toString()
                model.setLdwD(left)

                mSerialPortViewModel!!.mMdas9LeftAlertLiveData.postValue(
                    Pair(
                        ADAS_MODEL_MOVON,
                        left
                    )
                )

            } else {
                // Level 1 stores the distance without posting an alert. Any other level shows
                // "---".
                if (data[10].toInt() == 0x01) {
                    model.setLdw(0x01)
                    model.setLdwD(CommonUtils.bytesToShort(byteArrayOf(data[12], data[13]), 0).toString())
                } else {
                    model.setLdw(0x00)
                    model.setLdwD("---")
                }
            }
            if (data[11].toInt() == 0x02) {
                val str = HexData.hexToString(data)
                Utility.writeToFile(str, "LDW_R")

                model.setRdw(0x02)

                val right = CommonUtils.bytesToShort(byteArrayOf(data[14], data[15]), 0).toString()
                model.setRdwD(right)

                mSerialPortViewModel!!.mMdas9RightAlertLiveData.postValue(Pair(ADAS_MODEL_MOVON, right))
            } else {
                if (data[11].toInt() == 0x01) {
                    model.setRdw(0x01)
                    model.setRdwD(CommonUtils.bytesToShort(byteArrayOf(data[14], data[15]), 0).toString())
                } else {
                    model.setRdw(0x00)
                    model.setRdwD("---")
                }
            }

            model.setTtc(
                HexData.hexToDec(
                    HexData.hexToString(
                        data[16]
                    )
                )
            )
            // Bytes 17, 19, 20 and 21 follow the same pattern: value 2 sets the model flag, logs
            // the frame and posts an ADAS event. Byte 18 only sets its flag.
            model.setSda(data[17].toInt() == 0x02)
            if (data[17].toInt() == 0x02) {
                val str = HexData.hexToString(data)
                Utility.writeToFile(str, "SDA")
                if (mSerialPortViewModel != null) {
                    val adasEvent =
                        AdasEventTypeManager.MovonMdas9StateTransAdasEvent(
                            AdasEventTypeManager.AdasMdas9State.SDA
                        )
                    mSerialPortViewModel?.mADASStateLiveData?.postValue(
                        Pair(
                            ADAS_MODEL_MOVON,
                            adasEvent
                        )
                    )
                }
            }

            model.setFvsa(data[18].toInt() == 0x02)

            model.setFpw(data[19].toInt() == 0x02)
            if (data[19].toInt() == 0x02) {
                val str = HexData.hexToString(data)
                Utility.writeToFile(str, "FPW")

                if (mSerialPortViewModel != null) {
                    val adasEvent =
                        AdasEventTypeManager.MovonMdas9StateTransAdasEvent(
                            AdasEventTypeManager.AdasMdas9State.FPW
                        )
                    mSerialPortViewModel?.mADASStateLiveData?.postValue(
                        Pair(
                            ADAS_MODEL_MOVON,
                            adasEvent
                        )
                    )
                }
            }

            model.setFcw(data[20].toInt() == 0x02)
            if (data[20].toInt() == 0x02) {
                val str = HexData.hexToString(data)
                Utility.writeToFile(str, "FCW")
                if (mSerialPortViewModel != null) {
                    val adasEvent =
                        AdasEventTypeManager.MovonMdas9StateTransAdasEvent(
                            AdasEventTypeManager.AdasMdas9State.FCW
                        )
                    mSerialPortViewModel?.mADASStateLiveData?.postValue(
                        Pair(
                            ADAS_MODEL_MOVON,
                            adasEvent
                        )
                    )
                }
            }

            model.setPcw(data[21].toInt() == 0x02)
            if (data[21].toInt() == 0x02) {
                val str = HexData.hexToString(data)
                Utility.writeToFile(str, "PCW")
                if (mSerialPortViewModel != null) {
                    val adasEvent =
                        AdasEventTypeManager.MovonMdas9StateTransAdasEvent(
                            AdasEventTypeManager.AdasMdas9State.PCW
                        )
                    mSerialPortViewModel?.mADASStateLiveData?.postValue(
                        Pair(
                            ADAS_MODEL_MOVON,
                            adasEvent
                        )
                    )
                }
            }

            // The record flag is only ever set to true here; no branch sets it to false.
            if (data[22].toInt() == 0x02) {
                model.setRecord(true)
            }

            // Posted once per accepted frame, after every field is filled, whether or not any
            // alert fired.
            mSerialPortViewModel?.mMdasModelLiveData?.postValue(model)
        }
    }

    /**
     * Only frames with byte 3 equal to 0x58 are decoded; others return at once. The name comes
     * from bytes 9–18 and the state from byte 8.
     */
    private fun setDmsData(data: ByteArray) {
        var iModel = if (data[3].toInt() == 0x58) 0x01 else 0x00
        var iState = DmsEventTypeManager.MovonState.UNKOWN

        if (iModel == 0x00) {
            return
        }

        val sb = StringBuilder()
        //name start: data[9]~data[18]
        for (i in 9..18) {
            // Zero bytes are skipped, not treated as a terminator, so padding anywhere in the
            // field is removed.
            if (data[i].toInt() != 0x00) {
                val asciiStr =
                    Character.toString(data[i].toInt().toChar())
                sb.append(asciiStr)
            }
        }
        val driverName = sb.toString()

        if (driverName.contains("Absence")){
            iState = DmsEventTypeManager.MovonState.DRIVER_ABSENCE
        } else if (driverName.contains("Not listed")){
            iState = DmsEventTypeManager.MovonState.NOT_LIST
        }

        //state byte overrides the name based state when it is a known value
        when (data[8].toInt()) {
            0 -> {
                iState = DmsEventTypeManager.MovonState.NORMAL
            }
            1 -> {
                iState = DmsEventTypeManager.MovonState.DROWSINESS
            }
            2 -> {
                iState = DmsEventTypeManager.MovonState.DISTRACTION
            }
            4 -> {
                iState = DmsEventTypeManager.MovonState.YAWNING
            }
            8 -> {
                iState = DmsEventTypeManager.MovonState.PHONE
            }
            16 -> {
                iState = DmsEventTypeManager.MovonState.SMOKING
            }
            32 -> {
                iState = DmsEventTypeManager.MovonState.DRIVER_ABSENCE
            }
            64 -> {
                iState = DmsEventTypeManager.MovonState.MASK
            }
        }

        // With no view model set, curState and mDriverName are not updated, so the first frame
        // after a view model is attached is posted.
        if (mSerialPortViewModel != null) {
            // Only changes are posted. For example, a run of frames all showing NORMAL produces a
            // single post.
            if (curState != iState) {
                curState = iState
                val dmsEvent =
                    DmsEventTypeManager.MovonStateTransDmsEvent(iState)
                mSerialPortViewModel?.mDMSStateLiveData?.postValue(
                    Pair(
                        DMS_MODEL_MOVON,
                        dmsEvent
                    )
                )
            }

            if (mDriverName != driverName) {
                mDriverName = driverName
                mSerialPortViewModel?.mMovonDriverName?.postValue(driverName)
            }
        }
    }
}
