/*
 * Checks the bytes that each SerialPortViewModel key sequence writes to a port and the order they
 * come in. The first test swaps the io, single and main schedulers for trampoline and sets the
 * pause to zero, so each call writes everything before it returns. The second test puts the real
 * schedulers back with a 200 ms pause and checks that calls return at once while their writes
 * still arrive in order. The shared observer counts completions, and every call must complete
 * exactly once.
 */
package com.tortafen.smartbus.serialport

import com.tortafen.smartbus.idleUntil
import io.reactivex.Observer
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** The ticket machine's key sequences go out in order through SerialPortManager. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeSerialConnection::class])
class SerialPortViewModelTest {
    @Before
    fun inline() {
        // Runs io, single and main-thread work on the calling thread, so every write has already
        // happened when a call returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setSingleSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    /** Counts the completed command sequences; an error fails the test. */
    private var completed = 0
    private val obs = object : Observer<Boolean> {
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(t: Boolean) {}
        override fun onError(e: Throwable) = throw e
        override fun onComplete() { completed++ }
    }

    @After
    fun reset() {
        RxJavaPlugins.reset(); RxAndroidPlugins.reset()
    }

    @Test
    fun commandSequencesWriteInOrder() {
        val vm = SerialPortViewModel()
        // DELAY_TIME_ is set to 0 through reflection, so the pauses between key presses take no
        // time.
        ReflectionHelpers.setField(vm, "DELAY_TIME_", 0L)
        val port = Usb.open()
        // Runs one call and returns the bytes it wrote, as unsigned values.
        fun sent(run: () -> Unit): List<Int> { run(); return Usb.conn(port).take().map { it.toInt() and 0xFF } }

        assertEquals(listOf(9, 21, 21), sent { vm.executeOfflineTask(port, obs) })
        assertEquals(listOf(21), sent { vm.executeOfflineDoneTask(port, obs) })
        assertEquals(listOf(1, 21), sent { vm.executeOnlineTask(port, obs) })
        assertEquals(listOf(1, 5, 5), sent { vm.executeGetInitValue(port, obs) })
        assertEquals(listOf(1, 5, 2, 0x12, 0x0D, 0x04, 0x58, 21, 21, 5), sent { vm.executeChangeRoute("307", port, obs) })
        val driver = listOf(1, 5, 10, 0x02, 0x02, 0x0A, 0x12, 0x03, 0x0B, 21, 5)
        assertEquals(driver, sent { vm.executeChangeDriver("112345", port, obs) })
        // The driver sequence, followed by the 1, 21 that executeOnlineTask writes on its own.
        assertEquals(driver + listOf(1, 21), sent { vm.executeChangeDriverThanOnLine("112345", port, obs) })
        assertEquals(listOf(0x15), sent { vm.sendCmdToDevice(port, 0x15.toByte(), obs) })
        assertEquals(listOf(2, 0x0D, 0x58), sent { vm.sendCmdToDevice(port, byteArrayOf(2, 0x0D, 0x58), obs) })
        // Nine calls above, and each one completes exactly once.
        assertEquals(9, completed)
    }

    @Test
    fun pausesRunOffTheCallersThread() {
        // Removes the trampoline handlers that the @Before method installed.
        reset() // the real io, single and main schedulers
        val vm = SerialPortViewModel()
        // With a 200 ms pause, any call that paused on the caller's thread would fail the
        // returnsAtOnce check.
        ReflectionHelpers.setField(vm, "DELAY_TIME_", 200L)
        val port = Usb.open()
        fun returnsAtOnce(run: () -> Unit) { val t = System.currentTimeMillis(); run(); assertTrue(System.currentTimeMillis() - t < 200) }

        // key presses still go out in order
        returnsAtOnce { vm.sendCmdToDevice(port, 0x15.toByte(), obs); vm.sendCmdToDevice(port, byteArrayOf(2, 0x0D), obs) }
        idleUntil(3_000) { completed == 2 }
        // The bytes are written in call order, even though the work ran off the caller's thread.
        assertEquals(listOf(0x15, 2, 0x0D), Usb.conn(port).take().map { it.toInt() })
        returnsAtOnce { vm.executeGetInitValue(port, obs) }
        returnsAtOnce { vm.executeChangeDriverThanOnLine("112345", port, obs) }
        // Two more completions make four; completed belongs to this test instance, so it started
        // at 0.
        idleUntil(5_000) { completed == 4 }
    }
}
