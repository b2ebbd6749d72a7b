/*
 * Talks to an OBD-II serial bridge over a USB serial device in one of two modes: a self-defined
 * "@" command mode whose replies are comma-separated lines starting with '#', and a standard AT
 * mode in which the app polls PIDs and decodes replies starting with "7E8". Incoming bytes reach
 * prepareSerialData, which builds CR LF terminated lines in a shared buffer and passes each one to
 * setOBD2BridgeSwiSysData. That method routes each line by its first characters, fills the shared
 * mOBD2Bean, posts the speed and a got-data flag to the SerialPortViewModel, and notifies
 * onReceiverListener. setUsbSerialDevice and setSerialPortViewModel should be called before start,
 * because sends and posts do nothing while those fields are null. In standard mode, an "AT SP 0"
 * line coming back starts a polling thread, and startCheckTimer restarts everything whenever
 * mRecvDataCount stops changing.
 */
package com.tortafen.smartbus.serialport.devices

import android.os.Handler
import android.os.Looper
import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.fleetms.post.UpdateCanDataJsonPost
import com.tortafen.smartbus.serialport.SerialPortViewModel
import java.util.Timer
import java.util.TimerTask
import kotlin.math.pow

object OBD2BridgeSwiSysHelper {

    /**
     * Chooses which command sequence start sends, and through mTransportMode, which mode the check
     * timer restarts.
     */
    enum class TransportMode {
        SELF_DEFINE_MODE,   // 自定義指令模式 (@ 指令)
        STANDARD_MODE       // 標準 AT 指令模式
    }

    internal val TAG = this::class.java.simpleName

    /**
     * prepareSerialData clears the pending buffer once it holds more than this many bytes, so a
     * stream with no CR LF cannot grow it without limit.
     */
    private const val MAX_DATA_LENGTH = 128
    /**
     * A '#' line is decoded only when its total size is exactly this, counting the '#' and the
     * trailing CR LF.
     */
    private const val SELF_DEFINE_MODE_DATA_LENGTH = 30

    private var logFileName = "obdLog_"
    private var mIsWriteLog = false

    /**
     * Read by startCheckTimer when it restarts, so a restart reuses the last mode passed to start.
     */
    internal var mTransportMode = TransportMode.STANDARD_MODE
    /**
     * Assigned only in startCheckTimer, so stopCheckTimer must not run before it.
     */
    private lateinit var mTimer: Timer

    //region 自定義模式 - 30位元資料解析
    private const val CMD_SELF_OBD = "@OBD\r\n"
    /**
     * Each self-defined command already ends in CR LF, so sendCommand sends it unchanged.
     */
    private const val CMD_SELF_VBAT = "@VBAT\r\n"
    private const val CMD_SELF_DTC = "@DTC\r\n"
    private const val CMD_SELF_FV = "@FV\r\n"
    private const val CMD_SELF_CAR = "@CAR\r\n"
    private const val CMD_SELF_OFF = "@OFF\r\n"
    //endregion

    //region 標準模式 - 初始化指令及資料解析
    private const val CMD_STANDARD_START_SETP1 = "AT Z\r\n"
    private const val CMD_STANDARD_START_SETP2 = "AT L1\r\n"
    private const val CMD_STANDARD_START_SETP3 = "AT E1\r\n"
    private const val CMD_STANDARD_START_SETP4 = "AT H1\r\n"
    private const val CMD_STANDARD_START_SETP5 = "AT AT1\r\n"
    private const val CMD_STANDARD_START_SETP6 = "AT SP 0\r\n"
    private const val CMD_STANDARD_START_FINISH = "AT OFF\r\n"

    /**
     * Bytes of the line currently being assembled; it persists across prepareSerialData calls and
     * is cleared by initParams.
     */
    private val mDataArray = ArrayList<Byte>()
    //endregion

    private var mUsbSerialDevice: UsbSerialDevice? = null
    private var mSerialPortViewModel: SerialPortViewModel? = null

    @Volatile
    var mOBD2Bean: UpdateCanDataJsonPost.OBD2Bean? = null
    /**
     * Filled by getSupportPIDs with lower-case hex PID numbers and emptied by initParams.
     */
    private val mSupportPidList: MutableList<String> = mutableListOf()

    /**
     * initParams sets this to null, so a listener must be registered again after each start,
     * including restarts from the check timer.
     */
    var onReceiverListener: ((UpdateCanDataJsonPost.OBD2Bean) -> Unit)? = null

    /**
     * Maps a PID, as the hex token in a reply, to the number of data bytes that reply carries. For
     * example, "0C" (RPM) carries 2.
     */
    private val PID_RESPONSE_BYTE_COUNT: HashMap<String, Int> = hashMapOf(
        "0D" to 1,
        "0C" to 2,
        "05" to 1,
        "10" to 2,
        "15" to 2,
        "00" to 4,
        "20" to 4,
        "40" to 4,
        "60" to 4,
        "80" to 4,
        "A0" to 4,
        "A6" to 4
    )

    //region 測試排查資訊
    internal var mRecvDataCount = 0
    //endregion

    fun setSerialPortViewModel(vm: SerialPortViewModel) {
        this.mSerialPortViewModel = vm
    }

    fun setUsbSerialDevice(usbSerialDevice: UsbSerialDevice) {
        this.mUsbSerialDevice = usbSerialDevice
    }

    /**
     * Stops any polling thread as well as resetting the shared state, so a new start never runs
     * beside an old poll.
     */
    private fun initParams() {
        DebugHelper.debugLog(TAG, "initParams")
        mOBD2Bean = null

        mDataArray.clear()
        mSupportPidList.clear()

        onReceiverListener = null

        //測試排查資訊
        mRecvDataCount = 0

        stopRegularQueryThread() // 初始化 OBD2 前，先把目前 task 關閉
    }

    /**
     * Handler() binds to the calling thread's Looper, so start must run on a thread that has one,
     * such as the main thread.
     */
    fun start(mode: TransportMode) {
        mTransportMode = mode
        initParams()

        if (mode == TransportMode.SELF_DEFINE_MODE) {
            DebugHelper.debugLog(TAG, "start SELF_DEFINE_MODE")
            // Sends the standard-mode stop first, then waits 3000 ms before the self-defined
            // sequence.
            sendCommand(CMD_STANDARD_START_FINISH)

            Handler().postDelayed({
                startSelfDefineMode()
            }, 3000)
        } else if (mode == TransportMode.STANDARD_MODE) {
            DebugHelper.debugLog(TAG, "start STANDARD_MODE")
            // Sends "@OFF" to leave self-defined mode before the AT setup begins.
            sendCommand(CMD_SELF_OFF)

            Handler().postDelayed({
                startStandardMode()
            }, 3000)
        }
    }

    internal fun startSelfDefineMode() {
        sendCommand(CMD_SELF_OFF)
        Handler().postDelayed({ sendCommand(CMD_SELF_OBD) }, 3000)
        Handler().postDelayed({ sendCommand(CMD_SELF_OBD) }, 5000)
    }

    /**
     * Each sendCommand sleeps 100 ms, so the six setup commands hold the Looper thread for about
     * 600 ms.
     */
    internal fun startStandardMode() {
        sendCommand(CMD_STANDARD_START_FINISH) // 此為標準通訊協定 - 停止指令.
        Handler().postDelayed({
            sendCommand(CMD_STANDARD_START_SETP1)
            sendCommand(CMD_STANDARD_START_SETP2)
            sendCommand(CMD_STANDARD_START_SETP3)
            sendCommand(CMD_STANDARD_START_SETP4)
            sendCommand(CMD_STANDARD_START_SETP5)
            sendCommand(CMD_STANDARD_START_SETP6)
        }, 3000)
    }

    /**
     * Chunks may split lines anywhere. A '\n' ends a line only when the previous byte is '\r'. A
     * bare '\n' is dropped and the buffer is kept.
     */
    fun prepareSerialData(datas: ByteArray) {
        // Checked once per call, before the loop, so one large chunk can push the buffer past the
        // limit until the next call.
        if (mDataArray.size > MAX_DATA_LENGTH) {
            mDataArray.clear()
            DebugHelper.debugLog(TAG, "not legal data len, reset dataArray")
        }

        datas.forEach { data ->
            when {
                data.toPositiveInt() == ('>'.toByte()).toPositiveInt() -> return@forEach // 過濾接收到 '>' 符號
                data.toPositiveInt() == ('\n'.toByte()).toPositiveInt() -> {
                    // 例行結束符號(\r\n) → 接收一筆完整指令
                    if (mDataArray.lastOrNull()?.toPositiveInt() == ('\r'.toByte()).toPositiveInt()) {
                        mDataArray.add(data)
                        // Lines of 3 bytes or fewer are discarded. For example, "X\r\n" is 3 bytes
                        // and is dropped. This also guarantees that indexes 0 to 2 exist for the
                        // prefix checks.
                        if (mDataArray.size > 3) { // 接收的資料長度需大於3才做例行收集資訊
                            setOBD2BridgeSwiSysData(mDataArray.toByteArray())
                        }
                        mDataArray.clear()
                    }
                }
                else -> mDataArray.add(data)
            }
        }
    }

    /**
     * Branches are tried in order: a '#' self-defined line, a "7E8" PID reply, then an "AT" line.
     * Any other line is ignored.
     */
    private fun setOBD2BridgeSwiSysData(dataArray: ByteArray) {
        if (mIsWriteLog) Utility.writeToFile(String(dataArray), logFileName)
        /**
         * #160.6,2100.00,0000.0,17,-0.50,4.70   欄位、意義、單位
         * 1. 水溫、℃
         * 2. 轉速、rpm
         * 3. 車速、Km/h
         * 4. 氧氣感測器、m/s
         * 5. 短期修正、%
         * 6. 空氣流量/壓力、g/s
         */
        val firstByte = dataArray.first().toPositiveInt()
        when {
            firstByte == ('#'.toByte()).toPositiveInt() -> {
                if (dataArray.size == SELF_DEFINE_MODE_DATA_LENGTH) {
                    mUsbSerialDevice?.isAssignedDeviceCorrect = true
                    mSerialPortViewModel?.mIsOBD2GetData?.postValue(true)
                    mRecvDataCount = if (mRecvDataCount < 1000) { mRecvDataCount + 1
                    } else 0
                    // The end index lastIndex - 1 is exclusive, so both the '\r' and the '\n' are
                    // removed, along with the leading '#'.
                    val carInfoList =
                        dataArray.copyOfRange(1, dataArray.lastIndex - 1).toString(Charsets.UTF_8)
                            .split(',')
                    val obd2Bean = UpdateCanDataJsonPost.OBD2Bean().apply {
                        // Integer fields go through toInt, so a value containing a decimal point
                        // falls back to 0 in the catch.
                        engineCoolantTemp = try { carInfoList[0].toInt() } catch (e: NumberFormatException) { 0 }
                        engineRPM = try { carInfoList[1].toInt() } catch (e: NumberFormatException) { 0 }
                        vehicleSpeed = try { carInfoList[2].toInt() } catch (e: NumberFormatException) { 0 }
                        mSerialPortViewModel?.mGetCanSpeed?.postValue(vehicleSpeed.toString()) //實時更新速度
                        // Raw integers are divided by 100. For example, "17" gives 0.17.
                        oxygenSensor = try { carInfoList[3].toDouble() / 100 } catch (e: NumberFormatException) { 0.0 }
                        shortTermFuelTrim = try { carInfoList[4].toDouble() } catch (e: NumberFormatException) { 0.0 }
                        massAirFlowPressureSensor =
                            try { carInfoList[5].toDouble() / 100 } catch (e: NumberFormatException) { 0.0 }
                    }
                    mOBD2Bean = obd2Bean
                    onReceiverListener?.invoke(obd2Bean)
                }
            }
            // Creates a bean on the first reply so that values from separate PID replies
            // accumulate in the same object.
            dataArray[0].toPositiveInt() == ('7'.toByte()).toPositiveInt() &&
                dataArray[1].toPositiveInt() == ('E'.toByte()).toPositiveInt() &&
                dataArray[2].toPositiveInt() == ('8'.toByte()).toPositiveInt() -> {
                mUsbSerialDevice?.isAssignedDeviceCorrect = true
                if (mOBD2Bean == null) mOBD2Bean = UpdateCanDataJsonPost.OBD2Bean()
                mRecvDataCount = if (mRecvDataCount < 1000) { mRecvDataCount + 1
                } else 0
                // For example, "7E8 03 41 0D 32\r\n" has its CR LF trimmed and splits into five
                // tokens.
                parserPIDValue(String(dataArray).trim().split(" "))
            }
            dataArray[0].toPositiveInt() == ('A'.toByte()).toPositiveInt() &&
                dataArray[1].toPositiveInt() == ('T'.toByte()).toPositiveInt() -> {
                mUsbSerialDevice?.isAssignedDeviceCorrect = true
                mSerialPortViewModel?.mIsOBD2GetData?.postValue(true)
                // Checks indexes 3, 4 and 6 because in "AT SP 0" the 'S' is at 3, the 'P' at 4 and
                // the '0' at 6.
                if (dataArray[3].toPositiveInt() == ('S'.toByte()).toPositiveInt() &&
                    dataArray[4].toPositiveInt() == ('P'.toByte()).toPositiveInt() &&
                    dataArray[6].toPositiveInt() == ('0'.toByte()).toPositiveInt()) {
                    // start calls initParams before each new sequence, and initParams stops any
                    // thread started here earlier.
                    startRegularQueryThread()
                }
            }
        }
    }

    /**
     * Tokens split on spaces, the line's CR LF trimmed off first: [0] header, [1] length, [2]
     * mode, [3] PID, [4..] data bytes.
     * Example: "7E8 03 41 0D 32" gives PID "0D" and a speed of 0x32 = 50 km/h.
     */
    private fun parserPIDValue(listParams: List<String>?) {
        listParams?.let {
            PID_RESPONSE_BYTE_COUNT[it[3]] // response PID 取得 0x-xx 推算對應 PID 預計會回傳的資料量

            /** 解析 response pid
             *  7   E   8Byte PID      DataA DataB DataC DataD >
             *  3   E   8 06 00        00    00    00    00    >
             */

            // 使用 List 中的索引值，由位元組推算 PID 格式內容
            when (it[3]) {

                //X (車速)
                "0D" -> {
                    val vehicleSpeed = it[4].toInt(16)
                    if(mIsWriteLog) Utility.writeToFile("車速: $vehicleSpeed Km/h\n", logFileName)
                    mOBD2Bean?.vehicleSpeed = vehicleSpeed
                    mSerialPortViewModel?.mGetCanSpeed?.postValue(vehicleSpeed.toString())
                }

                //((X*256) + Y) / 4 (轉速)
                "0C" -> {
                    // Tokens are joined before parsing. For example, "1A" and "F8" give 0x1AF8 =
                    // 6904, divided by 4 gives 1726 rpm.
                    val engineSpeed = ("${it[4]}${it[5]}".toInt(16)) / 4
                    if(mIsWriteLog) Utility.writeToFile("轉速: $engineSpeed rpm\n", logFileName)
                    mOBD2Bean?.engineRPM = engineSpeed
                }

                //(X – 40); (水溫)
                "05" -> {
                    // For example, 0x7B = 123 gives 123 - 40 = 83 ℃.
                    val engineCoolantTemp = it[4].toInt(16) - 40
                    if(mIsWriteLog) Utility.writeToFile("水溫: $engineCoolantTemp ℃\n", logFileName)
                    mOBD2Bean?.engineCoolantTemp = engineCoolantTemp
                }

                //X / 200 (V)
                //(Y – 128) * 100/128
                "15" -> {
                    // For example, 0x5A = 90 gives 0.45 V.
                    val oxygenSensor = ("${it[4]}".toInt(16).toDouble()) / 200
                    // Y * 25/32 - 100 equals (Y - 128) * 100/128. For example, 0x80 gives 0 %.
                    val shortTermFuelTrim = ("${it[5]}".toInt(16).toDouble() * (25.0 / 32.0)) - 100
                    mOBD2Bean?.oxygenSensor = oxygenSensor
                    mOBD2Bean?.shortTermFuelTrim = shortTermFuelTrim
                }

                //(256 * X + Y) / 100 (g/sec)
                "10" -> {
                    // For example, "01" and "F4" give 0x01F4 = 500, so 5.0 g/s.
                    val massAirFlowPressureSensor = ("${it[4]}${it[5]}".toInt(16)).toDouble() / 100
                    mOBD2Bean?.massAirFlowPressureSensor = massAirFlowPressureSensor
                }

                //(X*16777216)+(Y*65536)+(Z*256)+Q (里程)
                "A6" -> {
                    // The four bytes are read big-endian in Double and converted to Int
                    // afterwards. For example, 00 00 01 00 gives 256.
                    val odometer = (("${it[4]}".toInt(16)) * 2.0.pow(24.0)) + (("${it[5]}".toInt(16)) * 2.0.pow(16.0)) +
                        (("${it[6]}".toInt(16)) * 2.0.pow(8.0)) + ("${it[7]}".toInt(16))
                    mOBD2Bean?.odometer = odometer.toInt()
                }

                // 尋找支援的 PID 清單
                "00", "20", "40", "60", "80", "A0" -> {
                    // The four bytes are concatenated into 32 bits. Bit i, counted from the left,
                    // marks PID offset + i + 1. For example, a first bit of '1' in the "20" reply
                    // marks 0x21.
                    var binaryStr = ""
                    for (i in 0..3) {
                        binaryStr += it[i + 4].toInt(16).toString(2).padStart(8, '0') // 把 ReponseBytes 轉二進制(Binary)
                    }
                    getSupportPIDs(binaryStr, it[3].toInt(16))
                }
                else -> {}
            }
        }
    }

    /**
     * Appends CR LF when missing, so "01 0D" is sent as "01 0D\r\n". After each write it sleeps
     * 100 ms on the caller's thread to space commands out. Nothing is sent while the device is
     * null.
     */
    internal fun sendCommand(command: String) {
        var checkCommand = command
        if (!command.contains("\r\n")) checkCommand = "$command\r\n"
        val bytes = checkCommand.toByteArray()
        mUsbSerialDevice?.let { device ->
            if(mIsWriteLog) Utility.writeToFile("sendCMD: $checkCommand", logFileName)
            device.write(bytes)
            Thread.sleep(100L)
        }
    }

    private fun getSupportPIDs(binaryStr: String, pidOffset: Int) {
        for ((index, content) in binaryStr.withIndex()) {
            if (content.toString() == "1") {
                // toHexString gives lower case with no padding, so PID 13 is stored as "d".
                val p = Integer.toHexString(index + 1 + pidOffset)
                mSupportPidList.add(p)
            }
        }
    }

    /**
     * Returns null until the first bean is built.
     */
    fun getCanSpeed(): Int? {
        return mOBD2Bean?.vehicleSpeed
    }

    fun setOnReceiveListener(onReceiverListener: (UpdateCanDataJsonPost.OBD2Bean) -> Unit) {
        this@OBD2BridgeSwiSysHelper.onReceiverListener = onReceiverListener
    }

    /**
     * The three polls block for at least 300 ms. Their replies arrive through prepareSerialData,
     * so the bean pushed here holds values decoded from earlier replies.
     */
    internal fun regularQuery() {
        sendCommand("01 0D")
        sendCommand("01 0C")
        sendCommand("01 05")

        onReceiverListener?.run {
            mOBD2Bean?.let { this.invoke(it) }
        }
    }

    private var mThreadRegularQuery: Thread? = null

    /**
     * Loops until interrupted. An interrupt during any of the sleeps ends the thread through the
     * InterruptedException catch.
     */
    private fun startRegularQueryThread() {
        mThreadRegularQuery = Thread(Runnable {
            try {
                while (!(Thread.currentThread().isInterrupted)) {
                    regularQuery()
                    Thread.sleep(10)
                }
            } catch (e: InterruptedException) {
                DebugHelper.debugLog(TAG, "Thread exception: $e")
            }
        })

        mThreadRegularQuery?.let {
            it.start()
        }
    }

    fun stopRegularQueryThread() {
        mThreadRegularQuery?.interrupt()
        mThreadRegularQuery = null
    }

    /**
     * The first check runs after 30 s, then every 15 s. lastRecvCount starts at 0, so if nothing
     * has been decoded by the first check, a restart follows. The restart is posted to the main
     * Looper because start creates Handlers, and the Timer thread has no Looper. Each call
     * replaces mTimer with a new Timer.
     */
    fun startCheckTimer() {
        mTimer = Timer() // 開啟 timer，檢查是否有資料回傳.
        mTimer.schedule(object : TimerTask() {
            var lastRecvCount = 0
            override fun run() {
                if (lastRecvCount == mRecvDataCount) { // 相同表示沒有收到新的資料
                    DebugHelper.debugLog(TAG, "no find correct data, try reinit")
                    Handler(Looper.getMainLooper())
                        .post { start(mTransportMode) }
                } else {
                    DebugHelper.debugLog(TAG, "-------")
                    lastRecvCount = mRecvDataCount
                }
            }
        }, 30000, 15000) // initialDelay, delay
    }

    /**
     * Cancels only the Timer created by the most recent startCheckTimer.
     */
    fun stopCheckTimer() {
        mTimer.cancel()
        mTimer.purge()
    }

    fun writeLog(isWrite: Boolean) {
        // A new file name is chosen on every call, including calls that turn logging off.
        logFileName = "obdLog_${Utility.getLogCurTime()}"
        if(isWrite) Utility.writeToFile("===StartWriteLog===", logFileName)
        mIsWriteLog = isWrite
    }

    /**
     * Byte is signed, so masking maps values such as 0xF8 (-8) to 248, and comparisons work in the
     * range 0 to 255.
     */
    private fun Byte.toPositiveInt() = toInt() and 0xFF

}
