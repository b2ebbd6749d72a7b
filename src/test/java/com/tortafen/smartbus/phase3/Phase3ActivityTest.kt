/*
 * Drives Phase3Activity and its fragments under Robolectric with a fake serial connection,
 * pointing the API base URL and the event-device address at one LocalHttpPeer. The peer answers
 * from the answers map by exact path, and 404 otherwise. While gate is set it holds every answer,
 * so a screen can be left while a request is pending; crashesWhenLeaving packages that pattern.
 * setUp clears the gate, recorded requests and answers before each test and rebuilds the clients.
 * Tests that need a stateful server switch to FLEET_SERVER and read it through fleetState.
 */
package com.tortafen.smartbus.phase3

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.FLEET_SERVER
import com.tortafen.smartbus.R
import com.tortafen.smartbus.fleet
import com.tortafen.smartbus.idleUntil
import com.tortafen.smartbus.rebuildClients
import com.tortafen.smartbus.uncaught
import com.tortafen.smartbus.common.NetworkObservable
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.data.LocalHttpPeer
import com.tortafen.smartbus.mqtt.BROKER
import com.tortafen.smartbus.mqtt.MyMqttService
import com.tortafen.smartbus.mqtt.TestClient
import com.tortafen.smartbus.serialport.DeviceDispatcher
import com.tortafen.smartbus.serialport.FakeSerialConnection
import com.tortafen.smartbus.serialport.Usb
import com.tortafen.smartbus.data.AutoVehicleOnDutyPost
import com.tortafen.smartbus.data.Phase3Arrival
import com.tortafen.smartbus.data.ServiceBusInfo
import com.tortafen.smartbus.data.parse.DriverParse
import com.tortafen.smartbus.data.remote.IotRemoteDataSource
import com.tortafen.smartbus.data.remote.UpstreamRemoteDataSource
import com.tortafen.smartbus.phase3.data.Phase3RemoteDataSource
import com.tortafen.smartbus.ui.dialog.ListDialogFragment
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import com.tortafen.smartbus.viewmodel.SmartBusViewModel
import java.math.BigInteger
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

/**
 * Phase3Activity as the launcher starts it, its nav graph and screens, against a local HTTP peer
 * (127.0.0.1) that the API base-URL setting points every data source at.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeSerialConnection::class])
class Phase3ActivityTest {
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()
    /**
     * Getters, so each access asks a ViewModelProvider on the application instead of keeping an
     * instance across tests.
     */
    private val global get() = ViewModelProvider(app)[GlobalViewModel::class.java]
    private val smartBus get() = ViewModelProvider(app)[SmartBusViewModel::class.java]
    /**
     * The plate in the form SettingsManager stores it: Base64 of "ABC-123".
     */
    private val plate64 = Base64.getEncoder().encodeToString("ABC-123".toByteArray())

    companion object {
        /** Answer per path ("/api/Phase3/getDriverList"); others get 404. */
        val answers = ConcurrentHashMap<String, String>()
        /** While set, the peer holds every answer until it is counted down. */
        @Volatile var gate: CountDownLatch? = null
        // Created on first use and held in the companion, so the tests share one peer and one
        // port. Each answer waits on gate for at most 5 s, so a latch that is never counted down
        // only delays answers.
        val peer by lazy { LocalHttpPeer().apply { answer = { r -> gate?.await(5, TimeUnit.SECONDS); answers[r.path]?.let { 200 to it } ?: (404 to "") } } }
        val base get() = peer.baseUrl
    }

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        SettingsManager.setApiBaseUrl(app, base)
        SettingsManager.setVponIpAddress(app, base.removePrefix("http://").trimEnd('/'))
        // The clients are rebuilt after the base URL is set, so the new ones are made with the
        // peer's address.
        rebuildClients(Phase3RemoteDataSource::class.java, "apiService")
        rebuildClients(UpstreamRemoteDataSource::class.java, "apiService")
        gate = null
        peer.requests.clear()
        answers.clear()
        // Every test gets the POI category list that the auto screen fetches; its fleetId 76
        // matches the fleet number most tests set.
        answers["/api/Phase3/GetCategoryPoiList"] = """[{"id":217,"name":"F14","fleetId":76,"isApiUsing":true}]"""
    }

    /** Points the data sources at the fleet-server stand-in that tools/services.sh runs, fresh. */
    private fun useFleetServer() {
        SettingsManager.setApiBaseUrl(app, FLEET_SERVER)
        rebuildClients(Phase3RemoteDataSource::class.java, "apiService")
        // The _reset call gives each test the server's seeded state, with nothing left over from
        // an earlier test; the Phase3 client is rebuilt first for the new URL.
        fleet("POST", "_reset")
    }

    private fun fleetState() = JsonParser.parseString(fleet("GET", "_state")).asJsonObject

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The idle after setup lets posted work, such as the first navigation, finish before a test
     * looks at the screen.
     */
    private fun start(): Phase3Activity =
        Robolectric.buildActivity(Phase3Activity::class.java).setup().get().also { idle() }

    private fun nav(a: Phase3Activity) =
        (a.supportFragmentManager.findFragmentById(R.id.phase3_host_fragment) as NavHostFragment).navController

    private fun <T : View> Phase3Activity.v(id: Int): T = findViewById(id)

    /**
     * Stores what a finished sign-in leaves behind: fleet 76, the plate, driver 7 both in the list
     * and as current, and an on-duty post with the given pilot mode. The peer then confirms the
     * plate as on duty. In the tests below, pilot mode 1 resumes into autoFragment and 0 into
     * manualFragment.
     */
    private fun signedIn(pilotMode: Int = 1) {
        SettingsManager.setFleetNumber(app, "76")
        SettingsManager.setLicensePlate(app, plate64)
        SettingsManager.setDriverParseList(app, listOf(DriverParse().apply { id = 7; name = "王小明" }))
        SettingsManager.setDriverParse(app, DriverParse().apply { id = 7; name = "王小明" })
        SettingsManager.setAutoVehicleOnDutyPost(app, AutoVehicleOnDutyPost("ABC-123", true, BigInteger.ONE, 7, pilotMode))
        answers["/api/Phase3/CheckAutoVehicleOnduty"] = """{"licensePlate":"ABC-123","onduty":true}"""
    }

    private fun spoken(): List<String> = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()

    /**
     * Each request is matched as "METHOD path?query", so callers can filter by method, path or a
     * query fragment, e.g. "GET /api/Phase3/GetCategoryPoiList?fleet=76".
     */
    private fun posted(path: String) = synchronized(peer.requests) { peer.requests.filter { "${it.method} ${it.path}${it.query}".contains(path) } }

    /**
     * Holds the peer's answers while [leave] runs (after the request named [path] has reached it),
     * lets them through, and returns what crashed on other threads (a coroutine's uncaught error).
     */
    private fun crashesWhenLeaving(path: String, ask: () -> Unit, leave: () -> Unit) = uncaught {
        // The gate is set before ask, so the request named by path stays unanswered while leave
        // runs. After countDown, 25 rounds of idle with 20 ms sleeps give the late answers about
        // half a second to come back and be handled.
        gate = CountDownLatch(1)
        ask()
        idleUntil { posted(path).isNotEmpty() }
        leave(); idle()
        gate!!.countDown()
        repeat(25) { idle(); Thread.sleep(20) }
    }

    /**
     * est defaults to 100, and null writes a JSON null. The passenger count treats -1 as a stop
     * with no estimated arrival.
     */
    private fun stop(name: String, id: Int, on: Int, off: Int, est: Long? = 100, arrived: Boolean = false, cancel: Boolean = false) =
        """{"stopName":"$name","stopId":$id,"getOn":$on,"getOff":$off,"estEpoch":$est,"arrived":$arrived,"cancel":$cancel,"markType":217}"""

    /**
     * Gson fills ServiceBusInfo from JSON, keeping the goThrouth key exactly as the model spells
     * it. service(0) with no stops is the clear-all case.
     */
    private fun service(id: Int, vararg stops: String) =
        Gson().fromJson("""{"id":"18-02A","busServiceId":$id,"goThrouth":[${stops.joinToString(",")}]}""", ServiceBusInfo::class.java)

    @Test
    fun launcherShowsSignInScreenWithClockAndPlate() {
        SettingsManager.setLicensePlate(app, plate64)
        val a = start()
        assertEquals(R.id.signInFragment, nav(a).currentDestination?.id)
        assertEquals(View.VISIBLE, a.v<TextView>(R.id.sign_in_auto_on_duty).visibility)
        assertEquals(View.GONE, a.v<TextView>(R.id.sign_in_test).visibility)
        // A second of looper time lets the clock tick at least once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(a.v<TextView>(R.id.sign_in_time).text.isNotEmpty())
        assertEquals("ABC-123", a.v<TextView>(R.id.sign_in_licence_plate).text.toString())
        // text-to-speech speaks what speakTtsLiveEvent carries
        global.speakTtsLiveEvent.value = "測試語音"
        assertTrue(spoken().contains("測試語音"))
    }

    @Test
    fun startOffersUpdateAndStartsMqttOnNetwork() {
        SettingsManager.setFleetNumber(app, "76")
        // Remote config offers version 800 for fleet 76, so start shows the update dialog.
        FirebaseRemoteConfig.getInstance().setValueForTest("appVersion",
            """[{"76":{"version":800,"pkgName":"com.tortafen.naviking4g","url":"http://127.0.0.1/a.apk"}}]""")
        // An installer package is registered for the launcher intent, so confirming the update has
        // an app to start with the apk URL.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tortafen.fleetmsinstaller")
        shadowOf(app.packageManager).addResolveInfoForIntent(launch, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.tortafen.fleetmsinstaller"; name = "Installer" }
        })
        val a = start()
        // Cleared right after start so the value does not reach later tests; the dialog checked
        // below was already built from it.
        FirebaseRemoteConfig.getInstance().setValueForTest("appVersion", null)
        val d = latestDialog()
        assertEquals("更新:800", d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("http://127.0.0.1/a.apk", shadowOf(a).nextStartedActivity.getStringExtra("url"))

        val cm = a.getSystemService(android.net.ConnectivityManager::class.java)
        // Every registered callback is told a network is available, as the system would; the
        // activity then flags internet and starts the MQTT service.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(org.robolectric.shadows.ShadowNetwork.newInstance(1)) }
        idle()
        assertEquals(true, global.isConnectInternetLiveEvent.value)
        assertEquals("ACTION_START_OR_RESUME_SERVICE", shadowOf(app).nextStartedService.action)
    }

    @Test
    fun locationGrantStartsSetupAndUpdateNeedsNoInstaller() {
        // Without the permission, the activity must ask for it and register no network callback
        // until it is granted.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        SettingsManager.setFleetNumber(app, "76")
        FirebaseRemoteConfig.getInstance().setValueForTest("appVersion",
            """[{"76":{"version":800,"pkgName":"com.tortafen.naviking4g","url":"http://127.0.0.1/a.apk"}}]""")
        val c = Robolectric.buildActivity(Phase3Activity::class.java).setup().also { idle() }
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).nextStartedActivity.action)
        // the user grants the permission in the system dialog
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // 10000 is the request code the activity is expected to use, and grant result 0 is
        // PERMISSION_GRANTED.
        c.get().onRequestPermissionsResult(10000, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(0))
        idle()
        FirebaseRemoteConfig.getInstance().setValueForTest("appVersion", null)
        assertEquals(1, shadowOf(cm).networkCallbacks.size)
        // no installer app here: confirming the update starts nothing
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun recreatingKeepsOneNetworkWatchAndIotTimerAndDropsLateSignInResults() {
        // IotRemoteDataSource is rebuilt too, so its connect-string request reaches the peer.
        rebuildClients(IotRemoteDataSource::class.java, "myApiService")
        SettingsManager.setFleetNumber(app, "76")
        SettingsManager.setLicensePlate(app, plate64)
        answers["/api/Phase3/getDriverList"] = """[{"id":7,"name":"王小明"}]"""
        val c = Robolectric.buildActivity(Phase3Activity::class.java).setup().also { idle() }
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        // the network shows up twice before the IoT client exists: one timer asks for it
        repeat(2) { shadowOf(cm).networkCallbacks.forEach { it.onAvailable(org.robolectric.shadows.ShadowNetwork.newInstance(1)) } }
        idleUntil { posted("/api/Iot/connectstring").isNotEmpty() }
        // A further 300 ms gives a second connect-string request time to arrive before the count
        // is checked.
        Thread.sleep(300)
        assertEquals(1, posted("/api/Iot/connectstring").size)

        // Both sign-in buttons are clicked, and the activity is recreated while the charge request
        // is held. The late answers must then land without an uncaught error on any thread.
        val crashes = crashesWhenLeaving("goToCharge", {
            c.get().v<TextView>(R.id.sign_in_back).performClick()
            c.get().v<TextView>(R.id.sign_in_driver).performClick()
        }) { c.recreate() }
        idleUntil { posted("getDriverList").isNotEmpty() }
        assertEquals(listOf<Throwable>(), crashes)
        // Recreation must leave exactly one network callback registered, not one per activity
        // instance.
        assertEquals(1, shadowOf(cm).networkCallbacks.size)
    }

    @Test
    fun signInPicksDriverFromServerList() {
        val a = start()
        a.v<TextView>(R.id.sign_in_driver).performClick()
        idle()
        // no fleet number yet: the number dialog asks for it
        assertEquals("請輸入車隊代碼", dialogText(R.id.item_edit_alert_title))
        ShadowDialog.getLatestDialog().dismiss()

        SettingsManager.setFleetNumber(app, "76")
        useFleetServer()
        a.v<TextView>(R.id.sign_in_driver).performClick()
        // The driver list from the fleet server is shown in a ListDialogFragment tagged
        // "showListDialog".
        idleUntil { a.supportFragmentManager.findFragmentByTag("showListDialog") != null }
        val list = (a.supportFragmentManager.findFragmentByTag("showListDialog") as ListDialogFragment)
            .requireView().findViewById<RecyclerView>(R.id.custom_list_recycler_view)
        // A RecyclerView creates its rows only on layout, so it is measured and laid out at 1000
        // px before a row is clicked; the same is done for the lists below.
        list.measure(1000, 1000); list.layout(0, 0, 1000, 1000)
        // Row 1 is the second driver, expected to be id 7602 in the fleet server's list.
        list.getChildAt(1).findViewById<View>(R.id.item_list_dialog_title).performClick()
        idle()
        assertEquals("林小華", a.v<TextView>(R.id.sign_in_driver).text.toString())
        assertEquals(7602, SettingsManager.getDriverParse(app)?.id)
    }

    @Test
    fun onDutyChecksRunInOrder() {
        val a = start()
        val auto = a.v<TextView>(R.id.sign_in_auto_on_duty)
        auto.performClick(); idle()
        assertEquals("請輸入車隊代碼", dialogText(R.id.item_edit_alert_title))
        SettingsManager.setFleetNumber(app, "76")
        global.isMqttConnectLiveEvent.value = false
        // Each click stops at the next unmet precondition in turn: fleet number, MQTT connection,
        // driver, then plate. None of these clicks may reach the on-duty check request.
        auto.performClick(); idle()
        assertEquals("自駕系統尚未準備完成", ShadowToast.getTextOfLatestToast())
        global.isMqttConnectLiveEvent.value = true
        auto.performClick(); idle()
        assertEquals("尚未選擇司機", ShadowToast.getTextOfLatestToast())
        SettingsManager.setDriverParse(app, DriverParse().apply { id = 7; name = "王小明" })
        auto.performClick(); idle()
        assertEquals("尚未填寫車牌", ShadowToast.getTextOfLatestToast())
        assertTrue(posted("CheckAutoVehicleOnduty").isEmpty())
    }

    @Test
    fun autoOnDutyPostsAndOpensAutoScreen() {
        SettingsManager.setFleetNumber(app, "76")
        SettingsManager.setLicensePlate(app, Base64.getEncoder().encodeToString("ABC-1234".toByteArray()))
        SettingsManager.setDriverParse(app, DriverParse().apply { id = 7601; name = "王大明" })
        useFleetServer()
        val a = start()
        a.v<TextView>(R.id.sign_in_auto_on_duty).performClick()
        idleUntil { nav(a).currentDestination?.id == R.id.autoFragment }
        // The fleet server records the on-duty post under the plate, here with pilot mode 1 for
        // auto.
        val duty = fleetState()["onDuty"].asJsonObject["ABC-1234"].asJsonObject
        assertEquals(listOf(true, 1, 7601), listOf(duty["onduty"].asBoolean, duty["pilotMode"].asInt, duty["driverId"].asInt))
        assertEquals(1, SettingsManager.getAutoVehicleOnDutyPost(app)?.pilotMode)
    }

    @Test
    fun backToChargePostsPlate() {
        SettingsManager.setLicensePlate(app, plate64)
        useFleetServer()
        val a = start()
        a.v<TextView>(R.id.sign_in_back).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "開始返回充電!" }
        assertTrue(fleetState()["charging"].asJsonObject.has("ABC-123"))
    }

    @Test
    fun manualShiftResumesShowsSpeedAndClosesOffDuty() {
        signedIn(pilotMode = 0)
        // the stand-in holds the plate's manual shift, so the stored one resumes
        useFleetServer()
        // The fleet server is told beforehand that this plate is on duty in manual mode.
        fleet("POST", "api/Phase3/AutoVehicleOnDuty", """{"licensePlate":"ABC-123","onduty":true,"driverId":7601,"pilotMode":0}""")
        val a = start()
        idleUntil { nav(a).currentDestination?.id == R.id.manualFragment }
        assertEquals("王小明", a.v<TextView>(R.id.manual_driver).text.toString())
        // A speed of 42.7 has no hundreds digit, so that view is gone and the tens view shows; a
        // bearing of 90 turns the speed image by 90 degrees.
        global.locationLiveEvent.value = Location("gps").apply { speed = 42.7f; bearing = 90f }
        idle()
        assertEquals(View.GONE, a.v<View>(R.id.view_speed_digital_100).visibility)
        assertEquals(View.VISIBLE, a.v<View>(R.id.view_speed_digital_10).visibility)
        assertEquals(90f, a.v<View>(R.id.view_speed_image).rotation)

        a.v<View>(R.id.manual_close_btn).performClick(); idle()
        // Confirming closes the shift on the server. The mission alert's button then returns to
        // sign-in and clears the stored on-duty post.
        latestDialog().findViewById<TextView>(R.id.alert_dialog_positive_btn)!!.performClick()
        idleUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.item_mission_alert_btn) != null }
        assertEquals(false, fleetState()["onDuty"].asJsonObject["ABC-123"].asJsonObject["onduty"].asBoolean)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.item_mission_alert_btn).performClick(); idle()
        assertEquals(R.id.signInFragment, nav(a).currentDestination?.id)
        assertNull(SettingsManager.getAutoVehicleOnDutyPost(app))
    }

    private fun autoScreen(): Phase3Activity {
        // signedIn's default pilot mode 1 makes the activity resume straight into autoFragment.
        signedIn()
        val a = start()
        idleUntil { nav(a).currentDestination?.id == R.id.autoFragment }
        return a
    }

    @Test
    fun autoFillsStopsCountsPassengersAndAnnouncesChanges() {
        val a = autoScreen()
        // the category POI list is fetched and cached
        idleUntil { SettingsManager.getCategoryPoiList(app)?.firstOrNull()?.name == "F14" }
        assertTrue(posted("GET /api/Phase3/GetCategoryPoiList?fleet=76").isNotEmpty())

        // A new service speaks the dispatch prompt and lists one row per stop.
        smartBus.serviceBusInfoLiveData.value = service(12552, stop("F18_P6CUP", 251, 2, 0), stop("F18_P1CUP", 244, 0, 1))
        idle()
        assertTrue(spoken().contains("接獲任務請司機確認發車"))
        assertEquals("車上人數/ -1", a.v<TextView>(R.id.auto_passenger_count).text.toString())
        assertEquals(2, a.v<RecyclerView>(R.id.auto_recyclerview).adapter!!.itemCount)

        // P1 left, P5 added (both spoken in one payload), P6 cancelled ones are not listed
        smartBus.serviceBusInfoLiveData.value = service(12552,
            stop("F18_P6CUP", 251, 2, 0, cancel = true), stop("F18_P5CUP", 249, 0, 3), stop("F18_P3CUP", 246, 5, 0, est = -1))
        idle()
        // Both removed stops go into one spoken string. Underscores are dropped, a space separates
        // each character, and the names are joined with no separator.
        assertTrue(spoken().contains("已取消停靠 F 1 8 P 6 C U PF 1 8 P 1 C U P"))
        assertTrue(spoken().contains("新增停靠 F 1 8 P 5 C U PF 1 8 P 3 C U P"))
        // The alert title also drops the underscores, but keeps each name whole, with a trailing
        // space after each.
        assertEquals("新增停靠 F18P5CUP F18P3CUP ", a.v<TextView>(R.id.auto_alert_title).text.toString())
        // only stops with an estimated arrival count: P6 (-2) and P5 (+3)
        assertEquals("車上人數/ 1", a.v<TextView>(R.id.auto_passenger_count).text.toString())
        assertEquals(2, a.v<RecyclerView>(R.id.auto_recyclerview).adapter!!.itemCount)

        // busServiceId 0 clears every stop
        smartBus.serviceBusInfoLiveData.value = service(0)
        idle()
        assertTrue(spoken().contains("已取消所有停靠站"))
        assertEquals(0, a.v<RecyclerView>(R.id.auto_recyclerview).adapter!!.itemCount)
    }

    @Test
    fun autoStartAndArrivalAnnouncements() {
        autoScreen()
        smartBus.serviceBusInfoLiveData.value = service(12609, stop("F14_P7CUP", 251, 1, 0))
        idle()
        // Start value 0 speaks the welcome with the next stop's name spelled out; value 1 shows
        // the path-planning failure dialog.
        smartBus.startLiveData.value = 0
        idle()
        assertEquals("歡迎您的搭乘,下一站,F 1 4  P 7 C U P,廠商請勿上車", spoken().last())
        smartBus.startLiveData.value = 1
        idle()
        assertEquals("路徑規劃失敗", dialogText(R.id.alert_dialog_message))

        // a stop first seen inside 5 m is not announced; 6..50 m is "arriving", then -100..5 m "arrived"
        val before = spoken().size
        smartBus.arrivalLiveData.value = Phase3Arrival(3, "P7"); idle()
        assertEquals(before, spoken().size)
        smartBus.arrivalLiveData.value = Phase3Arrival(51, "P7"); idle()
        assertEquals(before, spoken().size)
        smartBus.arrivalLiveData.value = Phase3Arrival(30, "P7"); idle()
        assertEquals("即將抵達 P 7", spoken().last())
        // A second reading inside the arriving range is not spoken again, so the count stays one
        // above before.
        smartBus.arrivalLiveData.value = Phase3Arrival(20, "P7"); idle()
        assertEquals(before + 1, spoken().size)
        smartBus.arrivalLiveData.value = Phase3Arrival(-5, "P7"); idle()
        assertEquals("已抵達 P 7", spoken().last())
    }

    @Test
    fun autoToManualModePostsEventAndCallsVpon() {
        val a = autoScreen()
        // The upstream event post is answered here. The event CGI is reached at the address set by
        // setVponIpAddress, which is the peer.
        answers["/api/Upstream/UpdateEventDataJson"] = "{}"
        answers["/cgi-bin/event.cgi"] = ""
        // Mode 0 switches the auto screen to manual driving. This posts an event naming the change
        // and the plate, and then calls the event CGI with page 5.
        smartBus.modeChangeLiveData.value = 0
        idleUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.send_success) }
        val body = posted("POST /api/Upstream/UpdateEventDataJson").single().body
        assertTrue(body, body.contains("自駕轉手駕") && body.contains("ABC-123"))
        idleUntil { posted("GET /cgi-bin/event.cgi?page=5").isNotEmpty() }
    }

    @Test
    fun autoRowOpensPassengersAndReportButtonOpensErrorReport() {
        val a = autoScreen()
        a.v<View>(R.id.auto_report_btn).performClick()
        val report = shadowOf(a).nextStartedActivity
        assertEquals(ErrorReportActivity::class.java.name, report.component?.className)
        assertEquals("王小明", report.getStringExtra(ErrorReportActivity.DRIVER_NAME))

        // the bookings of bus service 5001 are the fleet stand-in's (seed.json)
        useFleetServer()
        smartBus.serviceBusInfoLiveData.value = service(5001, stop("F14_P7CUP", 101, 2, 0), stop("F14_P12OFC", 102, 1, 1))
        idle()
        val rv = a.v<RecyclerView>(R.id.auto_recyclerview)
        rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000)
        // Row 0 is stop 101, where the fleet server's bookings board two passengers and alight
        // none.
        rv.getChildAt(0).findViewById<View>(R.id.item_auto_passenger_layout).performClick()
        idle()
        assertEquals(R.id.passengerInfoFragment, nav(a).currentDestination?.id)
        idleUntil { a.v<TextView>(R.id.passenger_info_dep_total).text.toString() == "本站上車(2人)" }
        assertEquals("本站下車(0人)", a.v<TextView>(R.id.passenger_info_dest_total).text.toString())
        val list = a.v<RecyclerView>(R.id.passenger_info_recycler_view)
        assertEquals(2, list.adapter!!.itemCount)
        // Tapping the alighting total switches the list to the people alighting here, none at this
        // stop.
        a.v<TextView>(R.id.passenger_info_dest_total).performClick()
        assertEquals(0, list.adapter!!.itemCount)

        // cancel all: a reason and the checkbox are both required; the sixth reason is selectable
        a.v<View>(R.id.passenger_info_cancel_all).performClick(); idle()
        val d = ShadowDialog.getLatestDialog()
        // The first confirm has neither a reason nor the checkbox. Focusing the sixth reason alone
        // still keeps the dialog open, and only with the checkbox ticked does it send.
        d.findViewById<View>(R.id.item_cancel_passenger_alert_confirm).performClick()
        assertEquals("送出失敗！您有必填欄位未填", d.findViewById<TextView>(R.id.item_cancel_passenger_alert_error).text.toString())
        d.findViewById<View>(R.id.item_cancel_passenger_alert_item6).requestFocus()
        d.findViewById<View>(R.id.item_cancel_passenger_alert_confirm).performClick()
        assertTrue(d.isShowing)
        d.findViewById<CheckBox>(R.id.item_cancel_passenger_alert_checkbox).isChecked = true
        d.findViewById<View>(R.id.item_cancel_passenger_alert_confirm).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "取消預約成功" }
        val state = fleetState()
        // Cancelling all at stop 101 records that stop for service 5001, and both boarding
        // bookings are cancelled with the sixth reason's text.
        assertEquals("[101]", state["cancelledStops"].asJsonObject["5001"].toString())
        assertEquals(listOf("其他", "其他"), state["cancelledBookings"].asJsonArray.map { it.asJsonObject["cancelReason"].asString })
        // the list is loaded again: no one boards here any more
        idleUntil { a.v<TextView>(R.id.passenger_info_dep_total).text.toString() == "本站上車(0人)" }
    }

    @Test
    fun recycledRowsShowTheirOwnTimeAndCancelStateAndLeavingDropsLateResults() {
        val a = autoScreen()
        val rv = a.v<RecyclerView>(R.id.auto_recyclerview)
        smartBus.serviceBusInfoLiveData.value = service(5001, stop("F14_P7CUP", 101, 2, 0), stop("F14_P12OFC", 102, 1, 1))
        idle(); rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000)
        // the second stop has no estimated arrival any more
        smartBus.serviceBusInfoLiveData.value = service(5001, stop("F14_P7CUP", 101, 2, 0), stop("F14_P12OFC", 102, 1, 1, est = null))
        idle(); rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000)
        assertEquals("", rv.getChildAt(1).findViewById<TextView>(R.id.item_auto_stop_arrived_time).text.toString())

        // a cancelled booking boards here, a booking of task type 3 alights here
        answers["/api/Phase3/GetAllBusBookRecord"] = """[
            {"bookPhone":"0911","bookTime":1,"depStopName":"F14_P7CUP","taskType":1,"cancelTime":5,"cancelReason":"其他"},
            {"bookPhone":"0922","bookTime":2,"destStopName":"F14_P7CUP","taskType":3}]"""
        rv.getChildAt(0).findViewById<View>(R.id.item_auto_passenger_layout).performClick(); idle()
        idleUntil { a.v<TextView>(R.id.passenger_info_dep_total).text.toString() == "本站上車(1人)" }
        val list = a.v<RecyclerView>(R.id.passenger_info_recycler_view).apply { measure(1000, 1000); layout(0, 0, 1000, 1000) }
        // The cancelled boarding row shows its cancel reason. After switching to the alighting
        // list, the same row view is reused and must hide that status.
        assertEquals("其他", list.getChildAt(0).findViewById<TextView>(R.id.item_passenger_cancel_status).text.toString())
        a.v<TextView>(R.id.passenger_info_dest_total).performClick()
        list.measure(1000, 1000); list.layout(0, 0, 1000, 1000)
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById<View>(R.id.item_passenger_cancel_status).visibility)
        nav(a).popBackStack(); idle()

        // back before the booking list arrives
        val crashes = crashesWhenLeaving("GetAllBusBookRecord", {
            // Cleared so posted sees only the booking request that this tap makes.
            peer.requests.clear()
            smartBus.serviceBusInfoLiveData.value = service(5001, stop("F14_P7CUP", 101, 2, 0)); idle()
            a.v<RecyclerView>(R.id.auto_recyclerview).apply { measure(1000, 1000); layout(0, 0, 1000, 1000) }
                .getChildAt(0).findViewById<View>(R.id.item_auto_passenger_layout).performClick()
            idle()
        }) { nav(a).popBackStack() }
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun manualOffDutyAnsweredAfterRecreationIsDropped() {
        signedIn(pilotMode = 0)
        val c = Robolectric.buildActivity(Phase3Activity::class.java).setup()
        idleUntil { nav(c.get()).currentDestination?.id == R.id.manualFragment }
        // The off-duty post is held while the activity is recreated; its late answer must not
        // crash on any thread.
        val crashes = crashesWhenLeaving("POST /api/Phase3/AutoVehicleOnDuty", {
            c.get().v<View>(R.id.manual_close_btn).performClick(); idle()
            latestDialog().findViewById<TextView>(R.id.alert_dialog_positive_btn)!!.performClick()
        }) { c.recreate() }
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun autoCloseOffersForcedOffDutyThenReturnsToSignIn() {
        val a = autoScreen()
        // Error code -2 makes the close flow offer a forced off duty; the single post so far
        // already carries enforceOffDuty true.
        answers["/api/Phase3/AutoVehicleOnDuty"] = """{"isSuccess":false,"error":{"code":-2,"message":"busy"}}"""
        a.v<View>(R.id.auto_close_btn).performClick(); idle()
        latestDialog().findViewById<TextView>(R.id.alert_dialog_positive_btn)!!.performClick()
        idleUntil { dialogText(R.id.alert_dialog_title) == "尚有任務執行中!" }
        assertEquals("強制結班", dialogText(R.id.alert_dialog_positive_btn))
        assertTrue(posted("POST /api/Phase3/AutoVehicleOnDuty").single().body.contains("\"enforceOffDuty\":true"))

        answers["/api/Phase3/AutoVehicleOnDuty"] = """{"isSuccess":true}"""
        // The second confirm gets success. The mission alert's button then returns to sign-in and
        // clears the stored driver.
        latestDialog().findViewById<TextView>(R.id.alert_dialog_positive_btn)!!.performClick()
        idleUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.item_mission_alert_btn) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.item_mission_alert_btn).performClick(); idle()
        assertEquals(R.id.signInFragment, nav(a).currentDestination?.id)
        assertNull(SettingsManager.getDriverParse(app))
    }

    @Test
    fun settingsStoreValuesAndRetryMqtt() {
        SettingsManager.setMqttServerUri(app, BROKER)
        // The internet check pings the peer, so its answer comes from this machine.
        NetworkObservable.getInstance(app).setPingUrl(base)
        // A service is started and connected here, so the settings screen can show MQTT as
        // connected.
        val service = Robolectric.buildService(MyMqttService::class.java, Intent("ACTION_START_OR_RESUME_SERVICE")).create().startCommand(0, 1)
        val a = start()
        a.v<TextView>(R.id.sign_in_check).performClick(); idle()
        assertEquals(R.id.settingFragment, nav(a).currentDestination?.id)

        a.v<SwitchCompat>(R.id.setting_upload_gps_can).performClick()
        assertTrue(SettingsManager.isUploadGpsCan(app))
        // Reset at once, so the switched value does not stay in the stored settings.
        SettingsManager.setUploadGpsCan(app, false)

        val plateRow = a.v<View>(R.id.setting_license_plate)
        plateRow.findViewById<View>(R.id.item_setting_title_btn).performClick(); idle()
        val d = ShadowDialog.getLatestDialog()
        // Spaces around the typed plate are trimmed before it is stored in Base64 form and shown.
        d.findViewById<TextView>(R.id.item_edit_alert_et).text = " XYZ-9 "
        d.findViewById<View>(R.id.item_edit_alert_confirm).performClick()
        assertEquals(Base64.getEncoder().encodeToString("XYZ-9".toByteArray()), SettingsManager.getLicensePlate(app))
        assertEquals("XYZ-9", plateRow.findViewById<TextView>(R.id.item_setting_title_msg).text.toString())

        val mqtt = a.v<View>(R.id.setting_mqtt)
        fun mqttState() = mqtt.findViewById<TextView>(R.id.item_setting_title_connect).text.toString()
        idleUntil { mqttState() == "已連線" }
        assertEquals(BROKER, mqtt.findViewById<TextView>(R.id.item_setting_title_msg).text.toString())
        // 重試 stops the service, then starts it again 3 s later
        mqtt.findViewById<View>(R.id.item_setting_title_btn).performClick()
        // Robolectric only records startService calls, so each recorded intent is handed to the
        // service controller here, first the stop and then the restart.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        idleUntil { mqttState() == "未連線" }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 3)
        idleUntil { mqttState() == "已連線" }
        TestClient().use { tc -> idleUntil { tc.publish("mission_status", """{"status":16}"""); smartBus.ipcMissionStatusLiveData.value == 16 } }
        service.withIntent(Intent("ACTION_STOP_SERVICE")).startCommand(0, 4).destroy()
        // the internet check answers on the main thread
        idleUntil { a.v<View>(R.id.setting_internet).findViewById<TextView>(R.id.item_setting_title_connect).text.toString() in listOf("已連線", "未連線") }
    }

    @Test
    fun settingsDeviceListReopensAPortForAnotherDevice() {
        val sign = Usb.attach("/dev/bus/usb/001/003", Usb.PL2303) // the LiHow route sign by default
        val a = start()
        idleUntil { DeviceDispatcher.getAssignedDevice(sign.deviceName) == "route_lihow" }
        a.v<TextView>(R.id.sign_in_check).performClick(); idle()
        val devices = a.v<RecyclerView>(R.id.item_setting_recycle_view).apply { measure(1000, 1000); layout(0, 0, 1000, 1000) }
        devices.getChildAt(0).performClick(); idle()
        val d = ShadowDialog.getLatestDialog()
        // Spinner position 2 reassigns the device to route_yj, which reopens its port at 38400
        // baud.
        d.findViewById<AppCompatSpinner>(R.id.item_spinner_alert_spinner).setSelection(2)
        d.findViewById<View>(R.id.item_spinner_alert_confirm).performClick()
        idleUntil { DeviceDispatcher.getAssignedDevice(sign.deviceName) == "route_yj" }
        assertEquals(38400, DeviceDispatcher.getSerialPortEntity()!!.single { it.usbDevice.deviceName == sign.deviceName }.baudRate)
        // Each dispatched port is closed so none stays open for later tests.
        Usb.dispatched.values.forEach { it.close() }
    }

    @Test
    fun errorReportNeedsReasonAndPlaceThenPostsAndCloses() {
        SettingsManager.setLicensePlate(app, plate64)
        // A non-empty token lets the event post go out; it is reset at the end so no other test
        // inherits it.
        UpstreamRemoteDataSource.token = "t"
        answers["/api/Upstream/UpdateEventDataJson"] = "{}"
        val c = Robolectric.buildActivity(ErrorReportActivity::class.java,
            ErrorReportActivity.getIntent(app, "王小明", "ABC-123")).setup()
        val a = c.get()
        a.findViewById<View>(R.id.error_report_send).performClick()
        assertEquals("請填寫原因", ShadowToast.getTextOfLatestToast())
        val grid = a.findViewById<RecyclerView>(R.id.error_report_recycler_view)
        grid.measure(1000, 1000); grid.layout(0, 0, 1000, 1000)
        // Grid item 1 fills the reason text; the place still has to be typed before sending.
        grid.getChildAt(1).performClick()
        assertEquals("車輛故障", a.findViewById<TextView>(R.id.error_report_edit_text).text.toString())
        a.findViewById<View>(R.id.error_report_send).performClick()
        assertEquals("請填寫地點", ShadowToast.getTextOfLatestToast())
        a.findViewById<TextView>(R.id.error_report_place_edit_text).text = "F18 P1 CUP"
        a.findViewById<View>(R.id.error_report_send).performClick()
        idleUntil { a.isFinishing }
        val body = posted("POST /api/Upstream/UpdateEventDataJson").single().body
        // The post body combines the reason and place into one text and also names the driver.
        assertTrue(body, body.contains("原因: 車輛故障, 地點: F18 P1 CUP") && body.contains("王小明"))
        UpstreamRemoteDataSource.token = ""
    }

    @Test
    fun phase3TestFragmentShowsMissionDialog() {
        val a = start()
        // Phase3TestFragment is added over the content view directly, outside the nav graph.
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, Phase3TestFragment()).commitNow()
        a.v<View>(R.id.test_btn).performClick(); idle()
        assertEquals("任務完成！", dialogText(R.id.alert_dialog_title))
        // The mission dialog shown by the test button has no visible negative button.
        assertFalse(ShadowDialog.getLatestDialog().findViewById<View>(R.id.alert_dialog_negative_btn).isShown)
    }
}
