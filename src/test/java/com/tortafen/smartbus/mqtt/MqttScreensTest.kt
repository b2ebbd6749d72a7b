/*
 * Runs three MQTT screens against the broker at BROKER, with a TestClient as the other side. setUp
 * points the MQTT setting at the broker before any screen is built and opens the client; close
 * disconnects it after each test. Receiving screens are checked by publishing repeatedly inside
 * idleUntil until a text view or log shows the payload. The sender screen is checked through the
 * client's received list, after subscribing before the screen exists.
 */
package com.tortafen.smartbus.mqtt

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.tortafen.smartbus.R
import com.tortafen.smartbus.idleUntil
import com.tortafen.smartbus.common.SettingsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MqttScreensTest {
    private lateinit var tc: TestClient

    @Before
    fun setUp() {
        SettingsManager.setMqttServerUri(ApplicationProvider.getApplicationContext(), BROKER)
        tc = TestClient()
    }

    @After
    fun close() = tc.close()

    @Test
    fun testMyMqttActivityShowsWhatArrivesOnItsTopics() {
        val activity = Robolectric.buildActivity(TestMyMqttActivity::class.java).setup().get()
        assertEquals("URL:$BROKER", activity.findViewById<TextView>(R.id.test_mqtt_goal_tv).text.toString())
        activity.findViewById<TextView>(R.id.test_mqtt_connect_btn).performClick()
        val shown = { activity.findViewById<TextView>(R.id.test_mqtt_rec_msg).text.toString() }
        // The publish is inside the loop, so it is repeated until the screen's subscription is
        // live. A QoS 0, non-retained message sent before that is lost, so a single publish could
        // leave the wait unmet.
        idleUntil { tc.publish("mission_status", """{"status":9}"""); shown() == """{"status":9}""" }
        idleUntil { tc.publish("route_machine", """{"code":2}"""); shown() == """{"code":2}""" }
        activity.findViewById<TextView>(R.id.test_mqtt_disconnect_btn).performClick()
    }

    @Test
    fun test2PageLogsCarInfo() {
        val controller = Robolectric.buildActivity(Test2PageActivity::class.java).setup()
        controller.get().findViewById<TextView>(R.id.mqtt_connect_btn).performClick()
        val json = """{"latitude":25.03,"longitude":121.56}"""
        idleUntil {
            tc.publish("car_info", json)
            ShadowLog.getLogsForTag("TEST_Test2PageActivity").any { it.msg == json }
        }
        controller.pause().stop().destroy()
    }

    @Test
    fun test2PageKeepsOneClientAndStopsClientAndClockOnDestroy() {
        val controller = Robolectric.buildActivity(Test2PageActivity::class.java).setup()
        val activity = controller.get()
        val logged = { msg: String -> ShadowLog.getLogsForTag("TEST_Test2PageActivity").count { it.msg == msg } }
        for (warmUp in listOf("w1", "w2")) {
            activity.findViewById<TextView>(R.id.mqtt_connect_btn).performClick()
            // Each connect click is confirmed by its own logged warm-up message, so both connects
            // are in place before the counted message is sent.
            idleUntil { tc.publish("car_info", warmUp); logged(warmUp) > 0 }
        }
        // Connected twice, the screen gets a message once.
        tc.publish("car_info", "once")
        idleUntil { logged("once") > 0 }
        // Half a second more of looper time gives any duplicate delivery the chance to be logged
        // before the count is checked.
        idleFor(500)
        assertEquals(1, logged("once"))

        controller.pause().stop().destroy()
        // The clock text is cleared after destroy; if the timer were still running, it would write
        // a time back during the 1.5 s wait.
        val clock = activity.findViewById<TextView>(R.id.mqtt_timer).apply { text = "" }
        tc.publish("car_info", "after")
        idleFor(1500)
        assertEquals(0, logged("after"))
        assertEquals("", clock.text.toString())
    }

    /**
     * Unlike a single idle, this runs the main looper every 20 ms for a span of wall-clock time.
     * Work that Paho's threads post during the wait is therefore handled too.
     */
    private fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    @Test
    fun senderButtonsPublishMissionStatusAndRouteMachineCode() {
        // The subscription is made before the screen exists, so none of its publishes can be
        // missed.
        tc.subscribe("mission_status", "route_machine")
        val activity = Robolectric.buildActivity(MyMqttSenderActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.my_mqtt_connect_status)
        idleUntil { status.text.toString() == "$BROKER Connect" }
        assertEquals(BROKER, activity.findViewById<EditText>(R.id.mqtt_ip_edit).text.toString())

        activity.findViewById<TextView>(R.id.my_mqtt_start_mission_btn).performClick()
        activity.findViewById<TextView>(R.id.my_mqtt_finish_btn).performClick()
        val code = activity.findViewById<EditText>(R.id.my_mqtt_route_machine_code)
        code.setText("3")
        activity.findViewById<TextView>(R.id.my_mqtt_route_machine_status).performClick()
        idleUntil {
            tc.received.containsAll(listOf(
                "mission_status" to """{"status":5,"status_name":"MISSION_START"}""",
                "mission_status" to """{"status":7,"status_name":"MISSION_ARRIVED_DEST"}""",
                "route_machine" to """{"code":3}"""))
        }
        idleUntil { activity.findViewById<TextView>(R.id.my_mqtt_sender_status).text.toString() == "Send Success" }
        // After a successful send, the route-machine code field is expected to be cleared.
        assertEquals("", code.text.toString())
    }
}
