/*
 * Starts MyMqttService with its start action before each test and waits until GlobalViewModel
 * reports the connection; after each test it stops the service and waits for the disconnect.
 * Inbound paths are checked by publishing from a TestClient until the matching SmartBusViewModel
 * live data holds the parsed value. Outbound paths are checked by posting to live data until the
 * client receives the JSON the service publishes. Both view models come from a ViewModelProvider
 * on the application, the instances the service is expected to update.
 */
package com.tortafen.smartbus.mqtt

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.idleUntil
import com.tortafen.smartbus.mqtt.model.Plan
import com.tortafen.smartbus.mqtt.model.RePlan
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import com.tortafen.smartbus.viewmodel.SmartBusViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class MyMqttServiceTest {
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()
    private val smartBus by lazy { ViewModelProvider(app).get(SmartBusViewModel::class.java) }
    private val global by lazy { ViewModelProvider(app).get(GlobalViewModel::class.java) }
    private lateinit var tc: TestClient
    private lateinit var controller: ServiceController<MyMqttService>

    @Before
    fun startService() {
        SettingsManager.setMqttServerUri(app, BROKER)
        tc = TestClient()
        controller = Robolectric.buildService(MyMqttService::class.java, Intent("ACTION_START_OR_RESUME_SERVICE"))
            .create().startCommand(0, 1)
        // The start command itself must post a foreground notification.
        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)
        idleUntil { global.isMqttConnectLiveEvent.value == true }
    }

    @After
    fun close() {
        tc.close()
        // The stop action goes in through startCommand, as the app sends it; destroy follows only
        // after the disconnect has been seen.
        controller.withIntent(Intent("ACTION_STOP_SERVICE")).startCommand(0, 9)
        // the disconnect is reported on the main looper; waited for here, not in the next test
        idleUntil { global.isMqttConnectLiveEvent.value == false }
        controller.destroy()
    }

    @Test
    fun phase3TopicsReachTheViewModel() {
        idleUntil {
            tc.publish("phase3_arrival", """{"distance":120,"name":"市府站"}""")
            smartBus.arrivalLiveData.value?.name == "市府站"
        }
        idleUntil { tc.publish("phase3_mode", """{"mode":2}"""); smartBus.modeChangeLiveData.value == 2 }
        // An empty start payload is expected to arrive as -1.
        idleUntil { tc.publish("phase3_start", """{}"""); smartBus.startLiveData.value == -1 }
        idleUntil {
            tc.publish("phase3_servicebus", """{"id":"s1","busServiceId":7,"epochtime":1}""")
            smartBus.serviceBusInfoLiveData.value != null
        }
    }

    @Test
    fun smartBusTopicsJoinTheViewModelBothWays() {
        // IPC -> app
        idleUntil {
            tc.publish("mission_status", """{"status":0,"status_name":"VEHICLE_IDLE"}""")
            smartBus.ipcMissionStatusLiveData.value == 0
        }
        idleUntil {
            // The array's next_station keys are expected to arrive as nextStation on each model.
            tc.publish("replan_require", """[{"next_station":"A"},{"next_station":"B"}]""")
            smartBus.rePlanLiveData.value?.map { it.nextStation } == listOf("A", "B")
        }
        idleUntil { tc.publish("station_info", "{}"); smartBus.stationLiveData.value != null }
        // MQTT route-machine code 8 (turn around) is display command 39; no code resends the route (0)
        idleUntil { tc.publish("route_machine", """{"code":8}"""); smartBus.sendRouteNameLiveData.value == 39 }
        idleUntil { tc.publish("route_machine", "{}"); smartBus.sendRouteNameLiveData.value == 0 }

        // app -> IPC
        tc.subscribe("path", "replan_result")
        // postValue hands the value to the main thread, so the service acts on it only once the
        // main looper runs.
        smartBus.planLiveData.postValue(Plan().apply { path_id = 5 })
        smartBus.rePlanResultLiveData.postValue(RePlan().apply { nextStation = "B" })
        // Only path_id was set on the plan, and the published JSON holds just that field, so unset
        // fields must be left out of it.
        idleUntil { tc.received.containsAll(listOf("path" to """{"path_id":5}""", "replan_result" to """{"next_station":"B"}""")) }
    }

    @Test
    fun reconnectRequestReconnectsAndStopDisconnects() {
        repeat(2) {
            // The flag is cleared each round, so the wait can only pass on a fresh connect; the
            // second round shows that a later reconnect also works.
            global.isMqttConnectLiveEvent.value = false
            smartBus.reConnectMqttLiveEvent.postValue(true)
            idleUntil { global.isMqttConnectLiveEvent.value == true }
        }
        // still subscribed after the reconnects
        idleUntil { tc.publish("mission_status", """{"status":16}"""); smartBus.ipcMissionStatusLiveData.value == 16 }

        // A new-plan command sent just before the stop action must still end in a self-stop with
        // the foreground state removed.
        controller.withIntent(Intent("ACTION_NEW_PLAN_COMMAND")).startCommand(0, 2)
        controller.withIntent(Intent("ACTION_STOP_SERVICE")).startCommand(0, 3)
        idleUntil { global.isMqttConnectLiveEvent.value == false }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertEquals(true, shadowOf(controller.get()).isForegroundStopped)
    }
}
