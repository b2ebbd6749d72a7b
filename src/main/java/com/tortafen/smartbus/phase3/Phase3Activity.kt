/*
 * Runs the bus screen's main activity: it sets up location, text-to-speech, a network watcher and
 * the serial route displays, then reacts to events from the shared view models. Route and station
 * events from SmartBusViewModel go to the route display devices, and speak events go to the TTS
 * engine. Each time tick reads the last location and posts a coloured speed string and the
 * location back to GlobalViewModel. When the default network becomes available, it starts the MQTT
 * service and a two-minute timer that connects to Azure IoT Hub, obtains a blob token and then
 * uploads files and logs. All of this setup waits until location permission is granted, and
 * onDestroy unregisters the network callback and cancels the timer.
 */
package com.tortafen.smartbus.phase3

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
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
import com.tortafen.smartbus.common.DebugHelper.debugLog
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.dataModels.AppVersion
import com.tortafen.smartbus.data.remote.IotRemoteDataSource
import com.tortafen.smartbus.databinding.ActivityPhase3Binding
import com.tortafen.smartbus.mqtt.MyMqttService
import com.tortafen.smartbus.serialport.devices.RouteLiHow
import com.tortafen.smartbus.serialport.devices.RouteYJ
import com.tortafen.smartbus.ui.AlertDialogHelper
import com.tortafen.smartbus.viewmodel.FileViewModel
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import com.tortafen.smartbus.viewmodel.SmartBusViewModel
import com.tortafen.smartbus.viewmodel.UpstreamViewModel
import com.microsoft.azure.sdk.iot.device.transport.IotHubConnectionStatus
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Phase3Activity : AppCompatActivity() {
    val TAG = this.javaClass.simpleName

    /**
     * Holds the data-binding for activity_phase3; it is set at the top of onCreate, before the
     * permission check.
     */
    private var _binding: ActivityPhase3Binding? = null

    /**
     * Written on the ConnectivityManager callback thread by onAvailable and onLost, so it reflects
     * the latest default-network event.
     */
    var isConnectNetwork = false

    private val navController: NavController by lazy {
        findNavController(R.id.phase3_host_fragment)
    }

    private val mConnectivityManager: ConnectivityManager? by lazy {
        getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager?
    }

    /**
     * Route number that setRouteMachine resends to the RouteLiHow device when it receives 0.
     */
    private var mCurrentRouteNum = 0
    private var textToSpeech: TextToSpeech? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Null until the first onAvailable; the null check in startIotTimer stops repeated onAvailable
     * calls from starting a second timer.
     */
    private var iotTimer: Timer? = null

    /**
     * These three view models come from the application-level provider, so they are shared beyond
     * this activity and outlive it; fileViewModel below is scoped to this activity.
     */
    private val globalViewModel: GlobalViewModel by lazy {
        ViewModelProvider(application as MyApplication).get(GlobalViewModel::class.java)
    }
    private val smartBusViewModel: SmartBusViewModel by lazy {
        ViewModelProvider(application as MyApplication).get(SmartBusViewModel::class.java)
    }
    private val upstreamViewModel: UpstreamViewModel by lazy {
        ViewModelProvider(application as MyApplication).get(UpstreamViewModel::class.java)
    }

    internal val fileViewModel: FileViewModel by lazy {
        ViewModelProvider(this).get(FileViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = DataBindingUtil.setContentView(this, R.layout.activity_phase3)

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 10000
            )
            // Returning here skips all setup below, so this instance has no observers, TTS or
            // network callback until onCreate runs again: onRequestPermissionsResult recreates
            // the activity once the permission is granted.
            return
        }

        FirebaseApp.initializeApp(this)

        // Opens the USB serial devices, as OnboardActivity's 連線 does.
        (application as MyApplication).setSerialPort()

        // Writes the build string to the version log; 734 is the same build number that
        // checkAppVersion compares against.
        fileViewModel.executeWriteLogByDate(FileViewModel.Type.VERSION, "2.610.2.734(734)")

        checkAppVersion()
        checkNetwork()
        initTtsPlayer()

        LocationHelper.setLocationHelper(this)

        upstreamViewModel.setUpStreamDataTimer(this)

        // These observers are bound to this activity's lifecycle, so they stop receiving events
        // once it is destroyed.
        smartBusViewModel.sendStationNameLiveData.observe(this) {
            setStationMachine(it.msg, it.second, it.enter, it.isForever)
        }

        smartBusViewModel.sendRouteNameLiveData.observe(this) {
            setRouteMachine(it)
        }

        // The message doubles as the utterance id, so the listener's onStart, onDone and onError
        // log lines name the spoken text. QUEUE_ADD places it behind any utterance still playing
        // instead of cutting that one off. Events that arrive before the engine object exists are
        // only logged, not kept for later.
        globalViewModel.speakTtsLiveEvent.observe(this) { msg ->
            if (textToSpeech == null) {
                fileViewModel.executeWriteLogByDate(
                    FileViewModel.Type.TTS,
                    "textToSpeech is null"
                )
            } else {
                fileViewModel.executeWriteLogByDate(FileViewModel.Type.TTS, msg)
                textToSpeech?.speak(msg, TextToSpeech.QUEUE_ADD, Bundle(), msg)
            }
        }

        // Runs on each time tick. Speed is metres per second times 3.6, truncated by toInt: 12.9
        // m/s gives 46.44, which shows as 46. With no last location, the dashed placeholder stays.
        globalViewModel.mTimeLiveEvent.observe(this) {
            val location = LocationHelper.getLastLocation()
            var currentSpeed = "時速/ --- km/h"

            location?.apply {
                currentSpeed = "時速/ ${(location.speed * 3.6f).toInt()} km/h"
            }

            val builder = SpannableString(currentSpeed)
            // Index 4 skips the label and its trailing space, so only the number and unit are
            // coloured; for "時速/ 36 km/h" the span covers indices 4 to 11.
            builder.setSpan(
                // 是這裡,透過 ForegroundColorSpan 即可改變顏色
                ForegroundColorSpan(this@Phase3Activity.getColor(R.color.colorPhase3Yellow)),
                4, currentSpeed.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            ) // span goes from index 4 to the end of string
            globalViewModel.speedLiveEvent.postValue(builder)

            // Posted even when it is null, so observers also learn that no fix is available.
            globalViewModel.locationLiveEvent.postValue(location)
        }
    }

    private fun checkAppVersion() {
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // Allows a server fetch at most once every 60 seconds; inside that window
            // fetchAndActivate works from cached values.
            minimumFetchIntervalInSeconds = 60
        }
        remoteConfig.setConfigSettingsAsync(configSettings)

        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Expected to be a JSON list of objects keyed by fleet number; Gson returns
                    // null for an empty string, and a null result skips the loop below.
                    val appJson = remoteConfig.getString("appVersion")
                    val type = object : TypeToken<List<Map<String, AppVersion>>>() {}.type
                    val allAppVersion: List<Map<String, AppVersion>>? = Gson().fromJson(appJson, type)

                    val carNum = SettingsManager.getFleetNumber(this)

                   allAppVersion?.apply {
                        for (map in allAppVersion) {
                            // Each list entry that holds this fleet number is checked, so two
                            // qualifying entries would show two dialogs.
                            val car = map[carNum]
                            car?.let {
                                // An update is offered only when the build is newer than 734 and
                                // the package name matches.
                                if (it.version > 734 && it.pkgName == "com.tortafen.naviking4g") {
                                    AlertDialogHelper.getConfirmAlertDialog(
                                        this@Phase3Activity,
                                        "更新:${it.version}"
                                    ) {
                                        // Passes the download URL to a separate installer app; if
                                        // that package is not installed, the launch intent is null
                                        // and confirming does nothing.
                                        val intent =
                                            packageManager.getLaunchIntentForPackage("com.tortafen.fleetmsinstaller")
                                                ?.putExtra("url", it.url)
                                        intent?.let { startActivity(it) }
                                    }.show()
                                }
                            }
                        }
                    }
                }
            }
    }

    private fun checkNetwork() {
        // Callbacks arrive on a ConnectivityManager thread, which is why postValue is used rather
        // than setValue. The callback object is kept so onDestroy can unregister it.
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

                // onAvailable can fire again after each reconnection, so the start request is sent
                // again; startIotTimer ignores these repeats once a timer exists.
                startMqttService()

                startIotTimer()
            }
        }.also { networkCallback = it })
    }

    /**
     * The action string tells MyMqttService what to do; stopMqttService below also uses
     * startService, carrying the stop action as a command.
     */
    fun startMqttService() {
        Intent(this, MyMqttService::class.java).also {
            it.action = "ACTION_START_OR_RESUME_SERVICE"
            startService(it)
        }
    }

    fun stopMqttService() {
        Intent(this, MyMqttService::class.java).also {
            it.action = "ACTION_STOP_SERVICE"
            startService(it)
        }
    }

    private fun initTtsPlayer() {
        // The engine is built with the application context, so it is not tied to this activity.
        // Initialisation finishes asynchronously and reports its status through this lambda.
        textToSpeech = TextToSpeech(applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {// SUCCESS 0
                textToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(id: String?) {
                        fileViewModel.executeWriteLogByDate(
                            FileViewModel.Type.TTS,
                            "onStart $id"
                        )
                    }

                    override fun onDone(id: String?) {
                        fileViewModel.executeWriteLogByDate(
                            FileViewModel.Type.TTS,
                            "onDone $id"
                        )
                    }

                    override fun onError(id: String?) {
                        fileViewModel.executeWriteLogByDate(
                            FileViewModel.Type.TTS,
                            "onError $id"
                        )
                    }
                })

                debugLog(TAG, "textToSpeech Init Success")

                // Any result other than missing data or not supported counts as success, including
                // results for a country variant.
                val result = textToSpeech?.setLanguage(Locale.TAIWAN)

                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.TTS,
                        "TTS init Error: LANG_MISSING_DATA or LANG_NOT_SUPPORTED"
                    )
                    globalViewModel.isTtsInitialSuccess.postValue(false)
                } else {
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.TTS,
                        "TTS init Success"
                    )
                    globalViewModel.isTtsInitialSuccess.postValue(true)
                }

                // Spoken whenever the engine started, even when the Taiwan locale was reported as
                // unavailable.
                textToSpeech?.speak("語音啟動成功", TextToSpeech.QUEUE_ADD, Bundle(), "語音啟動成功")

            } else {
                fileViewModel.executeWriteLogByDate(
                    FileViewModel.Type.TTS,
                    "TTS init Error: $status"
                )
                globalViewModel.isTtsInitialSuccess.postValue(false)
            }
        }
    }



    /**
     * Starts only when this activity has no timer yet; onDestroy cancels it. The first run is
     * immediate, then every 120000 ms. Each run connects if there is no client, requests a blob
     * token if there is no container yet, and otherwise uploads.
     */
    private fun startIotTimer() {
        if (iotTimer == null) {
            // Timer runs the task on its own background thread, so the IoT calls below stay off
            // the main thread.
            iotTimer = Timer().apply { schedule(object : TimerTask() {
                override fun run() {
                    if (AzureIotHubHelper.deviceClient == null) {
                        debugLog(TAG, "${Thread.currentThread().id} timer: doIotConnect")
                        doIotConnect()
                    } else {
                        // A container exists only after an ACTION_BLOB_TOKEN reply has been
                        // handled in doIotConnect's callback, so uploads begin on a later tick.
                        if (AzureStorageBlobHelper.azureBlobContainer == null) {
                            AzureIotHubHelper.sendDataToIotHub(AzureIotHubHelper.SEND_DATA_TYPE_BLOB_TOKEN)
                        } else {
                            uploadFileToAzureBlob()
                            fileViewModel.executeUploadLog(this@Phase3Activity)
                        }
                    }
                }
            }, Date(), (2 * 60 * 1000).toLong()) } // 2分鐘執行一次
        }
    }

    private fun doIotConnect() {
        // When no hardware id is available, an empty string is sent instead.
        val hardwareId = Utility.getHardwareId(this@Phase3Activity) ?: ""
        if (AzureIotHubHelper.deviceClient != null) {
            try {
                AzureIotHubHelper.closeCurrentDeviceClient()
                debugLog(TAG, "close Current Client")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The connection-string request is a network call, so it runs on the IO dispatcher. The
        // callback is registered before the client is created from the connection string.
        CoroutineScope(Dispatchers.IO).launch {
            val response = IotRemoteDataSource.getIotHubConnectString(hardwareId)
            var connectString = ""
            if (response != null && response.isSuccessful) {
                // A missing body yields an empty connection string, and that string is still
                // passed to initAzureIotHubDeviceClient.
                connectString = response.body()?.string() ?: ""
                debugLog(TAG, "iot connectString: $connectString")

                AzureIotHubHelper.setCallBack(object : IotCallback {
                    override fun receiveMsg(msg: String) {
                        debugLog(TAG, "receive data from Iot: $msg")
                        val type: IotSettingAction =
                            AzureIotHubHelper.checkData(this@Phase3Activity, msg)

                        when (type) {
                            IotSettingAction.ACTION_REACTION -> {
                                // ACTION_REACTION answers by sending the settings payload back to
                                // the hub.
                                AzureIotHubHelper.sendDataToIotHub(AzureIotHubHelper.SEND_DATA_TYPE_SETTING)
                            }
                            IotSettingAction.ACTION_BLOB_TOKEN -> {
                                // Builds the blob container from the SAS URI; once the container
                                // is non-null, the timer switches from requesting tokens to
                                // uploading.
                                AzureIotHubHelper.mBlobSasUri =
                                    AzureIotHubHelper.getBlobSasUri()

                                AzureIotHubHelper.mBlobSasUri?.also {
                                    AzureStorageBlobHelper.initAzureBlobContainer(it)
                                }
                            }
                            else -> {
                            }
                        }
                    }

                    override fun connectState(state: IotHubConnectionStatus) {
                        when (state) {
                            IotHubConnectionStatus.DISCONNECTED_RETRYING, IotHubConnectionStatus.DISCONNECTED -> {
                                debugLog(
                                    TAG,
                                    "Iot Connect fail IotHubConnectionStatus: $state"
                                )
                            }
                            IotHubConnectionStatus.CONNECTED -> {
                                debugLog(TAG, "Iot Connect OK")
                                AzureIotHubHelper.sendDataToIotHub(AzureIotHubHelper.SEND_DATA_TYPE_APPVERSION)

                                // The blob-token request runs 1000 ms after the app-version
                                // message, posted on the main looper.
                                Handler(
                                    Looper.getMainLooper()
                                ).postDelayed({
                                    AzureIotHubHelper.sendDataToIotHub(
                                        AzureIotHubHelper.SEND_DATA_TYPE_BLOB_TOKEN
                                    )
                                }, 1000)
                            }
                            else -> {
                            }
                        }
                    }
                })
                AzureIotHubHelper.initAzureIotHubDeviceClient(connectString)
            } else {
                debugLog(TAG, "Iot err: ${response?.message() ?: ""}")
            }
        }
    }

    fun uploadFileToAzureBlob() {
        // Blobs are stored under "<hardware id>/Others/"; with no id the prefix becomes
        // "/Others/".
        val carId = Utility.getHardwareId(MyApplication.appContext) ?: ""
        val uploadFilePath = Utility.getUploadFilePath("Upload")
        val dir = File(uploadFilePath)
        try {
            // If the Upload folder is missing, listFiles returns null and !! throws; the catch
            // absorbs this, so nothing is uploaded on that tick. Each file gets its own IO
            // coroutine, so the uploads run concurrently and this method returns before they
            // finish.
            for (file in dir.listFiles()!!) {
                CoroutineScope(Dispatchers.IO).launch {
                    val fileClass = carId + "/" + "Others" + "/"
                    AzureStorageBlobHelper.startUploadFileThanDelete(
                        fileClass,
                        uploadFilePath,
                        file.name
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setStationMachine(msg: String, second: Int, enter: Char, isForever: Boolean) {
        RouteLiHow.sendRouteStationCmdToDevice(0, 'D', false, 5, false, msg)
    }

    fun setRouteMachine(num: Int) {
        debugLog(TAG, "send route machine cmd: $num")

        // A value of 0 resends mCurrentRouteNum to RouteLiHow and clears the RouteYJ display; any
        // other number is sent to both devices.
        if (num == 0) {
            RouteLiHow.sendRouteLineCmdToDevice(mCurrentRouteNum)
            RouteYJ.clearDisPlay()
        } else {
            RouteLiHow.sendRouteLineCmdToDevice(num)
            RouteYJ.sendRouteLineCmdToDevice(num)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // onCreate skipped its setup while the permission was missing; once it is granted, the
        // activity is recreated so onCreate runs that setup.
        if (requestCode == 10000 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) recreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops onAvailable from restarting the service or the timer after the
        // activity is gone.
        networkCallback?.let { mConnectivityManager?.unregisterNetworkCallback(it) }
        iotTimer?.cancel()
    }

    override fun onBackPressed() {
        // Back is ignored on autoFragment and manualFragment; every other destination gets the
        // default back handling.
        when (navController.currentDestination?.id) {
            R.id.autoFragment -> {

            }

            R.id.manualFragment -> {

            }

            else -> {
                super.onBackPressed()
            }
        }
    }

}
