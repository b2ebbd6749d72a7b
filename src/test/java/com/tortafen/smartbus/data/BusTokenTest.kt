/*
 * Checks that RemoteDataSource.getDriverList recovers from a 401 by fetching a new token and
 * sending the request again with it. The LocalHttpPeer rejects every request that lacks "tok-9"
 * and answers the token path only after 2.5 s. The test expects a final 200 and exactly two
 * driver-list requests: the first with no authorization header, the second with the fetched token.
 */
package com.tortafen.smartbus.data

import androidx.test.core.app.ApplicationProvider
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.data.remote.RemoteDataSource
import com.tortafen.smartbus.rebuildClients
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Bus API's 401: a new token is fetched and the request is sent again with it. */
@RunWith(RobolectricTestRunner::class)
class BusTokenTest {
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()
    private val peer = LocalHttpPeer()

    @After
    fun tearDown() {
        peer.stop()
        // The peer is stopped first, then the named RemoteDataSource clients are rebuilt, so no
        // later test is left with clients built while this peer's URL was the setting.
        rebuildClients(RemoteDataSource::class.java, "apiService", "apiServiceV2", "tokenApiService")
    }

    @Test
    fun retryWaitsForASlowTokenAnswer() {
        peer.answer = { r ->
            when {
                // The 2500 ms sleep makes the token answer slow; the retried request has to wait
                // for it instead of going out again with the old empty token.
                r.path == "/api/Bus/Token" -> { Thread.sleep(2500); 200 to "tok-9" }
                r.headers["authorization"] == "tok-9" -> 200 to "[]"
                else -> 401 to ""
            }
        }
        SettingsManager.setApiBaseUrl(app, peer.baseUrl)
        rebuildClients(RemoteDataSource::class.java, "apiService", "tokenApiService")
        // An empty token makes the first driver-list request go out without a usable header, so
        // the 401 path is always taken.
        RemoteDataSource.token = ""

        assertEquals(200, runBlocking { RemoteDataSource.getDriverList(1) }?.code())
        assertEquals(listOf("", "tok-9"), peer.paths("/api/Bus/DriverList").map { it.headers["authorization"] ?: "" })
    }
}
