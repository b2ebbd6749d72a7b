/*
 * Checks UpstreamViewModel's upload timer against a local HTTP peer. While GPS upload is on, it
 * takes one sample a second and stops when the view model is cleared. It fetches a token, then
 * sends every five GPS samples as CAN data. Every 180 s it sends a raw batch, keeps a refused
 * batch in Room and re-sends it later. The viewmodel package is instrumented so its clock moves
 * with ShadowSystemClock, letting the test jump past each 180 s mark.
 */
package com.tortafen.smartbus.viewmodel

import android.database.sqlite.SQLiteDatabase
import android.location.Location
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.tortafen.smartbus.LocationHelper
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.LocalHttpPeer
import com.tortafen.smartbus.data.local.LocalDataBase
import com.tortafen.smartbus.data.local.RawDataEntity
import com.tortafen.smartbus.data.remote.UpstreamRemoteDataSource
import com.tortafen.smartbus.idleUntil
import com.tortafen.smartbus.rebuildClients
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
// instrumented, so the timer loop reads System.currentTimeMillis from Robolectric's clock
@Config(instrumentedPackages = ["com.tortafen.smartbus.viewmodel"])
class UpstreamViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()
    /**
     * Answers requests on a local port and records them, and tests read them back through paths().
     */
    private val peer = LocalHttpPeer()
    /**
     * This encoded value goes to setLicensePlate and is compared with the token body and the
     * request headers.
     */
    private val plate64 = Base64.getEncoder().encodeToString("ABC-123".toByteArray())

    /**
     * Builds a GPS fix, with speed in metres per second as Location defines it.
     */
    private fun fix(lat: Double, lon: Double, speed: Float, bearing: Float) = Location("gps").apply {
        latitude = lat; longitude = lon; this.speed = speed; this.bearing = bearing
    }

    @After
    fun tearDown() {
        // The flag is cleared first so the running timer sees it on its next one-second tick. The
        // sleep gives it that tick before the location and the peer go away.
        SettingsManager.setUploadGpsCan(app, false)
        Thread.sleep(1500) // the timer ends on its next tick
        LocationHelper.setNewLocation(null)
        peer.stop()
    }

    /**
     * Reads the process's open SQLite databases through the static getActiveDatabases method,
     * reached by reflection, and counts the open ones on the raw-data file.
     */
    @Suppress("UNCHECKED_CAST")
    private fun openRawDataDbs() = (SQLiteDatabase::class.java.getDeclaredMethod("getActiveDatabases")
        .apply { isAccessible = true }.invoke(null) as List<SQLiteDatabase>)
        .count { it.isOpen && it.path.endsWith("smartBusRawData.db") }

    @Test
    fun rawDataInsertOfAnExistingIdReplacesTheRow() {
        // An in-memory database for this test only. Main-thread queries are allowed so the DAO can
        // be called directly.
        val db = Room.inMemoryDatabaseBuilder(app, LocalDataBase::class.java).allowMainThreadQueries().build()
        db.rawDataDao().insert(RawDataEntity(7, "a"))
        db.rawDataDao().insert(RawDataEntity(7, "b"))
        // A second insert with the same id leaves a single row holding the later JSON.
        assertEquals(listOf(RawDataEntity(7, "b")), db.rawDataDao().getAll())
        db.close()
    }

    @Test
    fun timerRunsOnceAndStopsWhenTheViewModelIsCleared() {
        peer.answer = { 200 to "{}" }
        SettingsManager.setApiBaseUrl(app, peer.baseUrl)
        rebuildClients(UpstreamRemoteDataSource::class.java, "apiService", "tokenApiService")
        SettingsManager.setLicensePlate(app, plate64)
        SettingsManager.setUploadGpsCan(app, true)
        LocationHelper.setNewLocation(fix(25.0339641, 121.5644, 1f, 0f))
        val store = ViewModelStore()
        // A plain store that the test can clear, which is what stops the timer below.
        val vm = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[UpstreamViewModel::class.java]

        // Started twice (the screen created again), one sample a second still.
        vm.setUpStreamDataTimer(app)
        // A second start must not add a second timer: after about three seconds there are at most
        // four samples, not twice that many.
        vm.setUpStreamDataTimer(app)
        idleUntil { vm.rawDataGpsBeans.isNotEmpty() }
        Thread.sleep(3000)
        assertTrue(vm.rawDataGpsBeans.size.toString(), vm.rawDataGpsBeans.size <= 4)

        // Clearing the store clears the view model, and the sample count then stays the same for
        // 2.5 s.
        store.clear()
        val samples = vm.rawDataGpsBeans.size
        Thread.sleep(2500)
        assertEquals(samples, vm.rawDataGpsBeans.size)
    }

    @Test
    fun noFixGivesNoGpsSample() {
        LocationHelper.setNewLocation(null)
        // getGps gives null when LocationHelper holds no fix.
        assertNull(Utility.getGps())
    }

    @Test
    fun streamsGpsThenKeepsFailedBatchAndResendsIt() {
        // The handler reads this value at each request, so changing it later changes the later
        // answers.
        var batchCode = 500
        peer.answer = { r ->
            when {
                r.path.startsWith("/api/auth/GetVinToken/") -> 200 to """{"TokenID":"tok-1"}"""
                r.path == "/api/Upstream/UploadRawDataBatch" -> batchCode to "{}"
                else -> 200 to "{}"
            }
        }
        SettingsManager.setApiBaseUrl(app, peer.baseUrl)
        rebuildClients(UpstreamRemoteDataSource::class.java, "apiService", "tokenApiService")
        // Cleared so the first cycle has to fetch a token.
        UpstreamRemoteDataSource.token = ""
        SettingsManager.setLicensePlate(app, plate64)
        SettingsManager.setUploadGpsCan(app, true)
        LocationHelper.setNewLocation(fix(25.0339641, 121.5644, 10f, 90f))

        // the shadow clock starts near 0; a device's is far past the 180 s that the first sample stamps
        ShadowSystemClock.advanceBy(Duration.ofDays(1))
        // This view model belongs to no store, so only tearDown's flag stops its timer.
        UpstreamViewModel().setUpStreamDataTimer(app)

        // Token first, then every five one-second samples go to UpdateCanDataJson.
        idleUntil(20_000) { peer.paths("/api/auth/").isNotEmpty() }
        val token = peer.paths("/api/auth/").first()
        // The token request path ends in a fixed user name, and its body carries the encoded plate
        // as LICENSE.
        assertEquals("/api/auth/GetVinToken/demo-user", token.path)
        assertEquals(plate64, JsonParser.parseString(token.body).asJsonObject["LICENSE"].asString)
        idleUntil(20_000) { peer.paths("/api/Upstream/UpdateCanDataJson").isNotEmpty() }
        val can = peer.paths("/api/Upstream/UpdateCanDataJson").first()
        // The CAN upload sends the token and the encoded plate as headers, and the decoded plate
        // in the body.
        assertEquals("tok-1", can.headers["x-tokenid"])
        assertEquals(plate64, can.headers["x-deviceid"])
        val canJson = JsonParser.parseString(can.body).asJsonObject
        assertEquals("ABC-123", canJson["DEVICEID"].asString)
        val gps = canJson["GPS"].asJsonArray
        assertEquals(5, gps.size())
        // Coordinates go out as degrees times a million, truncated: 25.0339641 gives 25033964 and
        // 121.5644 gives 121564400.
        assertEquals(25033964, gps[0].asJsonObject["LATITUDE"].asInt)
        assertEquals(121564400, gps[0].asJsonObject["LONGITUDE"].asInt)
        // Speed goes out in km/h, so 10 m/s times 3.6 gives 36. The bearing of 90 is sent as
        // course 90.
        assertEquals(36, gps[0].asJsonObject["SPEED"].asInt)
        assertEquals(90, gps[0].asJsonObject["COURSE"].asInt)

        // 180 s later the raw batch goes out; refused, it is kept in Room and "fail" is logged.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(181))
        idleUntil(20_000) { peer.paths("/api/upstream/UploadRawdataLog").isNotEmpty() }
        assertEquals(0, openRawDataDbs()) // the cycle closed its database
        // Opened again by file name to read what the refused cycle left behind.
        val db = Room.databaseBuilder(app, LocalDataBase::class.java, "smartBusRawData.db").allowMainThreadQueries().build()
        val kept = db.rawDataDao().getAll()
        assertEquals(1, kept.size)
        // The kept row holds exactly the body that the peer refused.
        assertEquals(peer.paths("/api/Upstream/UploadRawDataBatch").single().body, kept[0].jsonString)
        assertEquals("fail", JsonParser.parseString(peer.paths("/api/upstream/UploadRawdataLog")[0].body).asJsonObject["message"].asString)

        // The next batch succeeds: the kept one is re-sent and removed.
        batchCode = 200
        // A second 181 s jump triggers the next cycle, which the peer now answers with 200.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(181))
        idleUntil(20_000) { peer.paths("/api/upstream/UploadRawdataLog").size == 3 }
        // There are three batch requests in all: the refused one, the new one, and the kept row
        // re-sent as the third.
        assertEquals(3, peer.paths("/api/Upstream/UploadRawDataBatch").size)
        assertEquals(kept[0].jsonString, peer.paths("/api/Upstream/UploadRawDataBatch")[2].body)
        // The re-sent row is deleted once the peer accepts it.
        assertEquals(0, db.rawDataDao().getAll().size)
        val messages = peer.paths("/api/upstream/UploadRawdataLog").map { JsonParser.parseString(it.body).asJsonObject["message"].asString }
        // The log messages read fail, then a line starting with db upload success, then success.
        assertTrue(messages.toString(), messages[1].startsWith("db upload success: "))
        assertEquals("success", messages[2])
        db.close()
    }
}
