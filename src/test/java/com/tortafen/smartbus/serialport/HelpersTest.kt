/*
 * Drives each device helper's entry method with one well-formed input and checks what the helper
 * posts to the SerialPortViewModel or writes back to the port. A fresh CH340 port is opened before
 * each test, and written drains whatever the app has sent since the last read, so each check sees
 * only the bytes from the step before it. Helpers called without an instance keep their port,
 * listener and buffers between tests, so those tests clear them in finally blocks.
 */
package com.tortafen.smartbus.serialport

import com.felhr.usbserial.UsbSerialDevice
import com.tortafen.smartbus.bluetooth.CanInfo
import com.tortafen.smartbus.bluetooth.CanType
import com.tortafen.smartbus.bluetooth.TpmsInfo
import com.tortafen.smartbus.data.AlcoholMeasure
import com.tortafen.smartbus.data.AlcoholockEventInfo
import com.tortafen.smartbus.data.TPMSState
import com.tortafen.smartbus.data.TPMSThreshold
import com.tortafen.smartbus.data.fleetms.post.UpdateCanDataJsonPost
import com.tortafen.smartbus.serialport.AdasEventTypeManager.AdasEvent
import com.tortafen.smartbus.serialport.DmsEventTypeManager.DmsEvent
import com.tortafen.smartbus.serialport.devices.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** One valid frame per device helper, fed to its own entry method, and what it posts or writes. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeSerialConnection::class])
class HelpersTest {
    private val vm = SerialPortViewModel()
    private lateinit var port: UsbSerialDevice
    /**
     * Each read empties the fake connection's buffer, so a second read in a row returns an empty
     * array.
     */
    private val written get() = Usb.conn(port).take()

    @Before
    fun open() {
        // A fresh port for each test; attaching again at the same default path replaces the
        // earlier device in the shadow UsbManager.
        port = Usb.open()
    }

    @Test
    fun adasIvag4() {
        AdasIVAG4DataHelper().apply { setSerialPortViewModel(vm); setUsbSerialDevice(port) }
            .prepareSerialData(hex("A0 14 00 80" + " 00".repeat(17) + " 80 DE"))
        assertEquals(Pair("CHIMEI IVAG4", AdasEvent.FCW), vm.mADASStateLiveData.now())
        // A valid frame marks the port as the right device; ErrorPathsTest shows that a bad
        // checksum leaves it unmarked.
        assertTrue(port.isCorrectDevice)
    }

    @Test
    fun adasMobileEye6() {
        AdasMobileEye6DataHelper().apply { setSerialPortViewModel(vm); setUsbSerialDevice(port) }
            .prepareSerialData(hex("7E 02 E0 0E 00 01 00 00 00 00 00 02 00 00 00 00 00 00 7E 03"))
        assertEquals(Pair("MobileEye-6", AdasEvent.LDW), vm.mADASStateLiveData.now())
    }

    @Test
    fun adasMobileEye6EndMarkerInItsOwnRead() {
        val h = AdasMobileEye6DataHelper().apply { setSerialPortViewModel(vm); setUsbSerialDevice(port) }
        // The 7E 03 end marker only arrives in the second call, and the result is checked after
        // that, so the bytes of the first call must be kept until the marker comes.
        h.prepareSerialData(hex("7E 02 E0 0E 00 01 00 00 00 00 00 02 00 00 00 00 00 00"))
        h.prepareSerialData(hex("7E 03"))
        assertEquals(Pair("MobileEye-6", AdasEvent.LDW), vm.mADASStateLiveData.now())
    }

    @Test
    fun adasMobileEyeCan() {
        AdasMobileEyeCanDataHelper().apply { setSerialPortViewModel(vm); setUsbSerialDevice(port) }
            .prepareSerialData(hex("AA 00 00 07 00 00 01 00 00 00 02 00 00 00 00 00 00 00 00 55 55"))
        assertEquals(Pair("MobileEye-6", AdasEvent.LDW), vm.mADASStateLiveData.now())
    }

    @Test
    fun dmsChiMei() {
        DmsChiMeiDataHelper().apply { setSerialPortViewModel(vm); setUsbSerialDevice(port) }
            .prepareSerialData(hex("A0 10 00 04" + " 00".repeat(13) + " 04 DE"))
        assertEquals(Pair("ChiMei Dms", DmsEvent.PHONE), vm.mDMSStateLiveData.now())
    }

    @Test
    fun multiDmsAdas() {
        val h = MultiDmsAdasHelper().apply { setSerialPortViewModel(vm); setUsbSerialDevice(port) }
        // The expected speed and rpm match the bytes 3C (60) and 0B B8 (3000, high byte first).
        h.prepareSerialData(hex("5B 49 41 44 3C 00 00 00 0B B8 00 00 00 00 00 00 00 00 00 00 02 00 00 5D"))
        assertEquals(Pair("MDAS-9", AdasEvent.FCW), vm.mADASStateLiveData.now())
        val m = vm.mMdasModelLiveData.now()!!
        assertEquals(listOf("60", "3000", true), listOf(m.speed, m.rpm, m.isFcw))
        // The bytes 4A 4F 48 4E are the ASCII letters of the expected driver name.
        h.prepareSerialData(hex("5B 79 41 58 00 00 00 00 08 4A 4F 48 4E 00 00 00 00 00 00 5D"))
        assertEquals(Pair("MDAS7", DmsEvent.PHONE), vm.mDMSStateLiveData.now())
        assertEquals("JOHN", vm.mMovonDriverName.now())
    }

    @Test
    fun alcoholTester() {
        AlcoholDataHelper().apply { setSerialPortViewModel(vm) }.prepareSerialData(hex("EA 00 12 00 19 5A 0A"))
        assertEquals(AlcoholMeasure("量測結果  : 酒精值: 0.25", 0.25), vm.mAlcoholUsbSerialDeviceLiveData.now())
    }

    @Test
    fun alcolockV3EventIsPostedAndAcked() {
        AlcolockV3DataHelper.setSerialPortViewModel(vm); AlcolockV3DataHelper.setUsbSerialDevice(port)
        AlcolockV3DataHelper.prepareSerialData(hex("FC 01 05 FB")) // a frame of only its message ID does not hold up the next
        AlcolockV3DataHelper.prepareSerialData(hex("FC 13 01 00 00 00 00 00 00 40 00 00 00 00 00 41 42 39 30 00 00 DF"))
        assertEquals(AlcoholockEventInfo(16384, 946656000000), vm.mAlcoholLockEventLiveData.now())
        // The event frame is acknowledged with this fixed reply.
        assertArrayEquals(hex("FC 02 02 00 DE"), written)
        // The ack above was drained by the check, so this read holds only the frame from sendToV3.
        AlcolockV3DataHelper.sendToV3(7, 2)
        assertArrayEquals(hex("FC 02 07 02 9D"), written)
    }

    @Test
    fun canReceiver() {
        val got = mutableListOf<CanInfo>()
        CanDataHelper2.setSerialPortViewModel(vm); CanDataHelper2.setUsbSerialDevice(port)
        // The listener receives the parsed CanInfo as its receiver.
        CanDataHelper2.setOnReceiveListener { got.add(this) }
        try {
            CanDataHelper2.prepareSerialData("^J18FEF1^:150.996^:EOF\r\n".toByteArray())
            assertEquals(listOf(CanInfo(CanType.WHEEL_BASED_VEHICLE_SPEED, "150.996")), got)
            assertEquals("150.996", vm.mGetCanSpeed.now())
            // getCanSpeed drops the fraction, so 150.996 gives 150.
            assertEquals(150, CanDataHelper2.getCanSpeed())
            // The flag is cleared so the next check can tell whether anything is posted again.
            vm.mIsCanGetData.value = null
            CanDataHelper2.prepareSerialData("\r\n".toByteArray()) // no frame: nothing posted again
            assertNull(vm.mIsCanGetData.now())
            // the next frame starts in the read that ends this one: each is parsed once
            got.clear()
            CanDataHelper2.prepareSerialData("^J18FEF1^:42.500^:EOF\r\n^J18FE".toByteArray())
            CanDataHelper2.prepareSerialData("F1^:43.500^:EOF\r\n".toByteArray())
            assertEquals(listOf("42.500", "43.500"), got.map { it.value })
            // the read that ends a frame may start the next one too
            got.clear()
            CanDataHelper2.prepareSerialData("^J18FEF1^:44.500^:EOF\r\n^J18FE".toByteArray())
            CanDataHelper2.prepareSerialData("F1^:45.500^:EOF\r\n^J18FE".toByteArray())
            CanDataHelper2.prepareSerialData("F1^:46.500^:EOF\r\n".toByteArray())
            assertEquals(listOf("44.500", "45.500", "46.500"), got.map { it.value })
        } finally {
            // The listener, port and buffered bytes are cleared even when an assertion fails,
            // since the helper is used without an instance.
            CanDataHelper2.onReceiverListener = null; CanDataHelper2.setUsbSerialDevice(null); CanDataHelper2.clearCacheData()
        }
    }

    @Test
    fun obd2SelfDefineLine() {
        var bean: UpdateCanDataJsonPost.OBD2Bean? = null
        OBD2BridgeSwiSysHelper.setSerialPortViewModel(vm); OBD2BridgeSwiSysHelper.setUsbSerialDevice(port)
        OBD2BridgeSwiSysHelper.setOnReceiveListener { bean = it }
        try {
            // The expected values read the fourth and sixth fields scaled by 1/100 (0450 gives
            // 4.5, 2500 gives 25.0) and the others as written, with leading zeros dropped.
            OBD2BridgeSwiSysHelper.prepareSerialData("#085,1500,060,0450,-1.5,2500\r\n".toByteArray())
            val b = bean!!
            assertEquals(listOf(85, 1500, 60, 4.5, -1.5, 25.0), listOf(b.engineCoolantTemp, b.engineRPM, b.vehicleSpeed,
                b.oxygenSensor, b.shortTermFuelTrim, b.massAirFlowPressureSensor))
            // An OBD-II mode 01 reply (41) for PID 0D, vehicle speed: the data byte 0x32 is 50.
            OBD2BridgeSwiSysHelper.prepareSerialData("7E8 03 41 0D 32 \r\n>".toByteArray())
            assertEquals("50", vm.mGetCanSpeed.now())
            // the last data byte right before CR LF
            OBD2BridgeSwiSysHelper.prepareSerialData("7E8 03 41 0D 33\r\n7E8 04 41 10 01 A4\r\n".toByteArray())
            assertEquals("51", vm.mGetCanSpeed.now())
            // PID 10 is mass air flow, (256 × A + B) / 100 in OBD-II: (256 × 0x01 + 0xA4) / 100 =
            // 420 / 100 = 4.2.
            assertEquals(4.2, OBD2BridgeSwiSysHelper.mOBD2Bean!!.massAirFlowPressureSensor, 0.001)
        } finally {
            // Removes the listener even when a check fails, because the helper is used without an
            // instance.
            OBD2BridgeSwiSysHelper.onReceiverListener = null
        }
    }

    @Test
    fun eEasyPacket() {
        // A 214-byte frame that is zero apart from the fields set below and ends in 0x0A; 0x0D is
        // appended when it is fed.
        val f = ByteArray(214)
        fun put(at: Int, v: String) = hex(v).copyInto(f, at)
        // CAR_NUMBER is expected to be these bytes at offset 44 read backwards, so 4321-CBA gives
        // ABC-1234.
        put(0, "FF FF"); "ASOMROF".toByteArray().copyInto(f, 36); "4321-CBA".toByteArray().copyInto(f, 44)
        put(54, "10 27 00 50 3C"); put(60, "05 04 03 02 01 18 20 03"); put(71, "1E 19"); put(76, "1E 79 64")
        put(81, "B8 0B"); f[213] = 0x0A
        var heard: eEasyDataBean? = null
        EEasyEDCPPacketDataHelper.setSerialPortViewModel(vm)
        EEasyEDCPPacketDataHelper.setOnReceiveListener { heard = it }
        EEasyEDCPPacketDataHelper.prepareSerialData(f + bytes(0x0D))
        val b = EEasyEDCPPacketDataHelper.getEEasyDataBean()!!
        // The listener receives the same object the getter returns, not a copy.
        assertTrue(heard === b)
        assertEquals(listOf("ABC-1234", 1000.0f, 80, 60, 3000, 25500000L, 121500000L, 10.0f),
            listOf(b.CAR_NUMBER, b.DR_MILE, b.REMAINING_BATTERY, b.SPEED, b.MOTOR_SPEED, b.LAT, b.LON, b.TOTAL_CURRENT))
        assertEquals("60", vm.mGetCanSpeed.now())
        put(69, "01 F4") // minutes 30.0500
        EEasyEDCPPacketDataHelper.prepareSerialData(f + bytes(0x0D))
        // 30.0500 minutes / 60 = 0.500833 degrees, so latitude 25.500833 is held in millionths as
        // 25500833; the first frame's 25500000 is 25 degrees 30 minutes.
        assertEquals(25500833L, EEasyEDCPPacketDataHelper.getEEasyDataBean()!!.LAT)
        // Clears the shared bean and listener so later tests start without them.
        EEasyEDCPPacketDataHelper.mEEasyDataBean = null; EEasyEDCPPacketDataHelper.onReceiverListener = null
    }

    @Test
    fun flowOfPeopleCamera() {
        FlowOfPeopleCamera.setSerialPortViewModel(vm); FlowOfPeopleCamera.setUsbSerialDevice(port)
        try {
            // From the byte after 0x63 through the checksum, the bytes sum to 0 modulo 256:
            // A0+10+06+05+03+02+01+01+01+3D = 0x100.
            FlowOfPeopleCamera.prepareSerialData(hex("63 A0 10 06 05 00 00 00 03 00 00 00 02 00 01 01 01 00 3D 0D"))
            val i = vm.mFlowOfPeopleLiveData.now()!!
            assertEquals(listOf(5, 3, 2, "開門", "正常", "無遮擋"),
                listOf(i.frontIn, i.frontOut, i.remainingPeople, i.doorState, i.cameraState, i.shelterState))
            // the count reply (0x28): the four totals
            FlowOfPeopleCamera.prepareSerialData(hex("63 A0 11 28 05 00 00 00 03 00 00 00 02 00 00 00 01 00 00 00 1C 0D"))
            val t = vm.mFlowOfPeopleLiveData.now()!!
            assertEquals(listOf(5, 3, 2, 1), listOf(t.frontIn, t.frontOut, t.backIn, t.backOut))
            // a count of 13 is the end byte's value
            FlowOfPeopleCamera.prepareSerialData(hex("63 A0 10 06 0D 00 00 00 03 00 00 00 02 00 01 01 01 00 35 0D"))
            assertEquals(13, vm.mFlowOfPeopleLiveData.now()!!.frontIn)
            FlowOfPeopleCamera.sendCMDtoDevice(FlowOfPeopleCamera.CMD_CLEAR, 1, null)
            // The clear command keeps the same sum: 01+02+07+00+F6 = 0x100.
            assertArrayEquals(hex("63 01 02 07 00 F6 0D"), written)
        } finally {
            // The port is detached even when a check fails.
            FlowOfPeopleCamera.setUsbSerialDevice(null)
        }
    }

    @Test
    fun formosaBattery() {
        val h = FormosaPowerBatteryModbusHelper().apply { setSerialPortViewModel(vm); setUsbSerialDevice(port) }
        h.requestFormosaPowerBatteryData(2)
        // A Modbus read-holding-registers request (function 03) to unit 1 for 0x17 = 23 registers
        // starting at address 7, with the CRC last.
        assertArrayEquals(hex("01 03 00 07 00 17 B4 05"), written)
        // The reply's byte count, 0x2E = 46, is 23 registers × 2, followed by the two CRC bytes 1C
        // 25.
        h.prepareSerialData(hex("01 03 2E 1E 81 00 00 00 00 00 64 00 1B 00 00 00 03 00 00 00 89 00 00 00 06 00 00 00 01 00 00 08 00 00 00 00 00 00 12 00 00 00 3A 00 00 00 00 00 64 1C 25"))
        val i = vm.mFormosaPowerBatteryLiveData.now()!!
        assertEquals(listOf(79.0f, "閒置", 100, 27, 3, 137, 100), listOf(i.VB, i.CIDR, i.SOC, i.T_AVG, i.CompressCount, i.CompressCountSUM, i.SOH))
        h.stopQueryTimer()
    }

    @Test
    fun tpmsAscii() {
        TPMSDataHelper().apply { setSerialPortViewModel(vm); setUsbSerialDevice(port) }
            .prepareSerialData("\$TH,000000,01,1200,0800,085\r\n\$S,000,01,1000,OK,030,OK\r\n".toByteArray())
        assertEquals(TPMSThreshold(1, 1200, 800, 85), vm.mTPMSThresholdListFormTPMSSerialDeviceLiveData.now()!![0])
        assertEquals(TPMSState(1, 1000, "OK", 30, "OK"), vm.mTPMSStateListFormTPMSSerialDeviceLiveData.now()!![0])
    }

    @Test
    fun tpmsBinary() {
        TPMSDataHelper2.setSerialPortViewModel(vm); TPMSDataHelper2.setUsbSerialDevice(port)
        try {
            TPMSDataHelper2.prepareSerialData(hex("53 B5 41 42 43 2D 31 32 10 01 4B 03 84 04 00 0A"))
            // The bytes 41 42 43 2D 31 32 are the ASCII characters of the expected plate.
            assertEquals("ABC-12", vm.mTpmsCarPlateLiveData.now())
            assertEquals(listOf(TpmsInfo("前車", "1", "25", "900", "電量過低")), vm.mTpmsInfosLiveData.now())
            TPMSDataHelper2.sendStartCarSpeed(60)
            // The speed 60 goes out as the fourth byte, 0x3C.
            assertArrayEquals(hex("53 A2 AA 3C FF FF FF FF 67 0A"), written)
            TPMSDataHelper2.sendStartCounter(RuntimeEnvironment.getApplication())
            assertArrayEquals(hex("53 C3 10 20 C2 FF FF FF 9D 0A"), written)
            TPMSDataHelper2.prepareSerialData(hex("53 B3 10 01 00 03 20 02 00 07 00 0A"))
            assertEquals(listOf(TpmsInfo("前車", "1", countNum = "3"), TpmsInfo("尾車", "2", countNum = "7")),
                vm.mTpmsInfosLiveData.now())
            // frames cut short at a 0x0A data byte are dropped without a throw
            listOf("53 B3 0A", "53 B5 41 42 43 2D 31 32 0A", "53 BC 01 0A", "53 B7 01 0A").forEach {
                TPMSDataHelper2.prepareSerialData(hex(it))
            }
        } finally {
            // The port is detached even when a check fails.
            TPMSDataHelper2.setUsbSerialDevice(null)
        }
    }

    @Test
    fun tpmsOroTechRules() {
        val h = TPMS_OROTechW604DataHelper()
        assertEquals("左前", h.getPosition(0.toByte()))
        assertTrue(h.getAlert(0x48.toByte()).contains("溫度過高"))
    }

    @Test
    fun ticketMachineAcerStartShiftIsAcked() {
        TicketMachineAcerDataHelper.setSerialPortViewModel(vm); TicketMachineAcerDataHelper.setUsbSerialDevice(port)
        TicketMachineAcerDataHelper.prepareSerialData(hex("02 C1 01 00 00 05 00 15 00 01 33 30 37 00 00 00 00 00 01 30 00 F1 53 65 44 31 32 33 34 35 64 03"))
        // Each ack raises the type byte by one (C1 gets C2, C3 gets C4) and echoes the sequence
        // byte plus one: 01 to 02 here, then 05 to 06, 07 to 08 and 09 to 0A below.
        assertArrayEquals(hex("02 C2 02 00 00 05 00 01 00 00 C6 03"), written)
        // an escaped DLE followed by an escaped STX (payload 01 10 02 53 65) is unescaped to both
        TicketMachineAcerDataHelper.prepareSerialData(hex("02 C3 05 00 00 07 00 07 00 01 10 10 10 02 53 65 E3 03"))
        assertArrayEquals(hex("02 C4 06 00 00 07 00 01 00 00 C6 03"), written)
        // the checksum byte, not escaped, equals DLE and then EC
        TicketMachineAcerDataHelper.prepareSerialData(hex("02 C3 07 00 00 07 00 05 00 01 53 65 E3 00 10 03"))
        assertArrayEquals(hex("02 C4 08 00 00 07 00 01 00 00 C8 03"), written)
        // The frame is still acked even though a 0x03 sits right before the closing 0x03.
        TicketMachineAcerDataHelper.prepareSerialData(hex("02 C3 09 00 00 07 00 05 00 01 53 65 FE 00 03 03"))
        assertArrayEquals(hex("02 C4 0A 00 00 07 00 01 00 00 CA 03"), written)
    }

    @Test
    fun carRecorderClientronMileage() {
        CarRecorderClientronDataHelper.setSerialPortViewModel(vm); CarRecorderClientronDataHelper.setUsbSerialDevice(port)
        CarRecorderClientronDataHelper.prepareSerialData(hex("7E 0F 09 00 15 80") + "123456789012345".toByteArray() +
            hex("00 01" + " 00".repeat(17) + " 00 01 23 45 C5 7E"))
        // The expected 1234.5 matches the bytes 00 01 23 45 read as decimal digits with one
        // decimal place.
        assertEquals(1234.5, CarRecorderClientronDataHelper.mMiles, 0.001)
        assertTrue(written.isNotEmpty()) // platform ACK
        // mMiles is reset so that the next frame has to set it again.
        CarRecorderClientronDataHelper.mMiles = 0.0
        // body data 7D 01 (sent as 7D 01 01): the 0x01 after the escaped 0x7D is kept
        CarRecorderClientronDataHelper.prepareSerialData(hex("7E 0F 09 00 15 80") + "123456789012345".toByteArray() +
            hex("00 01 7D 01 01" + " 00".repeat(15) + " 00 01 23 45 B9 7E"))
        // The unescaped body has 7D 01 in place of two zero bytes, so the mileage is at the same
        // place and reads the same.
        assertEquals(1234.5, CarRecorderClientronDataHelper.mMiles, 0.001)
        CarRecorderClientronDataHelper.mMiles = 0.0
    }

    @Test
    fun carRecorderJassLinLine() {
        CarRecorderJassLinDataHelper().apply { setSerialPortViewModel(vm); setUsbSerialDevice(port) }
            .prepareSerialData(("\$GPS," + "X".repeat(31) + ",20240102030405,E:121500000,N25000000,A,523,9,1234,58\r\n").toByteArray())
        assertTrue(port.isCorrectDevice)
    }

    @Test
    fun ticketMachineKeypad() {
        val h = SerialPortHelper()
        // The reply to a text frame is a single 0x0D.
        h.prepareSerialData(port, hex("05 08 B4 FA B8 D5 0D"), vm)
        assertEquals("測試", vm.mStringFormTicketDeviceLiveData.now())
        assertArrayEquals(bytes(0x0D), written)
        h.prepareSerialData(port, hex("03 03 50 0D"), vm)
        assertEquals(5, vm.mTicketUsbSerialDeviceNumbersLiveData.now())
        h.prepareSerialData(port, hex("02 00 0D"), vm)
        assertArrayEquals(bytes(0xAA), written)
        h.prepareSerialData(port, hex("FF 05 08 41 42 43 44 0D"), vm) // addressed frame
        assertEquals("ABCD", vm.mStringFormTicketDeviceLiveData.now())
        assertArrayEquals(bytes(0x0D), written)
        // A leading F0 is handled like FF, with the same text and the same reply.
        h.prepareSerialData(port, hex("F0 05 08 45 46 47 48 0D"), vm)
        assertEquals("EFGH", vm.mStringFormTicketDeviceLiveData.now())
        assertArrayEquals(bytes(0x0D), written)
        // a 64 x 25 graph is 200 bytes: 57 with the first reply, then 62 per request
        val replies = listOf("04 0B 40 19 0D", "02 01 0D", "02 01 0D", "02 01 0D").map { h.prepareSerialData(port, hex(it), vm); written[0].toInt() }
        assertEquals(listOf(0x0B, 0x0B, 0x0B, 0x0D), replies)
        assertArrayEquals(hex("02 0D 58 58"), h.getSendByteArray("10", 4))
    }

    @Test
    fun routeSigns() {
        RouteLiHow.setUsbSerialDevice(port); RouteYJ.setUsbSerialDevice(port)
        try {
            RouteLiHow.sendRouteLineCmdToDevice(12)
            assertArrayEquals(RouteDisplayCmdHelper.getCmdToSerial(12), written)
            RouteLiHow.sendRouteStationCmdToDevice(0, 'D', false, 12, false, "AB")
            val station = written
            // The station frame is 0x01, the ASCII text, 0x02 and one final byte.
            assertArrayEquals(("\u0001" + "00D0C00AB\u0002").toByteArray() + station.last(), station)
            // The XOR of every byte is zero, so the final byte equals the XOR of all the bytes
            // before it.
            assertEquals(0L, station.fold(0L) { a, b -> a xor b.toLong() })
            RouteYJ.sendRouteLineCmdToDevice(1)
            val yj = written
            // Only the fixed bytes of the frame are checked: BB first, 10 and 02 at offsets 1 and
            // 3, and 55 last.
            assertEquals(listOf(0xBB, 0x10, 0x02, 0x55), listOf(yj[0], yj[1], yj[3], yj.last()).map { it.toInt() and 0xFF })
            RouteYJ.clearDisPlay()
            assertArrayEquals(hex("BB 10 05 04 19 00 55"), written)
        } finally {
            // Both ports are detached even when a check fails.
            RouteLiHow.setUsbSerialDevice(null); RouteYJ.setUsbSerialDevice(null)
        }
    }
}
