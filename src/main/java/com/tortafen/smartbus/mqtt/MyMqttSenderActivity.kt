/*
 * Provides a test screen that connects to an MQTT broker through MyMqtt and passes itself to it as
 * this activity's MqttListener, so connect, disconnect, receive and send events update status text
 * views. Once a connection is reported, buttons build mission status or route machine models,
 * serialize them with Gson and publish them to the "mission_status" or "route_machine" topic. With
 * fine location permission, location updates are shown on the UI thread and turned into CarInfo
 * JSON; without it, the permission is requested. The broker URI is prefilled from SettingsManager
 * and can be edited and reconnected.
 */
package com.tortafen.smartbus.mqtt

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.data.dataModels.CarInfo
import com.tortafen.smartbus.manager.MyLocationManager
import com.tortafen.smartbus.mqtt.model.MissionMqttModel
import com.tortafen.smartbus.mqtt.model.RouteMachineMqttModel

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class MyMqttSenderActivity : AppCompatActivity(), MqttListener {
    /**
     * Taken from the runtime class's simple name and used as the tag for every debug log here.
     */
    private val TAG = this::class.java.simpleName

    /**
     * Collects the interval subscription made in testMissionStatus, so disposing it stops the
     * repeated publishing.
     */
    var mCompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_mqtt_sender)

        // First access to the lazy myMqtt, so the client is created here and connects to the
        // stored URI.
        myMqtt.connectMqtt(this, SettingsManager.getMqttServerUri(this))

        // Location updates are registered only if permission is already granted when the activity
        // is created.
        if (checkPermission()) {
            MyLocationManager.getInstance(this).setLocationManager { location ->
                Handler(Looper.getMainLooper()).post {
                    findViewById<TextView>(R.id.my_mqtt_sender_location).text =
                        "lat:${location.latitude}, lon:${location.longitude}"
                    sendCarInfo(location)
                }
            }
        } else {
            onCheckNoPermission()
        }

        findViewById<TextView>(R.id.my_mqtt_hotspot_btn).setOnClickListener {

        }

        findViewById<EditText>(R.id.mqtt_ip_edit).setText(SettingsManager.getMqttServerUri(this))

        findViewById<TextView>(R.id.mqtt_connect_tv).setOnClickListener {
            // Connects with the typed text, but the status lines in onConnected and onDisConnected
            // still read the URI from SettingsManager.
            myMqtt.connectMqtt(this, findViewById<EditText>(R.id.mqtt_ip_edit).text.toString())
        }
    }

    /**
     * Built on first use with this activity, which implements MqttListener.
     */
    private val myMqtt by lazy { MyMqtt(this) }


    private fun testMissionStatus() {
        // Emits 0, 1, 2 and so on, the first at once and then once per second; observeOn delivers
        // each tick on the main thread.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onNext(t: Long) {
                    // The tick value is ignored, so every publish carries the same code 0 with
                    // VEHICLE_IDLE.
                    val missionMqttModel = MissionMqttModel(0, "VEHICLE_IDLE")
                    val json = Gson().toJson(missionMqttModel)
                    DebugHelper.debugLog(TAG, json)
                    myMqtt.publishMsg("mission_status", json, 0)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    private fun sendCarInfo(location: Location) {
        // Only latitude and longitude go into the model, and the JSON is logged.
        val carMqttInfo = CarInfo(location.latitude, location.longitude)
        val json = Gson().toJson(carMqttInfo)
        DebugHelper.debugLog(TAG, json)
    }

    override fun onConnected() {
        findViewById<TextView>(R.id.my_mqtt_connect_status).text = "${SettingsManager.getMqttServerUri(this)} Connect"

        // These listeners exist only after a connection is reported. Each later onConnected
        // replaces them, because setOnClickListener keeps one listener per view.
        findViewById<TextView>(R.id.my_mqtt_start_mission_btn).setOnClickListener {
            // Each button sends a fixed code and name pair to "mission_status": 5 start, 9
            // checkpoint, 16 prepared, 7 destination.
            val missionMqttModel = MissionMqttModel(5, "MISSION_START")
            val json = Gson().toJson(missionMqttModel)
            DebugHelper.debugLog(TAG, json)
            myMqtt.publishMsg("mission_status", json, 0)
        }

        findViewById<TextView>(R.id.my_mqtt_arrived_check_point_btn).setOnClickListener {
            val missionMqttModel = MissionMqttModel(9, "MISSION_ARRIVED_CHECKPOINT")
            val json = Gson().toJson(missionMqttModel)
            DebugHelper.debugLog(TAG, json)
            myMqtt.publishMsg("mission_status", json, 0)
        }

        findViewById<TextView>(R.id.my_mqtt_v_prepared_btn).setOnClickListener {
            val missionMqttModel = MissionMqttModel(16, "VEHICLE_PREPARED")
            val json = Gson().toJson(missionMqttModel)
            DebugHelper.debugLog(TAG, json)
            myMqtt.publishMsg("mission_status", json, 0)
        }

        findViewById<TextView>(R.id.my_mqtt_finish_btn).setOnClickListener {
            val missionMqttModel = MissionMqttModel(7, "MISSION_ARRIVED_DEST")
            val json = Gson().toJson(missionMqttModel)
            DebugHelper.debugLog(TAG, json)
            myMqtt.publishMsg("mission_status", json, 0)
        }

        findViewById<TextView>(R.id.my_mqtt_route_machine_status).setOnClickListener {
            // toIntOrNull turns "12" into 12, but an empty or non-numeric field gives null, which
            // is passed into the model as is.
            val routeMachineMqttModel = RouteMachineMqttModel(findViewById<EditText>(R.id.my_mqtt_route_machine_code)?.text?.toString()?.toIntOrNull())
            val json = Gson().toJson(routeMachineMqttModel)
            DebugHelper.debugLog(TAG, json)
            myMqtt.publishMsg("route_machine", json, 0)
            // Clearing after the publish leaves the field empty for the next code.
            findViewById<EditText>(R.id.my_mqtt_route_machine_code).text.clear()
        }
    }

    override fun onDisConnected() {
        findViewById<TextView>(R.id.my_mqtt_connect_status).text = "${SettingsManager.getMqttServerUri(this)} DisConnect"
    }

    override fun onReceive(topic: String?, message: String) {
        // Posted to the main looper so the TextView is changed on the UI thread; topic is not
        // shown.
        Handler(Looper.getMainLooper()).post {
            findViewById<TextView>(R.id.my_mqtt_receive_msg).text = message
        }
    }

    override fun onSendSuccess() {
        findViewById<TextView>(R.id.my_mqtt_sender_status).text = "Send Success"
    }

    private fun onCheckNoPermission() {
        // Asks for fine location with request code 999.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 999)
    }

    private fun checkPermission(): Boolean {
        // True only when fine location is currently granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
}
