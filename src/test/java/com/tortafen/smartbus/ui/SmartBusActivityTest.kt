/*
 * Drives SmartBusActivity under Robolectric through its login, on-duty, route-sign,
 * people-counter, debug and check pages, with FakeSerialConnection shadowing the USB serial ports.
 * Each test starts from the state that setUp builds: location is granted, the API and ping targets
 * point at the local fleet server, the HTTP clients are rebuilt, the token is empty and the server
 * is reset. Tests feed the activity through the app-scoped view models, stored settings, the
 * server and attached USB devices. Results are read back from views, toasts, dialogs, the nav
 * controller and the server's /_state. idle() drains posted main-thread work, and idleUntil polls
 * for work done on other threads.
 */
package com.tortafen.smartbus.ui

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.felhr.usbserial.UsbSerialDevice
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
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.AutoVehicleOnDutyPost
import com.tortafen.smartbus.data.LocalHttpPeer
import com.tortafen.smartbus.data.dataModels.Goals
import com.tortafen.smartbus.data.parse.DriverParse
import com.tortafen.smartbus.azureIotHub.AzureIotHubHelper
import com.tortafen.smartbus.azureIotHub.AzureIotHubManager
import com.tortafen.smartbus.azureStorageBlob.AzureStorageBlobHelper
import com.tortafen.smartbus.data.remote.IotRemoteDataSource
import com.tortafen.smartbus.data.remote.RemoteDataSource
import com.tortafen.smartbus.data.remote.UpstreamRemoteDataSource
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import com.tortafen.smartbus.mqtt.model.MissionStatus
import com.tortafen.smartbus.serialport.FakeSerialConnection
import com.tortafen.smartbus.serialport.Usb
import com.tortafen.smartbus.serialport.hex
import com.tortafen.smartbus.serialport.devices.RouteDisplayCmdHelper
import com.tortafen.smartbus.ui.dialog.ListDialogFragment
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import com.tortafen.smartbus.viewmodel.SmartBusViewModel
import java.io.File
import java.math.BigInteger
import java.time.Duration
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

/**
 * SmartBusActivity as its launcher entry starts it, with its nav graph and pages, against the
 * fleet-server stand-in that tools/services.sh runs on 127.0.0.1:8765.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeSerialConnection::class])
class SmartBusActivityTest {
    /**
     * Typed as MyApplication because that object also serves as the ViewModelStoreOwner in the
     * getters below.
     */
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()
    /**
     * A getter, so each read builds a new provider over the application's store, which hands back
     * the same instance each time. The activity reads that same instance, which is why setting its
     * LiveData here drives the pages.
     */
    private val global get() = ViewModelProvider(app)[GlobalViewModel::class.java]
    /**
     * Holds the IPC mission status, the goals list and the plan that the on-duty tests write and
     * then check.
     */
    private val smartBus get() = ViewModelProvider(app)[SmartBusViewModel::class.java]

    /** What the stand-in holds for the plate's duty (GET /_state). */
    private fun duty(plate: String) =
        JsonParser.parseString(fleet("GET", "_state")).asJsonObject["onDuty"].asJsonObject[plate]?.asJsonObject

    @Before
    fun setUp() {
        // Without this grant the launch only asks for the permission and skips its setup, as the
        // first-launch test shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        SettingsManager.setApiBaseUrl(app, FLEET_SERVER)
        // Both ping targets point at the local machine, so the ping log and the internet check
        // succeed without an outside network.
        SettingsManager.setPingGoogleIp(app, "127.0.0.1")
        SettingsManager.setPingChtIp(app, "127.0.0.1")
        NetworkObservable.getInstance(app).setPingUrl(FLEET_SERVER)
        // the sounds (res/raw) play on the shadowed media player
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Called after setApiBaseUrl, so the named client fields are built again against the URL
        // just stored. Tests that change the URL call it again for the same reason.
        rebuildClients(RemoteDataSource::class.java, "apiService", "apiServiceV2", "tokenApiService")
        // Drops a token that an earlier test in the same process may have obtained.
        RemoteDataSource.token = ""
        // Empties the server's duty table, so no shift exists unless a test posts one.
        fleet("POST", "_reset")
    }

    /**
     * Runs every task already queued on the main looper without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume and makes it visible. The idle
     * then runs the work those callbacks posted.
     */
    private fun start(): SmartBusActivity =
        Robolectric.buildActivity(SmartBusActivity::class.java).setup().get().also { idle() }

    /**
     * The pages are hosted in the NavHostFragment, so its controller's current destination tells
     * which page is showing.
     */
    private fun nav(a: SmartBusActivity) =
        (a.supportFragmentManager.findFragmentById(R.id.smart_bus_host_fragment) as NavHostFragment).navController

    private fun <T : View> SmartBusActivity.v(id: Int): T = findViewById(id)

    /**
     * Settings hold the plate Base64-encoded, so the plain text is encoded before it is stored.
     */
    private fun plate(p: String) = SettingsManager.setLicensePlate(app, Base64.getEncoder().encodeToString(p.toByteArray()))

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun launcherShowsLoginPageWithClockFleetAndPingLog() {
        SettingsManager.setFleetNumber(app, "76")
        val a = start()
        assertEquals(R.id.loginFragment, nav(a).currentDestination?.id)
        // For fleet 76 the app bar shows a fleet label rather than the bare number.
        assertEquals("TSMCv2", a.v<TextView>(R.id.main_appbar_fleet).text.toString())
        // Moving the paused clock one second lets the first clock tick fill the time view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(a.v<TextView>(R.id.main_appbar_time_tv).text.isNotEmpty())
        // the first tick pings the ping-target settings and logs the result
        val logs = File(Utility.getUploadFilePath("Upload"), "logs")
        // The ping runs and is logged off the main thread, so the test polls the log folder until
        // a NETWORK_PING_ file holds the ping summary for the configured target.
        idleUntil { logs.listFiles()?.any { it.name.startsWith("NETWORK_PING_") && it.readText().contains("127.0.0.1 ping statistics") } == true }
    }

    @Test
    fun loginChecksInOrderThenGoesOnDutyAtTheFleetServer() {
        val a = start()
        val login = a.v<TextView>(R.id.login_btn)
        // With no fleet number stored, login stops at its first check and opens the fleet-number
        // edit dialog.
        login.performClick(); idle()
        assertEquals("請輸入車隊代碼", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.item_edit_alert_title).text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        SettingsManager.setFleetNumber(app, "76")
        // Each later click fails on the next unmet check, in this order: the MQTT connection flag,
        // the IPC status not being idle, then no driver chosen. The toast tells which check
        // failed.
        global.isMqttConnectLiveEvent.value = false
        login.performClick(); idle()
        assertEquals("自駕系統尚未準備完成", toast())
        global.isMqttConnectLiveEvent.value = true
        login.performClick(); idle()
        assertEquals("IPC尚未準備完成", toast())
        smartBus.ipcMissionStatusLiveData.value = MissionStatus.VEHICLE_IDLE.value
        login.performClick(); idle()
        assertEquals("尚未選擇司機", toast())

        // driver list from api/Bus/DriverList
        a.v<TextView>(R.id.login_driver_tv).performClick()
        // The list dialog opens only after the driver-list request returns, so the test waits for
        // its fragment by tag.
        idleUntil { a.supportFragmentManager.findFragmentByTag("showListDialog") != null }
        val list = (a.supportFragmentManager.findFragmentByTag("showListDialog") as ListDialogFragment)
            .requireView().findViewById<RecyclerView>(R.id.custom_list_recycler_view)
        // Robolectric does no layout pass of its own. Measuring and laying out the RecyclerView
        // makes it bind rows, so that getChildAt finds them.
        list.measure(1000, 1000); list.layout(0, 0, 1000, 1000)
        // Row 1 is the second driver the server returned, and picking it fills the driver field.
        list.getChildAt(1).findViewById<View>(R.id.item_list_dialog_title).performClick(); idle()
        assertEquals("林小華", a.v<TextView>(R.id.login_driver_tv).text.toString())

        // the plate names the Service Bus topic: a plate outside the table has none
        plate("ABC-1234")
        // A plate outside the topic table stops login with the empty-topic toast, even though
        // every earlier check now passes.
        login.performClick(); idle()
        assertEquals("TopicName Empty", toast())
        // The topic name is read after the plate changes, so it is derived from the stored plate
        // on each read. Plate 18-02A maps to topic 18-02-v2.
        assertEquals("18-02-v2", a.run { plate("18-02A"); azureServiceBusTopicName })

        login.performClick()
        // With every check passed, login posts the shift, and the page changes only after the
        // server answers.
        idleUntil { nav(a).currentDestination?.id == R.id.onDutyFragment }
        // The server's record and the locally stored shift both carry the chosen driver's id.
        assertEquals(7602, duty("18-02A")!!["driverId"].asInt)
        assertEquals(7602, SettingsManager.getAutoVehicleOnDutyPost(app)!!.driverId)
    }

    @Test
    fun loginOnAPlateAlreadyOnDutyKeepsTheServersShift() {
        SettingsManager.setFleetNumber(app, "76")
        plate("18-02A")
        SettingsManager.setDriverParse(app, DriverParse().apply { id = 7602; name = "林小華" })
        // The server already holds a shift for this plate, with a different driver id and an
        // earlier epoch time.
        fleet("POST", "api/Phase3/AutoVehicleOnDuty", """{"licensePlate":"18-02A","onduty":true,"driverId":7601,"epochtime":1700000000000}""")
        val a = start()
        global.isMqttConnectLiveEvent.value = true
        smartBus.ipcMissionStatusLiveData.value = MissionStatus.VEHICLE_IDLE.value
        a.v<TextView>(R.id.login_btn).performClick()
        idleUntil { nav(a).currentDestination?.id == R.id.onDutyFragment }
        // Login reuses that shift: the stored copy keeps the server's driver id and epoch time,
        // not the driver chosen locally.
        val shift = SettingsManager.getAutoVehicleOnDutyPost(app)!!
        assertEquals(listOf(7601, BigInteger.valueOf(1700000000000)), listOf(shift.driverId, shift.epochTime))
    }

    @Test
    fun onDutyGoalsFillListStartMissionAndGoOffDuty() {
        SettingsManager.setFleetNumber(app, "76")
        plate("18-02A")
        SettingsManager.setDriverParse(app, DriverParse().apply { id = 7601; name = "王大明" })
        val a = start()
        // the shift that the login stored, after the login page's start, so that page asks the server nothing
        SettingsManager.setAutoVehicleOnDutyPost(app, AutoVehicleOnDutyPost("18-02A", true, BigInteger.ONE, 7601, 1))
        a.navOnDutyPage(); idle()
        // The app bar shows the driver stored in settings.
        assertEquals("王大明", a.v<TextView>(R.id.main_appbar_driver_tv).text.toString())
        // the IPC is still busy when the first list comes: no start prompt yet
        smartBus.ipcMissionStatusLiveData.value = MissionStatus.VEHICLE_PREPARING.value
        // Builds Goals from JSON whose epochtime is now minus age milliseconds, so age sets how
        // stale the list looks to the page.
        fun goals(age: Long, vararg stops: String) = Gson().fromJson(
            """{"routeName":"18B","epochtime":${System.currentTimeMillis() - age},"goalList":[${stops.joinToString(",")}]}""",
            Goals::class.java)
        // Two stops go in and one row comes out. distance_to_goal 300 is past 50 m, so the title
        // is not yet the arriving text checked below.
        smartBus.goalsLiveData.value = goals(0,
            """{"stopId":101,"na":"F14_P7CUP","est_epoch":100,"current_goal":1,"people_get_on":1,"people_get_off":0,"distance_to_goal":300}""",
            """{"stopId":102,"na":"F14_P12OFC","est_epoch":0,"current_goal":2}""")
        idle()
        val rv = a.v<RecyclerView>(R.id.on_duty_recyclerview)
        assertEquals(1, rv.adapter!!.itemCount)
        // This layout pass binds the rows, as with the driver list.
        rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000)
        // the next stop is the first row, with its title shown
        assertEquals("F14_P7CUP", rv.getChildAt(0).findViewById<TextView>(R.id.item_on_duty_stop_name).text.toString())
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById<View>(R.id.item_on_duty_title_layout).visibility)
        assertEquals("下一站", rv.getChildAt(0).findViewById<TextView>(R.id.item_on_duty_title).text.toString())
        // getLatestDialog may return null here, hence the safe calls. Either way, no mission
        // dialog exists while the IPC is preparing.
        assertNull(ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.item_mission_alert_title))
        // From here on the IPC reports idle, which is the state the start prompt needs.
        smartBus.ipcMissionStatusLiveData.value = MissionStatus.VEHICLE_IDLE.value
        // within 50 m the title says it is arriving
        smartBus.goalsLiveData.value = goals(0, """{"stopId":101,"na":"F14_P7CUP","est_epoch":100,"current_goal":1,"distance_to_goal":30}""")
        idle(); rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000)
        assertEquals("即將抵達", rv.getChildAt(0).findViewById<TextView>(R.id.item_on_duty_title).text.toString())
        assertEquals("18B", a.v<TextView>(R.id.main_appbar_bus_tv).text.toString())
        // a list older than three minutes is dropped
        smartBus.goalsLiveData.value = goals(200_000, """{"stopId":103,"na":"F18_P8CUP","est_epoch":50}""", """{"stopId":104,"na":"X","est_epoch":60}""")
        idle()
        assertEquals(1, rv.adapter!!.itemCount)

        // mission start for the idle IPC: "18B" is path 6
        val start = ShadowDialog.getLatestDialog()
        assertEquals("任務開始！", start.findViewById<TextView>(R.id.item_mission_alert_title).text.toString())
        // Confirming the start sets the plan, and route 18B maps to path_id 6.
        start.findViewById<View>(R.id.item_mission_alert_btn).performClick(); idle()
        assertEquals(6, smartBus.planLiveData.value!!.path_id)

        a.v<View>(R.id.on_duty_check_out).performClick()
        // The completion dialog appears only after the server has accepted the off-duty post, so
        // the test polls for it.
        idleUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.item_mission_alert_title)?.text == "任務完成！" }
        assertEquals(false, duty("18-02A")!!["onduty"].asBoolean)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.item_mission_alert_btn).performClick(); idle()
        // Confirming completion resets path_id to -1 and returns to the login page.
        assertEquals(-1, smartBus.planLiveData.value!!.path_id)
        assertEquals(R.id.loginFragment, nav(a).currentDestination?.id)
    }

    @Test
    fun leavingTheLoginPageWhileItsRequestsRunDoesNotCrash() {
        SettingsManager.setFleetNumber(app, "76")
        plate("18-02A")
        // a stored shift: the page asks the server whether it still runs
        SettingsManager.setAutoVehicleOnDutyPost(app, AutoVehicleOnDutyPost("18-02A", true, BigInteger.ONE, 7601, 1))
        // a server that holds both answers until the page has gone
        val gate = CountDownLatch(1)
        // Every request blocks on the latch for up to five seconds before answering. DriverList
        // gets an empty array and all others an empty object, so both replies arrive after the
        // activity is gone.
        val peer = LocalHttpPeer().apply { answer = { r -> gate.await(5, TimeUnit.SECONDS); 200 to if (r.path.endsWith("DriverList")) "[]" else "{}" } }
        SettingsManager.setApiBaseUrl(app, peer.baseUrl)
        // Rebuilt so the API clients target this peer instead of the fleet server.
        rebuildClients(RemoteDataSource::class.java, "apiService", "apiServiceV2", "tokenApiService")
        // uncaught collects the exceptions thrown while the block runs. An empty list means
        // nothing escaped while the late replies were handled.
        assertEquals(listOf<Throwable>(), uncaught {
            val c = Robolectric.buildActivity(SmartBusActivity::class.java).setup()
            // Opening the driver list starts the DriverList request, alongside the duty check that
            // the stored shift started at launch.
            c.get().v<TextView>(R.id.login_driver_tv).performClick()
            // The activity is destroyed while both requests are still waiting on the latch.
            c.pause().stop().destroy()
            gate.countDown()
            // Both requests must have reached the peer. The sleep and idle then give their
            // callbacks time to run after the destroy.
            idleUntil { peer.paths("/api/Phase2/CheckAutoVehicleOnduty").size + peer.paths("/api/Bus/DriverList").size == 2 }
            Thread.sleep(500); idle()
        })
        peer.stop()
        // the upload timer's clients were built on the peer too
        rebuildClients(UpstreamRemoteDataSource::class.java, "apiService", "tokenApiService")
    }

    @Test
    fun leavingTheOnDutyPageWhileOffDutyRunsDoesNotCrash() {
        plate("18-02A")
        val c = Robolectric.buildActivity(SmartBusActivity::class.java).setup().also { idle() }
        // stored after the login page's start, so that page asks the server nothing
        SettingsManager.setAutoVehicleOnDutyPost(app, AutoVehicleOnDutyPost("18-02A", true, BigInteger.ONE, 7601, 1))
        c.get().navOnDutyPage(); idle()
        assertEquals(listOf<Throwable>(), uncaught {
            // Check-out starts the off-duty request, and the activity is destroyed before its
            // reply arrives.
            c.get().v<View>(R.id.on_duty_check_out).performClick()
            c.pause().stop().destroy()
            // The server's record turning off-duty shows that the request completed. The sleep and
            // idle then let its callback run.
            idleUntil { duty("18-02A")?.get("onduty")?.asBoolean == false }
            Thread.sleep(500); idle()
        })
    }

    @Test
    fun grantingLocationOnTheFirstLaunchRunsTheSetup() {
        // With the permission denied, the launch requests it and skips the setup, so no network
        // callback is registered yet.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val c = Robolectric.buildActivity(SmartBusActivity::class.java).setup().also { idle() }
        val cm = app.getSystemService(ConnectivityManager::class.java)
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
        // The request code and permissions the activity asked with are fed back to it as granted.
        val asked = shadowOf(c.get()).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        // Granting runs the setup once: one network callback is registered, and a second later the
        // clock fills the time view.
        assertEquals(1, shadowOf(cm).networkCallbacks.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(c.get().v<TextView>(R.id.main_appbar_time_tv).text.isNotEmpty())
    }

    @Test
    fun networkGainsRunOneIotTimerAndDestroyReleasesItAndTheCallback() {
        // no IoT connect string to get: each tick ends at once
        SettingsManager.setApiBaseUrl(app, "http://127.0.0.1:1/")
        rebuildClients(IotRemoteDataSource::class.java, "myApiService")
        // java.util.Timer threads are named Timer-N by default, so counting those names counts
        // live timers.
        fun timers() = Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") }
        val c = Robolectric.buildActivity(SmartBusActivity::class.java).setup().also { idle() }
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val before = timers()
        // Two rounds of onAvailable on every callback add only one timer, so a repeated network
        // gain does not start a second one.
        repeat(2) { shadowOf(cm).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) } }
        assertEquals(before + 1, timers())
        // Destroy unregisters the network callback. The timer thread ends afterwards, so its count
        // is polled back to the starting value.
        c.pause().stop().destroy()
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
        idleUntil { timers() == before }
    }

    @Test
    fun updateConfirmedWithoutTheInstallerStartsNothing() {
        SettingsManager.setFleetNumber(app, "76")
        // Remote config gives fleet 76 an update entry with a version, a package name and a
        // download link.
        FirebaseRemoteConfig.getInstance().setValueForTest("appVersion",
            """[{"76":{"version":800,"pkgName":"com.tortafen.naviking4g","url":"http://127.0.0.1/a.apk"}}]""")
        try {
            val a = start()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("更新:800", d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
            // With the package named in the entry absent here, confirming starts no activity.
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
            assertNull(shadowOf(a).nextStartedActivity)
        } finally {
            // Cleared in finally, so later tests in the same process see no update entry.
            FirebaseRemoteConfig.getInstance().setValueForTest("appVersion", null)
        }
    }

    /** Starts with a USB serial device attached; its port once the program has opened it. */
    private fun startWith(chip: Int): Pair<SmartBusActivity, UsbSerialDevice> {
        // Attaches a fake USB device of the given chip type at a fixed device path.
        val dev = Usb.attach("/dev/bus/usb/001/002", chip)
        val a = start()
        // The program opens the port by itself after launch, and Usb.dispatched gains the device's
        // entry once it has.
        idleUntil { Usb.dispatched.containsKey(dev.deviceName) }
        return a to Usb.dispatched.getValue(dev.deviceName)
    }

    /**
     * Closes every port a test opened, so none carries over to the next test.
     */
    @After
    fun closePorts() = Usb.dispatched.values.forEach { it.close() }

    @Test
    fun routeMachinePageSendsEachEventLine() {
        // A PL2303 device is taken by default as the route sign.
        val (a, sign) = startWith(Usb.PL2303) // the LiHow route sign by default
        a.v<View>(R.id.login_route_machine_btn).performClick(); idle()
        assertEquals(R.id.routeMachineFragment, nav(a).currentDestination?.id)
        val grid = a.v<GridLayout>(R.id.route_machine_gridlayout)
        // The grid has one button for each entry of the vehicle_events array.
        assertEquals(app.resources.getStringArray(R.array.vehicle_events).size, grid.childCount)
        // The fourth button sends event 3. The toast starts with that index, and the bytes written
        // to the port match the helper's frame for 3.
        grid.getChildAt(3).performClick(); idle()
        assertTrue(toast().startsWith("send: 3  "))
        assertArrayEquals(RouteDisplayCmdHelper.getCmdToSerial(3), Usb.conn(sign).take())
    }

    @Test
    fun flowOfPeoplePageShowsCounterRowsAndSendsCommands() {
        // An FTDI device is taken by default as the people counter.
        val (a, cam) = startWith(Usb.FTDI) // the people counter by default
        a.v<View>(R.id.login_flow_of_people_btn).performClick(); idle()
        assertEquals(R.id.flowOfPeopleFragment, nav(a).currentDestination?.id)
        // an FTDI read starts with its two modem-status bytes
        Usb.conn(cam).incoming.add(hex("01 60 63 A0 10 06 05 00 00 00 03 00 00 00 02 00 01 01 01 00 3D 0D"))
        val rows = a.v<RecyclerView>(R.id.rvFlowOfPeople)
        // Rows appear only after the read has been parsed, so layout is repeated inside the poll
        // until the first row shows the expected count.
        idleUntil {
            rows.measure(1000, 2000); rows.layout(0, 0, 1000, 2000)
            rows.getChildAt(0)?.findViewById<TextView>(R.id.item_serial_port_device_name)?.text.toString() == "上車總人數(前門): 5"
        }
        // Drops the frame already written to the counter, so the next take returns what the clear
        // button sends.
        Usb.conn(cam).take()
        a.v<View>(R.id.tvClear).performClick()
        assertArrayEquals(hex("63 00 02 07 00 F7 0D"), Usb.conn(cam).take())
    }

    @Test
    fun debugPageSendsTypedRouteAndServiceBusProcessorStarts() {
        val (a, sign) = startWith(Usb.PL2303)
        nav(a).navigate(R.id.action_loginFragment_to_debugFragment); idle()
        a.v<EditText>(R.id.debug_route_et).setText("7")
        // The typed route number reaches the sign as the same frame the helper builds for it.
        a.v<View>(R.id.debug_route_btn).performClick(); idle()
        assertArrayEquals(RouteDisplayCmdHelper.getCmdToSerial(7), Usb.conn(sign).take())
        // the goals feed: a processor for the plate's topic is built and started
        a.connectAzureServiceBus("18-02-v2"); idle()
        assertEquals("Azure ServiceBus Starting the processor", toast())
        // Stopped here, so the processor does not keep running after the test.
        a.stopServiceBusProcessorClient()
    }

    @Test
    fun networkStartsIotClientThatReportsToTheLocalHubAndAnswersReaction() {
        // the hub stand-in: mosquitto's TLS listener on 127.0.0.1:8883 (tools/services.sh), whose
        // certificate the test JVM trusts (app/pom.xml); the device SDK reaches it over its MQTT transport
        AzureIotHubManager.protocol = IotHubClientProtocol.MQTT
        // Rebuilt after setUp's base URL is stored, so the IoT data source targets the fleet
        // server.
        rebuildClients(IotRemoteDataSource::class.java, "myApiService")
        plate("18-02A")
        val sent = java.util.concurrent.CopyOnWriteArrayList<String>()
        // A plain MQTT client plays the hub side and collects every device-to-cloud payload for
        // the plate's device id. The nanoTime suffix keeps its client id unique.
        val hub = MqttClient("tcp://127.0.0.1:1883", "hub-${System.nanoTime()}", MemoryPersistence()).apply {
            connect()
            subscribe("devices/18-02A/messages/events/#") { _, m -> sent.add(String(m.payload)) }
        }
        try {
            val a = start()
            val cm = a.getSystemService(android.net.ConnectivityManager::class.java)
            // A network gain starts the IoT client, whose first report carries pk appVersion. The
            // 30 s limit leaves room for the connection to come up.
            shadowOf(cm).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
            idleUntil(30_000) { sent.any { it.contains("\"pk\":\"appVersion\"") } }
            // a second later it asks for the blob token; the token it gets starts the blob container
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            idleUntil { sent.any { it.contains("\"pk\":\"blobsas\"") } }
            val sas = "http://127.0.0.1:10000/devstoreaccount1/fleet?sv=2019-02-02&sig=abc"
            // A cloud-to-device message with pk blobsas and a SAS URI answers the token request.
            // The blob container's URI is that URI without its query.
            hub.publish("devices/18-02A/messages/devicebound/", MqttMessage("""{"id":"hub","pk":"blobsas","sasuri":"$sas"}""".toByteArray()))
            idleUntil { AzureStorageBlobHelper.azureBlobContainer?.uri?.toString() == "http://127.0.0.1:10000/devstoreaccount1/fleet" }
            // A reaction message makes the device send a setting report that names the plate.
            hub.publish("devices/18-02A/messages/devicebound/", MqttMessage("""{"id":"hub","pk":"reaction"}""".toByteArray()))
            idleUntil { sent.any { it.contains("\"pk\":\"setting\"") && it.contains("\"licensePlate\":\"18-02A\"") } }
        } finally {
            // The device client, the protocol and the hub connection are released here, even when
            // an assertion fails.
            AzureIotHubHelper.closeCurrentDeviceClient()
            AzureIotHubManager.protocol = IotHubClientProtocol.AMQPS
            hub.disconnect(); hub.close()
        }
    }

    @Test
    fun checkPageShowsPlateFleetAndConnections() {
        plate("18-02A")
        // The check page shows this stored MQTT server URI.
        SettingsManager.setMqttServerUri(app, "tcp://127.0.0.1:1883")
        val a = start()
        a.v<View>(R.id.login_debug_btn).performClick(); idle()
        assertEquals(R.id.checkFragment, nav(a).currentDestination?.id)
        // The hardware id field shows Utility.getHardwareId for this context.
        assertEquals(Utility.getHardwareId(app), a.v<TextView>(R.id.tv_hardwareId).text.toString())
        // Setting the shared MQTT flag updates the connection label on the next idle.
        global.isMqttConnectLiveEvent.value = true; idle()
        assertEquals("已連線", a.v<TextView>(R.id.check_mqtt_connect).text.toString())
        assertEquals("tcp://127.0.0.1:1883", a.v<TextView>(R.id.check_mqtt_connect_msg).text.toString())
        // the internet check (pointed at the stand-in) reports on the main thread
        idleUntil { a.v<TextView>(R.id.check_internet_connect).text.toString() == "已連線" }
        // The fleet-number setting opens the same edit dialog that login opens when no fleet
        // number is stored.
        a.v<View>(R.id.fleet_number_setting).performClick(); idle()
        val d = ShadowDialog.getLatestDialog()
        assertEquals("請輸入車隊代碼", d.findViewById<TextView>(R.id.item_edit_alert_title).text.toString())
    }
}
