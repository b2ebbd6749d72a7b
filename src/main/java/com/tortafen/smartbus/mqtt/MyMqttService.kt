/*
 * Runs as an Android lifecycle service that links an MQTT connection with the app's shared view
 * models. In onCreate it registers observers that publish passenger-flow deltas, plan and replan
 * results outward, and reconnect on request, then builds the MyMqtt client around the service
 * itself. A start intent connects and moves the service to the foreground under a low-importance
 * notification, and a stop intent disconnects and shuts it down. After each successful connection
 * it subscribes to eight topics, and onReceive turns each JSON payload into a model with Gson and
 * posts it to SmartBusViewModel, logging most of them through FileViewModel.
 */
package com.tortafen.smartbus.mqtt

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.data.MQTT_NOTIFICATION_ID
import com.tortafen.smartbus.data.Phase3Arrival
import com.tortafen.smartbus.data.Phase3Mode
import com.tortafen.smartbus.data.Phase3Start
import com.tortafen.smartbus.data.ServiceBusInfo
import com.tortafen.smartbus.data.dataModels.FlowOfPeopleInfo
import com.tortafen.smartbus.manager.MediaPlayerManager
import com.tortafen.smartbus.manager.RouteMachineManager
import com.tortafen.smartbus.mqtt.model.MissionMqttModel
import com.tortafen.smartbus.mqtt.model.RePlan
import com.tortafen.smartbus.mqtt.model.RouteMachineMqttModel
import com.tortafen.smartbus.mqtt.model.Station
import com.tortafen.smartbus.viewmodel.FileViewModel
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import com.tortafen.smartbus.serialport.SerialPortViewModel
import com.tortafen.smartbus.viewmodel.SmartBusViewModel
import com.tortafen.smartbus.viewmodel.UpstreamViewModel

class MyMqttService : LifecycleService(), MqttListener {

    /**
     * The unmodified reading that was last forwarded, kept as the baseline for the next delta; it
     * is null until the first emission, so the first upload carries the absolute counts.
     */
    private var mLastSendFlowOfPeopleInfo: FlowOfPeopleInfo? = null

    companion object {
        const val TAG = "MyMqttService"
    }

    /**
     * Each view model comes from the application acting as ViewModelStoreOwner, so the service
     * gets the same instances as any other component that uses that owner, and those instances are
     * its only link to the rest of the app.
     */
    private val smartBusViewModel: SmartBusViewModel by lazy {
        ViewModelProvider(application as MyApplication).get(SmartBusViewModel::class.java)
    }

    private val globalViewModel: GlobalViewModel by lazy {
        ViewModelProvider(application as MyApplication).get(GlobalViewModel::class.java)
    }

    private val serialPortViewModel: SerialPortViewModel by lazy {
        ViewModelProvider(application as MyApplication).get(SerialPortViewModel::class.java)
    }

    private val upstreamViewModel: UpstreamViewModel by lazy {
        ViewModelProvider(application as MyApplication).get(UpstreamViewModel::class.java)
    }

    private val fileViewModel: FileViewModel by lazy {
        ViewModelProvider(application as MyApplication).get(FileViewModel::class.java)
    }

    /**
     * The channel id must match the one registered in createNotificationChannel; the builder is
     * first used in startForegroundService, after that channel exists.
     */
    private val notificationBuilder: NotificationCompat.Builder by lazy {
        NotificationCompat.Builder(this, "mqtt_channel_id").apply {
            setContentTitle("SmartBus")
            setSmallIcon(R.mipmap.ic_launcher)
        }
    }

    private val notificationManager: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    private var myMqtt: MyMqtt? = null

    override fun onCreate() {
        DebugHelper.debugLog(TAG, "onCreate")

        // Upload only the change in counts since the last sent data
        serialPortViewModel.mFlowOfPeopleLiveData.observe(this) {
            // The copy is needed because the emitted object itself is stored as the baseline
            // below, and writing deltas into it would corrupt the next subtraction.
            val data = it.copy()
            // For example, a last-sent frontIn of 10 and a current value of 13 uploads 3; a null
            // current count stays null and is not subtracted.
            data.frontIn = data.frontIn?.let { currentFrontIn ->
                val lastFrontIn = mLastSendFlowOfPeopleInfo?.frontIn
                if (lastFrontIn == null) {
                    currentFrontIn
                } else {
                    currentFrontIn - lastFrontIn
                }
            }
            data.frontOut = data.frontOut?.let { currentFrontOut ->
                val lastFrontOut = mLastSendFlowOfPeopleInfo?.frontOut
                if (lastFrontOut == null) {
                    currentFrontOut
                } else {
                    currentFrontOut - lastFrontOut
                }
            }
            data.siteName = mFlowOfPeopleInfoStationName
            DebugHelper.debugLog(TAG, "send FOP " + data.frontIn)
            upstreamViewModel.setFlowOfPeopleInfo(data)
            // The raw cumulative reading is stored rather than the delta, so the next emission is
            // measured against the actual counter value.
            mLastSendFlowOfPeopleInfo = it
        }

        smartBusViewModel.reConnectMqttLiveEvent.observe(this) {
            // The URI is read from settings on every request, so a changed server address takes
            // effect on the next reconnect.
            myMqtt?.connectMqtt(this, SettingsManager.getMqttServerUri(this))
        }

        // Mission start / clear goes to the IPC as the path to drive.
        smartBusViewModel.planLiveData.observe(this) {
            // The `?.` skips publishing while myMqtt is still null, because it is only assigned
            // after these observers are registered.
            myMqtt?.publishMsg("path", Gson().toJson(it), 0)
        }

        smartBusViewModel.rePlanResultLiveData.observe(this) {
            myMqtt?.publishMsg("replan_result", Gson().toJson(it), 0)
        }

        // The service is passed in as the context and MqttListener, so connection events and
        // messages come back to onConnected, onDisConnected and onReceive.
        myMqtt = MyMqtt(this)
        super.onCreate()
    }

    private var mFlowOfPeopleInfoStationName: String = ""

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        DebugHelper.debugLog(TAG, "onStartCommand")
        // service is destroyed, intent will be null
        intent?.let {
            // Any other action, or a null intent, does nothing here and only reaches the
            // superclass.
            when (it.action) {
                "ACTION_START_OR_RESUME_SERVICE" -> {
                    startForegroundService()
                }
                "ACTION_STOP_SERVICE" -> {
                    myMqtt?.disConnectMqtt(true)
                    // The same id `startForeground` and `notify` use, so this removes the
                    // service's own notification.
                    notificationManager.cancel(MQTT_NOTIFICATION_ID)
                    // Passing true also removes the foreground notification, along with the
                    // explicit cancel above.
                    stopForeground(true)
                    stopSelf()
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun startForegroundService() {
        myMqtt?.connectMqtt(this, SettingsManager.getMqttServerUri(this))

        // On API 26 and later a notification that posts to a channel that does not exist is not
        // shown, so the channel has to be created before startForeground.
        createNotificationChannel()
        startForeground(MQTT_NOTIFICATION_ID, notificationBuilder.build())
        notificationManager.notify(MQTT_NOTIFICATION_ID, notificationBuilder.build())
    }

    /**
     * Creating a channel that already exists with the same id does not add a duplicate, so
     * repeated start intents can call this safely.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            "mqtt_channel_id",
            "mqtt_channel",
            NotificationManager.IMPORTANCE_LOW
        )
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * The mode last forwarded; since it starts at 1, an incoming mode of 1 is not posted until a
     * different mode has arrived first.
     */
    private var currentPhase3Mode = 1

    /**
     * Subscriptions are made on every successful connection, so a reconnect triggered through
     * reConnectMqttLiveEvent subscribes again to all topics.
     */
    override fun onConnected() {
        Toast.makeText(this,"自駕系統連線成功",Toast.LENGTH_SHORT).show()
        fileViewModel.executeWriteLogByDate(FileViewModel.Type.MQTT_CONNECT, "Connected")
        // postValue is used because it can be called from any thread, unlike setValue.
        globalViewModel.isMqttConnectLiveEvent.postValue(true)
        myMqtt?.let {
            // phase3
            it.subscribeTopic("phase3_arrival", 0)
            it.subscribeTopic("phase3_mode", 0)
            it.subscribeTopic("phase3_servicebus", 0)
            it.subscribeTopic("phase3_start", 0)
            it.subscribeTopic("mission_status", 0)
            it.subscribeTopic("replan_require", 0)
            it.subscribeTopic("station_info", 0)
            it.subscribeTopic("route_machine", 0)
        }
    }

    override fun onDisConnected() {
        Toast.makeText(this,"自駕系統連線失敗",Toast.LENGTH_SHORT).show()
        fileViewModel.executeWriteLogByDate(FileViewModel.Type.MQTT_CONNECT, "DisConnected")
        globalViewModel.isMqttConnectLiveEvent.postValue(false)
    }

    /**
     * A null topic is logged and dropped. Gson returns null for an empty payload, which each
     * branch guards against with `?.let`.
     */
    override fun onReceive(topic: String?, jsonString: String) {
        DebugHelper.debugLog(TAG, "topic:$topic, msg:$jsonString")

        topic ?: let {
            DebugHelper.debugLog(TAG, "UnKnown topic:$topic, msg:$jsonString")
            return
        }

        when (topic) {
            "phase3_mode" -> {
                val mode = Gson().fromJson(jsonString, Phase3Mode::class.java)
                mode?.let {
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.MQTT_PHASE3_MODE,
                        jsonString
                    )
                    it.mode?.let { newPhase3Mode ->
                        if (currentPhase3Mode != newPhase3Mode) {
                            currentPhase3Mode = newPhase3Mode
                            smartBusViewModel.modeChangeLiveData.postValue(newPhase3Mode)
                        }
                    }
                } ?: DebugHelper.debugLog(TAG, "Phase3 Mode: gson from json error").let {
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.MQTT_PHASE3_MODE,
                        "gson from json error"
                    )
                }
            }
            "phase3_arrival" -> {
                val arrival = Gson().fromJson(jsonString, Phase3Arrival::class.java)
                arrival?.let {
                    DebugHelper.debugLog(TAG, "Phase3 Arrival: ${arrival.name}")
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.MQTT_PHASE3_ARRIVAL,
                        "${arrival.name}, ${arrival.distance}"
                    )
                    smartBusViewModel.arrivalLiveData.postValue(it)
                } ?: DebugHelper.debugLog(TAG, "Phase3 Arrival: gson from json error").let {
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.MQTT_PHASE3_ARRIVAL,
                        "gson from json error"
                    )
                }
            }
            "phase3_start" -> {
                val info = Gson().fromJson(jsonString, Phase3Start::class.java)
                info?.let {
                    fileViewModel.executeWriteLogByDate(FileViewModel.Type.PHASE3_START, jsonString)
                    // A start message without errorcode is posted as -1.
                    smartBusViewModel.startLiveData.postValue(it.errorcode ?: -1)
                }
            }
            "phase3_servicebus" -> {
                val info = Gson().fromJson(jsonString, ServiceBusInfo::class.java)
                info?.let {
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.CM_SERVICE_BUS_MSG,
                        jsonString
                    )
                    smartBusViewModel.serviceBusInfoLiveData.postValue(it)
                }
            }
            "mission_status" -> {
                // A message that parses but has no status posts nothing.
                Gson().fromJson(jsonString, MissionMqttModel::class.java)?.status?.let {
                    smartBusViewModel.ipcMissionStatusLiveData.postValue(it)
                }
            }
            "replan_require" -> {
                // The payload is a JSON array, so the whole array of replan entries is posted as a
                // single value.
                Gson().fromJson(jsonString, Array<RePlan>::class.java)?.let {
                    smartBusViewModel.rePlanLiveData.postValue(it)
                }
            }
            "station_info" -> {
                Gson().fromJson(jsonString, Station::class.java)?.let {
                    smartBusViewModel.stationLiveData.postValue(it)
                }
            }
            "route_machine" -> {
                Gson().fromJson(jsonString, RouteMachineMqttModel::class.java)?.let {
                    // Code 0 or none gives 0, which resends the current route.
                    smartBusViewModel.sendRouteNameLiveData.postValue(
                        RouteMachineManager.getRouteMachineCmd(it.code ?: 0, 0)
                    )
                }
            }
            else -> {
                DebugHelper.debugLog(TAG, "UnKnown topic:$topic, msg:$jsonString")
            }
        }
    }

    override fun onSendSuccess() {
        // Gives visible feedback after each successful publish.
        Toast.makeText(this,"Mqtt sendSuccess",Toast.LENGTH_SHORT).show()
    }

    /**
     * Releases the shared MediaPlayer when the service ends; MediaPlayer.stop throws
     * IllegalStateException if the player is in a state that does not allow stopping, and that
     * exception is caught and printed here.
     */
    override fun onDestroy() {
        DebugHelper.debugLog(TAG, "onDestroy")
        super.onDestroy()
        try {
            MediaPlayerManager.mediaPlayer?.apply {
                stop()
                release()
                // A released player can't be asked isPlaying, so the next announcement starts anew.
                MediaPlayerManager.mediaPlayer = null
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
}
