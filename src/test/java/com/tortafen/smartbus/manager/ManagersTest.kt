/*
 * Exercises shared helpers directly, without any screen. It covers EbusManager's stop messages as
 * positions arrive, MediaPlayerManager's hand-over between players, LocationHelper's teardown
 * after a setup that stopped early, and Utility.adbshell's callback when its thread is
 * interrupted. station builds stops at longitude 121.0, so only latitude sets the distances.
 */
package com.tortafen.smartbus.manager

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tortafen.smartbus.LocationHelper
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.model.RouteInfos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** The managers and helpers shared by the programs: stop tracking, announcements, location, root shell. */
@RunWith(RobolectricTestRunner::class)
class ManagersTest {
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()

    private fun station(name: String, lat: Double) =
        RouteInfos.RoutesBean.SubRoutesBean.StationsBean().apply { this.name = name; this.lat = lat; lon = 121.0 }

    @Test
    fun ebusAnnouncesAStopCloseToThePreviousOneAndTakesAShorterList() {
        // B lies 140 m after A, inside the 160 m departure distance; C 2.2 km on.
        val ebus = EbusManager()
        // At 111 km per degree of latitude, 0.00126° is about 140 m and 0.02° about 2.2 km.
        ebus.setStationList(listOf(station("A", 25.0), station("B", 25.00126), station("C", 25.02)))
        assertNull(ebus.checkLocation(24.9, 121.0))
        assertNull(ebus.checkLocation(25.0, 121.0))
        // A is reported as reached only on the second fix there. The fix at 24.9 and the first fix
        // at A both returned null, and the repeat below stays silent, so each message is given
        // once.
        assertEquals("已抵達 A", ebus.checkLocation(25.0, 121.0))
        assertNull(ebus.checkLocation(25.0, 121.0))
        // 25.0006 is about 67 m past A and 73 m before B, which is close enough for B to be
        // announced as coming next.
        assertEquals("即將抵達 B", ebus.checkLocation(25.0006, 121.0))
        assertEquals("已抵達 B", ebus.checkLocation(25.00126, 121.0))

        // A one-stop list while B (index 1) is the target: the start is looked up again.
        ebus.setStationList(listOf(station("A", 25.0)))
        assertNull(ebus.checkLocation(25.0, 121.0))
    }

    @Test
    fun eachAnnouncementReleasesTheLastPlayerAndTheNextStopFollowsTheStartJingle() {
        // Every media source reports a 1000 ms duration, so a jingle completes after one second of
        // looper time.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        MediaPlayerManager.nextStationName = "台灣玻璃館"
        MediaPlayerManager.playFinishMusic(app)
        val finish = MediaPlayerManager.mediaPlayer!!
        MediaPlayerManager.playStartMusic(app)
        // Starting the next sound must release the previous player, which the shadow reports as
        // END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(finish).state)

        // The jingle ends after 1 s; the next-stop announcement comes 2 s later.
        val start = MediaPlayerManager.mediaPlayer!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertSame(start, MediaPlayerManager.mediaPlayer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertNotSame(start, MediaPlayerManager.mediaPlayer)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(start).state)
    }

    @Test
    fun removeUpdateAfterSetupWithoutLocationPermission() {
        LocationHelper.setLocationHelper(app) // no permission granted: setup stops early
        LocationHelper.removeUpdate()
    }

    @Test
    fun interruptedRootShellReportsFailure() {
        var result: Boolean? = null
        // The returned thread is interrupted at once, and join waits up to 5 s. The callback must
        // therefore have reported false within that time, rather than true after the two-second
        // sleep.
        Utility.adbshell("echo started; sleep 2") { result = it }.apply { interrupt(); join(5000) }
        assertEquals(false, result)
    }
}
