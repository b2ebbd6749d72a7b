/*
 * Runs the bus's main screen and connects it to the serial route signs, the MQTT service, Azure
 * Service Bus, Azure IoT Hub, blob storage and Firebase Remote Config. onCreate first asks for
 * fine location permission and stops there until it is granted. On the next creation it checks
 * Remote Config for an installer update, registers a default-network callback, observes the shared
 * LiveData, and starts the location helper and the upstream timer. Each time the network comes
 * back, the MQTT service is restarted and the single IoT timer is started. On every five-minute
 * tick that timer advances one step: connect the IoT client, request a blob token, or upload
 * files. Public methods handle navigation, appbar styles, the progress view and Service Bus
 * control, while observers turn values posted to the ViewModels into sign commands and dialogs.
 */
package com.tortafen.smartbus.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController

import com.azure.messaging.servicebus.ServiceBusClientBuilder
import com.azure.messaging.servicebus.ServiceBusException
import com.azure.messaging.servicebus.ServiceBusProcessorClient
import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tortafen.smartbus.LocationHelper
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.azureIotHub.AzureIotHubHelper
import com.tortafen.smartbus.azureIotHub.IotCallback
import com.tortafen.smartbus.azureIotHub.IotSettingAction
import com.tortafen.smartbus.azureStorageBlob.AzureStorageBlobHelper
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.dataModels.AppVersion
import com.tortafen.smartbus.data.dataModels.Goals
import com.tortafen.smartbus.data.parse.DriverParse
import com.tortafen.smartbus.data.remote.IotRemoteDataSource
import com.tortafen.smartbus.data.remote.RemoteDataSource
import com.tortafen.smartbus.manager.NetworkManager
import com.tortafen.smartbus.mqtt.MyMqttService
import com.tortafen.smartbus.serialport.devices.RouteLiHow
import com.tortafen.smartbus.serialport.devices.RouteYJ
import com.tortafen.smartbus.ui.view.SmartBusAppbar
import com.tortafen.smartbus.viewmodel.FileViewModel
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import com.tortafen.smartbus.serialport.SerialPortViewModel
import com.tortafen.smartbus.viewmodel.SmartBusViewModel
import com.tortafen.smartbus.viewmodel.UpstreamViewModel
import com.microsoft.azure.sdk.iot.device.transport.IotHubConnectionStatus

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SmartBusActivity : AppCompatActivity() {
    val TAG = javaClass.simpleName

    /**
     * Minimum Remote Config fetch interval. A fetchAndActivate within 60 seconds of the last fetch
     * uses the cached values instead of the network.
     */
    private val intervalSeconds: Long = 60

    private val navController by lazy { findNavController(R.id.smart_bus_host_fragment) }

    /**
     * These ViewModels use the application as their store owner. They therefore survive activity
     * recreation, such as the recreate after a permission grant, and any code that asks
     * MyApplication gets the same instances. fileViewModel below is scoped to this activity
     * instead.
     */
    val serialPortViewModel by lazy {
        ViewModelProvider(application as MyApplication).get(SerialPortViewModel::class.java)
    }

    private val globalViewModel by lazy {
        ViewModelProvider(application as MyApplication).get(GlobalViewModel::class.java)
    }

    internal val smartBusViewModel by lazy {
        ViewModelProvider(application as MyApplication).get(SmartBusViewModel::class.java)
    }

    private val upstreamViewModel by lazy {
        ViewModelProvider(application as MyApplication).get(UpstreamViewModel::class.java)
    }

    // What the IPC last sent on MQTT topic mission_status; -1 until it has sent one.
    val ipcMissionStatus get() = smartBusViewModel.ipcMissionStatusLiveData.value ?: -1

    /**
     * The cast allows null, so every use goes through a safe call and quietly does nothing when
     * there is no manager.
     */
    private val mConnectivityManager by lazy { getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager? }

    /**
     * Written from the network callback's thread by onAvailable and onLost. It is false until the
     * first onAvailable.
     */
    var isConnectNetwork = false
    /**
     * Fallback route: setRouteMachine sends this number to the LiHow sign when a command of 0
     * arrives.
     */
    private var mCurrentRouteNum = 0
    /**
     * Time of the last ping run, in milliseconds. Because it starts at 0, the first clock tick
     * pings at once.
     */
    private var pingTimer: Long = 0

    internal val fileViewModel by lazy {
        ViewModelProvider(this).get(FileViewModel::class.java)
    }

    /**
     * Time of the last Service Bus message, in milliseconds. A value of 0 means no message since
     * launch or since disconnectAzureServiceBus, and in that case connectAzureServiceBus skips its
     * staleness check.
     */
    private var serviceBusMessageReceivedTime: Long = 0
    /**
     * Built and started by connectAzureServiceBus; each rebuild replaces the previous client.
     */
    private var processorClient: ServiceBusProcessorClient? = null
    private val compositeDisposable by lazy { CompositeDisposable() }
    // Set once onCreate registers them; onDestroy releases both.
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Created by startIotTimer. A non-null value means the repeating IoT task is already
     * scheduled.
     */
    private var iotTimer: Timer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_bus)

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // The request code 10000 is the value onRequestPermissionsResult checks before
            // recreating the activity.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                10000
            )
            // Returning here skips the rest of onCreate on this launch: Remote Config, the network
            // callback, observers, location and the upstream timer. A grant recreates the activity
            // (onRequestPermissionsResult), so they run then.
            return
        }

        FirebaseApp.initializeApp(this)
        // Opens the USB serial devices, as OnboardActivity's 連線 does.
        (application as MyApplication).setSerialPort()
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = intervalSeconds
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        // After a successful fetch, the appVersion parameter is parsed as JSON: a list of maps
        // keyed by fleet number. For each map that has this vehicle's fleet number, a version
        // above 734 with the matching package name opens a confirm dialog, and several matching
        // maps open several dialogs. Gson returns null for an empty string, so an unset parameter
        // shows nothing.
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val updated = remoteConfig.getString("appVersion")
                val type = object : TypeToken<List<Map<String, AppVersion>>>() {}.type
                val parseArray = Gson().fromJson<List<Map<String, AppVersion>>>(updated, type)

                val fleetNumberPref = SettingsManager.getFleetNumber(this)

                parseArray?.forEach {
                    val targetFleetVersion = it[fleetNumberPref] ?: return@forEach
                    if (targetFleetVersion.version > 734 && targetFleetVersion.pkgName == "com.tortafen.naviking4g") {
                        AlertDialogHelper.getConfirmAlertDialog(this, "更新:${targetFleetVersion.version}") {
                            val intent =
                                packageManager.getLaunchIntentForPackage("com.tortafen.fleetmsinstaller")
                                    ?.putExtra(
                                        "url",
                                        targetFleetVersion.url
                                    )
                            // Without the installer app there is no launch intent to start.
                            intent?.let { startActivity(it) }
                        }.show()
                    }
                }
            }
        }

        // Network callbacks arrive off the main thread, hence postValue. Every regained network
        // restarts the MQTT service and starts the IoT timer if it is not running yet.
        mConnectivityManager?.registerDefaultNetworkCallback(object :
            ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                super.onLost(network)
                globalViewModel.isConnectInternetLiveEvent.postValue(false)
                isConnectNetwork = false
            }

            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                globalViewModel.isConnectInternetLiveEvent.postValue(true)
                isConnectNetwork = true
                startMqttService()
                startIotTimer()
            }
        }.also { networkCallback = it })
        setupData()
        LocationHelper.setLocationHelper(this)
        upstreamViewModel.setUpStreamDataTimer(this)
    }

    private fun setupData() {
        // Each time tick updates the appbar clock. A ping runs only when more than 120000 ms (2 ×
        // 60 × 1000) have passed since the last one. For example, after a ping at t=0, a tick at
        // 120000 does not ping, but one at 120001 does.
        globalViewModel.mTimeLiveEvent.observe(this) {

            findViewById<SmartBusAppbar>(R.id.smart_bus_appbar).setTime(it)

            if ((System.currentTimeMillis() - pingTimer) > 2 * 60 * 1000) {
                pingTimer = System.currentTimeMillis()
                executePingNetwork()
            }
        }

        // Any emission re-reads the fleet name from settings; the emitted value itself is not
        // used.
        globalViewModel.isUpdateFleetNumber.observe(this) {
            val fleetText = SettingsManager.getFleetNumberName(this)
            findViewById<TextView>(R.id.main_appbar_fleet).text = fleetText
        }

        smartBusViewModel.sendStationNameLiveData.observe(this) { stationMachineData ->

            setStationMachine(
                stationMachineData.msg,
                stationMachineData.second,
                stationMachineData.enter,
                stationMachineData.isForever
            )
        }

        // The number is passed straight through; setRouteMachine gives 0 its special meaning.
        smartBusViewModel.sendRouteNameLiveData.observe(this) { cmdNum ->
            setRouteMachine(cmdNum)
        }

        // Shows one entry per re-plan item, labelled by nextStation in list order. The picked
        // position therefore indexes back into list, and that item is posted to
        // rePlanResultLiveData.
        smartBusViewModel.rePlanLiveData.observe(this) { list ->
            val nameList = ArrayList<String>()


            list.forEach {
                nameList.add(it.nextStation)
            }

            AlertDialogHelper.getListAlertDialog(
                this, "請選擇下一個站點", nameList
            ) { position ->
                val rePlan = list[position]
                smartBusViewModel.rePlanResultLiveData.postValue(rePlan)
            }.show()
        }
    }


    /**
     * Runs both pings at the same time on the IO dispatcher and waits for both. It then writes a
     * single block, with the Google result before the 中華 result, to the debug log and the dated
     * NETWORK_PING file.
     */
    fun executePingNetwork() {
        val log = SpannableStringBuilder()
        CoroutineScope(Dispatchers.IO).launch {
            val googleDeferred = async {
                return@async NetworkManager.executePing("Google", SettingsManager.getPingGoogleIp(this@SmartBusActivity))
            }

            val taiwanDeferred = async {
                return@async NetworkManager.executePing("中華", SettingsManager.getPingChtIp(this@SmartBusActivity))
            }

            awaitAll(googleDeferred, taiwanDeferred)

            log.append("\n")
            log.append(googleDeferred.await())
            log.append(taiwanDeferred.await())
            log.append("\n")
            DebugHelper.debugLog(TAG, "executePingNetwork: $log")
            fileViewModel.executeWriteLogByDate(FileViewModel.Type.NETWORK_PING, log.toString())
        }
    }

    /**
     * The receive time is cleared first, so a later connectAzureServiceBus skips the staleness
     * stop and rebuilds only if the processor is not running.
     */
    fun disconnectAzureServiceBus() {
        serviceBusMessageReceivedTime = 0
        processorClient?.stop()
    }

    /**
     * Builds the Service Bus topic from the stored licence plate, which is kept Base64-encoded.
     * The decoded UTF-8 text must be one of five known plates; for example "18-03A" gives
     * "18-03-v2", and any other plate gives "". An empty setting also returns "", after a toast
     * posted to the main looper. Invalid Base64 makes decode throw IllegalArgumentException out of
     * this getter.
     */
    val azureServiceBusTopicName: String get() {
        val rawPlateName = SettingsManager.getLicensePlate(this)

        if (rawPlateName.isEmpty()) {
            Handler(Looper.getMainLooper()).post { Utility.showToast(this, "車牌錯誤") }
            return ""
        }

        val plateBytes = Base64.getDecoder().decode(rawPlateName)

        val plateNum =
            when (String(plateBytes, StandardCharsets.UTF_8)) {
                "18-01A" -> "18-01-v2"
                "18-02A" -> "18-02-v2"
                "18-03A" -> "18-03-v2"
                "18-04A" -> "18-04-v2"
                "18-05A" -> "18-05-v2"
                else -> ""
            }

        return plateNum
    }

    /**
     * Keeps one processor on topicName with the subscription "cm". If messages have arrived but
     * none for over 60000 ms, the old processor is stopped first; for example, a last message at
     * 10:00:00 and a call at 10:01:05 stops and rebuilds it. A processor that is still running
     * returns early, so repeated calls cost little. Otherwise a new client is built, and start
     * returns without waiting for it.
     */
    fun connectAzureServiceBus(topicName: String) {

        DebugHelper.debugLog(TAG, "Azure check connectAzureServiceBus: $serviceBusMessageReceivedTime")

        if (serviceBusMessageReceivedTime > 0 && System.currentTimeMillis() > serviceBusMessageReceivedTime + 1 * 60 * 1000) {

            DebugHelper.debugLog(TAG, "Azure disconnectAzureServiceBus")
            stopServiceBusProcessorClient()
        }

        if (processorClient?.isRunning == true) {
            DebugHelper.debugLog(TAG, "Azure ServiceBus isConnected")
            return
        }

        val connectionString =
            "Endpoint=sb://busns.example/;SharedAccessKeyName=<SHARED_ACCESS_KEY_NAME>;SharedAccessKey=<SHARED_ACCESS_KEY>"


        // Create a processor client to the service bus topic
        processorClient = ServiceBusClientBuilder()
            .connectionString(connectionString)
            .processor()
            .topicName(topicName)
            .subscriptionName("cm")
            .processMessage { context ->
                serviceBusMessageReceivedTime = System.currentTimeMillis()
                // Runs on the processor's thread. The receive time, stamped just above, keeps the
                // staleness check from firing while traffic flows. The body is then logged,
                // written to the dated SERVICE_BUS_MSG file, parsed as Goals JSON and posted with
                // postValue because this thread is not the main one.
                val log =
                    "Azure ServiceBus Processing message. Sequence #: " + context.message.sequenceNumber + ". Contents: " + context.message.body.toString()
                DebugHelper.debugLog(TAG, log)
                fileViewModel.executeWriteLogByDate(FileViewModel.Type.SERVICE_BUS_MSG, log)

                val goals = Gson().fromJson(
                    context.message.body.toString(),
                    Goals::class.java
                )

                smartBusViewModel.goalsLiveData.postValue(goals)
            }
            .processError { context ->
                if (context.exception is ServiceBusException) {
                    // A ServiceBusException is reported with its error source and reason; any
                    // other exception is reported through its toString. Both kinds are written to
                    // the SERVICE_BUS_ERROR file and shown as a toast on the UI thread.
                    val exception = context.exception as ServiceBusException
                    val error =
                        "Azure ServiceBus Error source: " + context.errorSource + ", reason " + exception.reason
                    fileViewModel.executeWriteLogByDate(FileViewModel.Type.SERVICE_BUS_ERROR, error)
                    DebugHelper.debugLog(TAG, error)
                    runOnUiThread { Utility.showToast(this, error) }
                } else {
                    val error = "Azure ServiceBus Error occurred: " + context.exception
                    fileViewModel.executeWriteLogByDate(FileViewModel.Type.SERVICE_BUS_ERROR, error)
                    DebugHelper.debugLog(TAG, error)
                    runOnUiThread { Utility.showToast(this, error) }
                }
            }
            .buildProcessorClient()

        // Starts the processor in the background and returns immediately
        processorClient?.start()

        // The toast goes through the main looper, so it shows whichever thread called this method.
        DebugHelper.debugLog(TAG, "Azure ServiceBus Starting the processor")
        Handler(Looper.getMainLooper()).post {
            Utility.showToast(this, "Azure ServiceBus Starting the processor")
        }
    }


    /**
     * Unlike disconnectAzureServiceBus, this leaves serviceBusMessageReceivedTime unchanged.
     */
    fun stopServiceBusProcessorClient() {
        processorClient?.stop()
    }

    private fun getFormatTime(timestamp: Long): String {
        val date = Date(timestamp)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return format.format(date)
    }

    /**
     * Starting and stopping both go through startService; only the action string differs.
     */
    fun startMqttService() {
        val intent = Intent(this, MyMqttService::class.java)
        intent.action = "ACTION_START_OR_RESUME_SERVICE"
        startService(intent)
    }

    fun stopMqttService() {
        val intent = Intent(this, MyMqttService::class.java)
        intent.action = "ACTION_STOP_SERVICE"
        startService(intent)
    }

    /**
     * Styles 0 to 3 select the login, on-duty, check and back appbars. The back style calls this
     * class's onBackPressed. Any other value leaves the appbar unchanged.
     */
    fun setAppbarStyle(style: Int) {
        when (style) {
            0 -> findViewById<SmartBusAppbar>(R.id.smart_bus_appbar).setLoginStyle()
            1 -> findViewById<SmartBusAppbar>(R.id.smart_bus_appbar).setOnDutyStyle()
            2 -> findViewById<SmartBusAppbar>(R.id.smart_bus_appbar).setCheckStyle(this)
            3 -> findViewById<SmartBusAppbar>(R.id.smart_bus_appbar).setBackStyle { onBackPressed() }
        }
    }

    /**
     * Looked up on every read rather than cached.
     */
    val appbar: SmartBusAppbar get() {
        return findViewById(R.id.smart_bus_appbar)
    }

    /**
     * Navigation throws IllegalArgumentException when the current destination cannot take the
     * action. The guard limits this call to loginFragment, so a repeated tap after leaving does
     * nothing.
     */
    fun navOnDutyPage() {
        if (navController.currentDestination?.id == R.id.loginFragment) {
            navController.navigate(R.id.action_loginFragment_to_onDutyFragment)
        }
    }

    fun navDebugPage() {
        navController.navigate(R.id.action_loginFragment_to_debugFragment)
    }

    fun navCheckPage() {
        if (navController.currentDestination?.id == R.id.loginFragment) {
            navController.navigate(R.id.action_loginFragment_to_checkFragment)
        }
    }

    /**
     * Pops only from onDutyFragment, the one screen where onBackPressed does nothing, so this is
     * the way off that screen.
     */
    fun navBackLoginPage() {
        if (navController.currentDestination?.id == R.id.onDutyFragment) {
            navController.popBackStack()
        }
    }

    /**
     * The back-style appbar is set before navigating, so its back button leads out of the new
     * screen.
     */
    fun navRouteMachinePage() {
        if (navController.currentDestination?.id == R.id.loginFragment) {
            setAppbarStyle(3)
            navController.navigate(R.id.action_loginFragment_to_routeMachineFragment)
        }
    }

    fun navFlowOfPeoplePage() {
        if (navController.currentDestination?.id == R.id.loginFragment) {
            setAppbarStyle(3)
            navController.navigate(R.id.action_loginFragment_to_flowOfPeopleFragment)
        }
    }

    /**
     * 取得駕駛資訊列表
     */
    fun getDriverList() {
        showProgress()
        val fleetNumber = SettingsManager.getFleetNumber(this)

        // With no fleet number stored, the method asks for one, saves it, refreshes the appbar
        // fleet name and calls itself again; that second call takes the fetch path.
        if (fleetNumber.isEmpty()) {

            AlertDialogHelper.getEditNumberAlertDialog(this, "請輸入車隊代碼") {
                SettingsManager.setFleetNumber(this, it)

                val fleetText = SettingsManager.getFleetNumberName(this)
                findViewById<TextView>(R.id.main_appbar_fleet).text = fleetText

                getDriverList()
            }.show()
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // toInt throws NumberFormatException for a fleet number that is not numeric.
            val driverList = RemoteDataSource.getDriverList(fleetNumber.toInt())

            withContext(Dispatchers.Main) {
                // The list can arrive after the activity is gone, when no dialog can be shown on it.
                if (isDestroyed) return@withContext
                hideProgress()
                // A null response shows a failure toast. A response whose body is empty or null
                // only hides the progress view, with no dialog.
                if (driverList != null) {
                    if (!driverList.body().isNullOrEmpty()) {
                        showDriverListDialog(driverList.body()!!)
                    }
                } else {
                    Utility.showToast(this@SmartBusActivity, "取得司機列表失敗")
                }
            }
        }
    }

    /**
     * Both progress methods do nothing if the layout has no smart_bus_progress view.
     */
    fun showProgress() {
        val progressView = findViewById<CustomProgressView>(R.id.smart_bus_progress)
        progressView?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        val progressView = findViewById<CustomProgressView>(R.id.smart_bus_progress)
        progressView?.visibility = View.GONE
    }

    fun getCurrentRouteNum(): Int {
        return mCurrentRouteNum
    }

    fun setCurrentRouteNum(routeNum: Int) {
        mCurrentRouteNum = routeNum
    }

    /**
     * A command of 0 sends mCurrentRouteNum to the LiHow sign and clears the YJ display; any other
     * number goes to both signs. For example, with route 5 set, 0 shows 5 on LiHow and blanks YJ,
     * while 12 shows 12 on both.
     */
    fun setRouteMachine(num: Int) {
        DebugHelper.debugLog(TAG, "send route machine cmd: $num")
        if (num == 0) {
            RouteLiHow.sendRouteLineCmdToDevice(mCurrentRouteNum)
            RouteYJ.clearDisPlay()
        } else {
            RouteLiHow.sendRouteLineCmdToDevice(num)
            RouteYJ.sendRouteLineCmdToDevice(num)
        }
    }

    fun setStationMachine(msg: String, second: Int, enter: Char, isForever: Boolean) {


        RouteLiHow.sendRouteStationCmdToDevice(
            0,
            'D',
            false,
            5,
            false,
            msg
        )
    }

    /**
     * Names are added in list order, so the chosen index maps back to the same driver. That driver
     * is saved to settings and its name is posted to driverNameLiveData.
     */
    internal fun showDriverListDialog(driverListParse: List<DriverParse>) {
        val stringList = ArrayList<String>()

        for (driver in driverListParse) {
            stringList.add(driver.name)
        }

        AlertDialogHelper.showListDialog(
            this,
            stringList,
        ) { driverListParse[it].run {
            SettingsManager.setDriverParse(this@SmartBusActivity, this)
            smartBusViewModel.driverNameLiveData.postValue(this.name)
        }}
    }


    /**
     * On onDutyFragment the back press does nothing; navBackLoginPage is what pops that screen.
     */
    override fun onBackPressed() {
        if (navController.currentDestination?.id != R.id.onDutyFragment) {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // onCreate stopped short without the permission; created again, it runs its setup.
        if (requestCode == 10000 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // compositeDisposable is lazy, so this line creates it if nothing else has used it before
        // disposing it.
        compositeDisposable.dispose()
        processorClient?.stop()
        networkCallback?.let { mConnectivityManager?.unregisterNetworkCallback(it) }
        iotTimer?.cancel()
    }

    /**
     * doIotConnect hands this callback to AzureIotHubHelper. checkData turns each message into an
     * action: ACTION_REACTION replies with the settings data, and ACTION_BLOB_TOKEN copies
     * blobSasUri into mBlobSasUri and builds the blob container when that value is not null. All
     * other results are ignored.
     */
    val iotCallback = object : IotCallback {
        override fun receiveMsg(msg: String) {
            Log.d(TAG, "receive data from Iot: $msg")
            val result = AzureIotHubHelper.checkData(this@SmartBusActivity, msg)

            when (result) {
                IotSettingAction.ACTION_REACTION -> {
                    AzureIotHubHelper.sendDataToIotHub(AzureIotHubHelper.SEND_DATA_TYPE_SETTING)
                }

                IotSettingAction.ACTION_BLOB_TOKEN -> {
                    AzureIotHubHelper.mBlobSasUri = AzureIotHubHelper.blobSasUri
                    AzureIotHubHelper.mBlobSasUri?.let { AzureStorageBlobHelper.initAzureBlobContainer(it) }
                }
                else -> {}
            }
        }

        // On CONNECTED, the app version is sent, then a blob-token request follows 1000 ms later
        // through the main looper. The two disconnected states only log; any other status matches
        // no branch.
        override fun connectState(state: IotHubConnectionStatus) {
            when (state) {
                IotHubConnectionStatus.CONNECTED -> {
                    DebugHelper.debugLog(TAG, "Iot Connect OK")
                    AzureIotHubHelper.sendDataToIotHub(AzureIotHubHelper.SEND_DATA_TYPE_APPVERSION)

                    Handler(Looper.getMainLooper()).postDelayed({
                        AzureIotHubHelper.sendDataToIotHub(AzureIotHubHelper.SEND_DATA_TYPE_BLOB_TOKEN)
                    }, 1000)

                }
                IotHubConnectionStatus.DISCONNECTED_RETRYING, IotHubConnectionStatus.DISCONNECTED -> {
                    DebugHelper.debugLog(
                        TAG,
                        "Iot Connect fail IotHubConnectionStatus: " + state
                    )
                }
            }
        }
    }

    /**
     * Any existing device client is closed first, and a failure to close is printed and ignored.
     * The connect string is then fetched on IO; a null or unsuccessful response returns without a
     * retry until the next timer tick, and a null body becomes "". The callback is set before the
     * client is initialised so it is in place for the first connection events.
     */
    private fun doIotConnect() {
        val deviceId = Utility.getHardwareId(this) ?: ""

        // 解决重复初始化问题
        if (AzureIotHubHelper.deviceClient != null) {
            AzureIotHubHelper.let {
                try {
                    it.closeCurrentDeviceClient()
                    DebugHelper.debugLog(TAG, "close Current Client")
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            val response = IotRemoteDataSource.getIotHubConnectString(deviceId)
            if (response == null || !response.isSuccessful) {
                return@launch
            }
            val connectString = response.body()?.string() ?: ""
            DebugHelper.debugLog(TAG, "iot connectString received")

            AzureIotHubHelper.setCallBack(iotCallback)
            AzureIotHubHelper.initAzureIotHubDeviceClient(connectString)
        }
    }


    private fun startIotTimer() {
        // onAvailable calls this on every network gain; only the first schedules the activity's
        // one timer, which onDestroy cancels.
        if (iotTimer == null) {
            val t = Timer()
            iotTimer = t
            // java.util.Timer runs this task on its own thread, once at once (Date()) and then
            // every 300000 ms (five minutes). Each tick takes one step: with no device client it
            // connects; with a client but no blob container it requests a token; with both it
            // uploads the pending files and then the logs.
            t.schedule(object : TimerTask() {
                override fun run() {
                    if (AzureIotHubHelper.deviceClient == null) {
                        DebugHelper.debugLog(
                            TAG,
                            "${Thread.currentThread().id} timer: doIotConnect"
                        )
                        doIotConnect()
                    } else {
                        if (AzureStorageBlobHelper.azureBlobContainer == null) {
                            AzureIotHubHelper.sendDataToIotHub(AzureIotHubHelper.SEND_DATA_TYPE_BLOB_TOKEN)
                        } else {

                            uploadFileToAzureBlob()
                            fileViewModel.executeUploadLog(this@SmartBusActivity)
                        }
                    }
                }
            }, Date(), 300000)
        }
    }

    /**
     * Lists the Upload directory and starts one IO coroutine per file, uploading it under
     * hardwareId + "/Others/". A null hardware ID gives the prefix "/Others/". If listFiles
     * returns null, the cast throws and the catch only prints it, so nothing is sent. The uploads
     * run concurrently, and errors inside the coroutines do not reach this try block.
     */
    fun uploadFileToAzureBlob() {
        val hardwareId = Utility.getHardwareId(MyApplication.appContext) ?: ""
        val filePath = Utility.getUploadFilePath("Upload")
        val file = File(filePath)
        try {
            (file.listFiles() as Array<File>).forEach {
                CoroutineScope(Dispatchers.IO).launch {
                    AzureStorageBlobHelper.startUploadFileThanDelete(
                        hardwareId + "/Others/",
                        filePath,
                        it.name
                    )
                }
            }
        } catch (ie: Exception) {
            ie.printStackTrace()
        }
    }
}
