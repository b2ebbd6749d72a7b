/*
 * Feeds each serial device helper a frame it must reject, then checks that nothing reaches the
 * SerialPortViewModel and, where a port is attached, that nothing is written back. Each frame
 * copies one that HelpersTest accepts and changes one thing: the checksum byte, the length by one
 * byte, or the start byte. The config routes every USB connection through FakeSerialConnection.
 * JUnit makes a new instance for each test method, so vm starts empty, and a null LiveData means
 * this test's frame posted nothing.
 */
package com.tortafen.smartbus.serialport

import com.tortafen.smartbus.data.AlcoholockEventInfo
import com.tortafen.smartbus.serialport.devices.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Frames the helpers must drop: bad checksum, short frame, wrong start byte. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeSerialConnection::class])
class ErrorPathsTest {
    private val vm = SerialPortViewModel()

    @Test
    fun badChecksumIsDropped() {
        val port = Usb.open()
        FlowOfPeopleCamera.setSerialPortViewModel(vm); FlowOfPeopleCamera.setUsbSerialDevice(port)
        // This is the frame HelpersTest.flowOfPeopleCamera accepts, with checksum 3E in place of
        // 3D. The bytes from A0 through the checksum then sum to 0x101 instead of 0x100.
        FlowOfPeopleCamera.prepareSerialData(hex("63 A0 10 06 05 00 00 00 03 00 00 00 02 00 01 01 01 00 3E 0D"))
        // FlowOfPeopleCamera is called without an instance, so its port is detached again before
        // later tests run.
        FlowOfPeopleCamera.setUsbSerialDevice(null)
        assertNull(vm.mFlowOfPeopleLiveData.now())
        // A rejected frame leaves the port unmarked, while the accepted IVAG4 frame in HelpersTest
        // marks it.
        assertTrue(!port.isCorrectDevice)
        // The checksum byte is 81 here, where the accepted frame has 80.
        AdasIVAG4DataHelper().apply { setSerialPortViewModel(vm) }.prepareSerialData(hex("A0 14 00 80" + " 00".repeat(17) + " 81 DE"))
        assertNull(vm.mADASStateLiveData.now())
        AlcolockV3DataHelper.setSerialPortViewModel(vm); AlcolockV3DataHelper.setUsbSerialDevice(port)
        // The frame ends in DE, where the accepted event frame ends in DF.
        AlcolockV3DataHelper.prepareSerialData(hex("FC 13 01 00 00 00 00 00 00 40 00 00 00 00 00 41 42 39 30 00 00 DE"))
        assertNull(vm.mAlcoholLockEventLiveData.now())
        val formosa = FormosaPowerBatteryModbusHelper().apply { setSerialPortViewModel(vm); setUsbSerialDevice(port) }
        // A request goes out first, as in HelpersTest.formosaBattery; the reply below differs from
        // the accepted one only in its last byte, 26 for 25.
        formosa.requestFormosaPowerBatteryData(2)
        formosa.prepareSerialData(hex("01 03 2E 1E 81 00 00 00 00 00 64 00 1B 00 00 00 03 00 00 00 89 00 00 00 06 00 00 00 01 00 00 08 00 00 00 00 00 00 12 00 00 00 3A 00 00 00 00 00 64 1C 26"))
        formosa.stopQueryTimer()
        assertNull(vm.mFormosaPowerBatteryLiveData.now())
        // Drains what the earlier steps wrote, so the check below sees only what this frame
        // caused.
        TicketMachineAcerDataHelper.setUsbSerialDevice(port); Usb.conn(port).take()
        TicketMachineAcerDataHelper.prepareSerialData(hex("02 C3 05 00 00 07 00 07 00 01 10 03 10 10 53 65 E0 03"))
        assertEquals(0, Usb.conn(port).take().size) // no reply, and nothing else was written
    }

    @Test
    fun shortFramesAreDropped() {
        // This frame has twelve zero bytes, where the accepted DMS frame has thirteen.
        DmsChiMeiDataHelper().apply { setSerialPortViewModel(vm) }.prepareSerialData(hex("A0 10 00 04" + " 00".repeat(12) + " 04 DE"))
        assertNull(vm.mDMSStateLiveData.now())
        // Three bytes, against the seven bytes of the accepted alcohol frame.
        AlcoholDataHelper().apply { setSerialPortViewModel(vm) }.prepareSerialData(hex("EA 12 0A"))
        assertNull(vm.mAlcoholUsbSerialDeviceLiveData.now())
        FlowOfPeopleCamera.setSerialPortViewModel(vm)
        FlowOfPeopleCamera.prepareSerialData(hex("63 01 00 FF 0D")) // checksum fine, no such reply length
        assertNull(vm.mFlowOfPeopleLiveData.now())
        // a zero-length AlcolockV3 frame completes and does not hold up the next one
        AlcolockV3DataHelper.setSerialPortViewModel(vm)
        AlcolockV3DataHelper.prepareSerialData(hex("FC 00 00 FC 13 01 00 00 00 00 00 00 40 00 00 00 00 00 41 42 39 30 00 00 DF"))
        assertEquals(AlcoholockEventInfo(16384, 946656000000), vm.mAlcoholLockEventLiveData.now())
    }

    @Test
    fun wrongStartByteIsDropped() {
        // The start byte is 11, where the accepted frame has AA; every other byte is the same.
        AdasMobileEyeCanDataHelper().apply { setSerialPortViewModel(vm) }
            .prepareSerialData(hex("11 00 00 07 00 00 01 00 00 00 02 00 00 00 00 00 00 00 00 55 55"))
        assertNull(vm.mADASStateLiveData.now())
        // A1 in place of A0, with thirteen zero bytes as in the accepted frame.
        DmsChiMeiDataHelper().apply { setSerialPortViewModel(vm) }.prepareSerialData(hex("A1 10 00 04" + " 00".repeat(13) + " 04 DE"))
        assertNull(vm.mDMSStateLiveData.now())
        FlowOfPeopleCamera.setSerialPortViewModel(vm)
        // 64 in place of 63; the checksum 3D is the one that passes in HelpersTest.
        FlowOfPeopleCamera.prepareSerialData(hex("64 A0 10 06 05 00 00 00 03 00 00 00 02 00 01 01 01 00 3D 0D"))
        assertNull(vm.mFlowOfPeopleLiveData.now())
        TPMSDataHelper2.setSerialPortViewModel(vm)
        // 54 in place of the 53 that the accepted binary TPMS frame starts with.
        TPMSDataHelper2.prepareSerialData(hex("54 B5 41 42 43 2D 31 32 10 01 4B 03 84 04 00 0A"))
        assertNull(vm.mTpmsCarPlateLiveData.now())
    }
}
