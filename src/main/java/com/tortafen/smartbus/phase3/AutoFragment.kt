/*
 * Drives the on-duty screen of a self-driving shuttle: it turns service payloads from
 * SmartBusViewModel into a stop list, a passenger count and spoken announcements, and sends
 * task-completed, off-duty and mode-change events to remote sources. Each payload enters through
 * setServiceBusInfo, which compares it with the stop names stored per service id in
 * stopNameHashMap, refreshes AutoAdapter, and decides whether to ask the driver to start or to
 * show the completion dialog. Start and arrival events then move the adapter's arrived stop into
 * saved history and step arrivalState through its announcements. A once-per-second timer repeats
 * start reminders and MQTT reconnects. Network calls run on IO, and the dialogs and view changes
 * that follow them run on Main after an isAdded check.
 */
package com.tortafen.smartbus.phase3

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.AutoVehicleOnDutyPost
import com.tortafen.smartbus.data.CategoryPoi
import com.tortafen.smartbus.data.ServiceBusInfo
import com.tortafen.smartbus.data.StopInfo
import com.tortafen.smartbus.data.TaskCompletedPost
import com.tortafen.smartbus.data.post.UpdateEventDataJsonPost
import com.tortafen.smartbus.data.remote.UpstreamRemoteDataSource
import com.tortafen.smartbus.data.remote.VponRemoteDataSource
import com.tortafen.smartbus.data.remote.VponRemoteDataSource2
import com.tortafen.smartbus.databinding.FragAutoBinding
import com.tortafen.smartbus.phase3.data.Phase3RemoteDataSource
import com.tortafen.smartbus.ui.AlertDialogHelper
import com.tortafen.smartbus.viewmodel.FileViewModel
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import com.tortafen.smartbus.viewmodel.SmartBusViewModel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Screen state lives in plain fields, so the view models and SettingsManager are the only places
 * it outlives the fragment instance.
 */
class AutoFragment : BasePhase3Fragment<FragAutoBinding>(FragAutoBinding::inflate) {
    private val TAG = javaClass.simpleName

    /**
     * All three view models come from a provider owned by the application object, so every screen
     * that asks for them the same way shares the same instances.
     */
    internal val globalViewModel by lazy { ViewModelProvider(requireActivity().application as MyApplication)[GlobalViewModel::class.java] }
    private val smartBusViewModel by lazy { ViewModelProvider(requireActivity().application as MyApplication)[SmartBusViewModel::class.java] }
    private val fileViewModel by lazy { ViewModelProvider(requireActivity().application as MyApplication)[FileViewModel::class.java] }

    /**
     * Assigned in onViewCreated before getCategoryPoiList and every observer that reads it, so
     * those calls must stay after the assignment.
     */
    private lateinit var onDutyAdapter: AutoAdapter
    /**
     * Only cleared, when a task completes or the driver goes off duty.
     */
    private var tempStopInfos = arrayListOf<StopInfo>()
    /**
     * Moves NONE to ARRIVING to ARRIVED as distances arrive, and only the start observer sets it
     * back to NONE, so each leg gets at most one "arriving" and one "arrived" announcement.
     */
    private var arrivalState = NONE

    // 判斷是否準備發車
    private var isReadyStartMission = false
    /**
     * Time of the last start reminder. It is set when a new task arrives, so the first reminder
     * comes about 60 seconds later.
     */
    private var startMissionCheckTime = 0L

    /**
     * Maps a payload's id string to the non-blank stop names of the last non-empty payload for
     * that id. This is the baseline used to spot cancelled and added stops.
     */
    private var stopNameHashMap = hashMapOf<String, ArrayList<String>>()

    // 判斷是否完成任務
    private var isFinishTask = false

    /**
     * Holds the last positive busServiceId seen, so "all stops cancelled" is spoken only once when
     * a service drops to zero or below.
     */
    private var lastServiceId = NONE

    /**
     * Starts at 0, so the first tick that finds MQTT disconnected reconnects at once.
     */
    private var mqttReconnectTime = 0L // MQTT重連時間

    private var missionCheckTime = 0L // 檢查任務

    private var timerJob: Job? = null

    private val compositeDisposable = CompositeDisposable()

    /**
     * Together with eventId, this lets mode-change events less than 10 seconds apart share one
     * event id. See executeAutoToManualEvent.
     */
    private var eventEpochTime = 0L // 上報事件時間
    private var eventId: String? = null // 事件id

    /**
     * Set back to NONE together with tempStopInfos whenever a task completes or the driver goes
     * off duty.
     */
    private var nextStopId = NONE

    /**
     * Set by the start observer when the adapter had no arrived stop to save. The next payload
     * that carries stops clears it and tries once more.
     */
    private var isRetryArrivedStop = false // 是否需再重試加入歷史停靠點

    /**
     * Kept so a newer banner can cancel the older one's hide timer.
     */
    private var newStopAlertJob: Job? = null

    /**
     * ARRIVED and ARRIVING are the values of arrivalState. NONE is both its idle value and the "no
     * service" id.
     */
    companion object {
        const val NONE = -1
        const val ARRIVED = 0 // 已停靠
        const val ARRIVING = 1 // 即將停靠
    }

    /**
     * Wires buttons, adapter and observers, then starts the timer. Every step here runs again each
     * time the view is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hides the test controls while still giving them their click handlers.
        testData()

        binding.autoTts.setOnClickListener {
            globalViewModel.speakTtsLiveEvent.postValue("正在進行語音測試")
        }

        binding.autoScan.setOnClickListener {
            Utility.showToast(requireActivity(), "正在進行區域網路掃描...")

            // The scan is sent to IO, and scanLocalNetwork hops back to Main for its toast.
            CoroutineScope(Dispatchers.IO).launch {
                scanLocalNetwork()
            }
        }

        binding.autoVpon.setOnClickListener {
           // Makes a fresh id without touching the eventId and eventEpochTime fields, so this test
           // button does not affect the 10-second reuse in executeAutoToManualEvent.
           val eventId = getVponTime(System.currentTimeMillis())

            executeVponApi2(eventId)
        }

        // Without a saved on-duty post the driver id is 0. A driver list with no match for that id
        // leaves the name empty.
        val driverPost = SettingsManager.getAutoVehicleOnDutyPost(requireActivity())
        val driverId = driverPost?.driverId ?: 0
        val driverName = SettingsManager.getDriverParseList(requireActivity())?.firstOrNull { it.id == driverId }?.name ?: ""
        // Both values are read once here, so the labels and the error-report screen keep them
        // until the view is recreated.
        val licensePlate = SettingsManager.getAutoVehicleOnDutyPost(requireActivity())?.licensePlate ?: ""

        binding.autoDriver.text = driverName
        binding.autoLicensePlate.text = licensePlate

        binding.autoReportBtn.setOnClickListener {
            startActivity(ErrorReportActivity.getIntent(requireActivity(), driverName, licensePlate))
        }

        binding.autoCloseBtn.setOnClickListener {
            // The close button always asks the server to force off duty.
            AlertDialogHelper.getAlertDialog(requireActivity(), "確定進行結班作業?", "", "確定結班", "取消",{
                setOffDutyTask(true)
            }).show()
        }

        binding.autoAlertLayout.setOnClickListener {
            binding.autoAlertLayout.visibility = View.GONE
        }

        (binding.autoEmptyImage.background as AnimationDrawable).start()
        // The empty state stays until setServiceBusInfo receives a payload with a positive service
        // id and at least one stop.
        binding.autoEmptyLayout.visibility = View.VISIBLE
        binding.autoListLayout.visibility = View.GONE
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        // The first callback opens passenger info for a tapped stop. The second is left empty.
        onDutyAdapter = AutoAdapter(requireActivity(), { stopName, stopId, arrived ->
            val busServiceId = SettingsManager.getCurBusServiceId(requireActivity())

            // A current service id of NONE, or an empty stop name, shows an error toast instead of
            // navigating.
            if (busServiceId != NONE && stopName.isNotEmpty()) {
                val bundle = PassengerInfoFragment.getBundle(busServiceId, stopName, stopId, arrived)
                findNavController().navigate(R.id.action_autoFragment_to_passengerInfoFragment, bundle)
            } else {
                Utility.showToast(requireActivity(), "乘客資訊錯誤!")
            }

        }, {
        })

        // Must come after onDutyAdapter is assigned, because any cached category list is handed to
        // the adapter at once.
        getCategoryPoiList()

        binding.autoRecyclerview.layoutManager = layoutManager
        binding.autoRecyclerview.adapter = onDutyAdapter


        // Each service payload, from MQTT or elsewhere, goes through setServiceBusInfo on the main
        // thread.
        smartBusViewModel.serviceBusInfoLiveData.observe(viewLifecycleOwner) { serviceBusInfo ->
            setServiceBusInfo(serviceBusInfo)
        }

        // Only mode 0 raises the auto-to-manual event. Other values are ignored.
        smartBusViewModel.modeChangeLiveData.observe(viewLifecycleOwner) { mode ->
            if (mode == 0) {
                executeAutoToManualEvent()
            }
        }

        // Every start result, success or failure, clears the start reminder and resets
        // arrivalState, so the next leg can announce again.
        smartBusViewModel.startLiveData.observe(viewLifecycleOwner) { status ->
            isReadyStartMission = false
            arrivalState = NONE

            //將即將抵達的停靠點儲存並從歷史停靠點紀錄取除

            val arrivedStopInfo = onDutyAdapter.getArrivedStopInfo()
            // The adapter's arrived stop moves into saved history before the status is checked, so
            // this happens even when the start failed.
            if (arrivedStopInfo != null) {
                DebugHelper.debugLog(TAG, "add temp stop name: ${arrivedStopInfo.stopName}")
                fileViewModel.executeWriteLogByDate(
                    type = FileViewModel.Type.ARRIVED_STOP,
                    text = "add temp stop name: ${arrivedStopInfo.stopName}, ${arrivedStopInfo.stopId}"
                )
                SettingsManager.setArrivedStopInfo(requireActivity(), arrivedStopInfo)
                // Removed only after it is saved, so the stop stays in either the adapter or the
                // history.
                onDutyAdapter.removeArrivedData()

            }else {
                fileViewModel.executeWriteLogByDate(
                    type = FileViewModel.Type.ARRIVED_STOP,
                    text = "waiting retry"
                )
                // The next payload with a non-empty stop list retries this step.
                isRetryArrivedStop = true
            }



            // Status 0 announces the next stop. 1 and 2 show their own failure messages, and any
            // other value shows a generic failure dialog.
            when (status) {
                0 -> {
                    val nextStopName = onDutyAdapter.getNextStopName()
                    // A next stop whose name is in this list adds a warning phrase after the
                    // spelled-out stop name.
                    val uncompleteArray = arrayListOf("F18_P8CUP", "F14_P7CUP", "F14_P8CUP", "F14_P5CUP", "F14_P6CUP", "F14_P12OFC", "F14_P34CUP")
                    val warnMsg =  if (uncompleteArray.contains(nextStopName)) "廠商請勿上車" else ""
                    globalViewModel.speakTtsLiveEvent.postValue("歡迎您的搭乘,下一站,${getTtsText(nextStopName)},$warnMsg")                }
                1 -> AlertDialogHelper.getAlertDialog(requireActivity(), "發車失敗", "路徑規劃失敗", {
                }).show()
                2 -> AlertDialogHelper.getAlertDialog(requireActivity(), "發車失敗", "請重新按發車", {
                }).show()
                else -> AlertDialogHelper.getAlertDialog(requireActivity(), "發車失敗", "", {
                }).show()
            }
        }


        // Turns distance updates into at most one "arriving" and one "arrived" announcement per
        // leg, with guards on both the distance band and the current state.
        smartBusViewModel.arrivalLiveData.observe(viewLifecycleOwner) { arrivalData ->

                isReadyStartMission = false

                // A missing distance becomes -999, which lies outside both bands below, so it
                // announces nothing and only clears the start reminder.
                val distance = arrivalData.distance ?: -999
                val ttsName =  arrivalData.name?.let { getTtsText(it) }.toString()

                // For example, a distance of 30 while NONE moves to ARRIVING. A later 3 moves to
                // ARRIVED. A further 30 after that matches neither branch.
                if (distance in -100..5 && arrivalState == ARRIVING) {
                    arrivalState = ARRIVED
                    globalViewModel.speakTtsLiveEvent.postValue("已抵達 $ttsName")

                }else if( distance in 6..50 && arrivalState == NONE) {
                    arrivalState = ARRIVING
                    // The cross-region question is answered by the adapter, and it only changes
                    // the wording.
                    val speakMsg = if (onDutyAdapter.isCrossRegion()) {
                        "即將抵達 $ttsName 此為跨區前最後一站 請廠商在此站下車"
                    }else {
                        "即將抵達 $ttsName"
                    }

                    globalViewModel.speakTtsLiveEvent.postValue(speakMsg)
                }
            }





        // The owner is the activity, not the view, so updates can come while the fragment is
        // detached. isAdded guards the binding.
        globalViewModel.speedLiveEvent.observe(requireActivity()) {
            if (isAdded) binding.autoSpeed.text = it
        }

        // Runs on IO once per second while the view exists; the view's scope cancels it when the
        // view is destroyed, and the next onViewCreated starts it again. Dialogs switch to Main,
        // and isAdded skips each tick while the fragment is detached.
        timerJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {

            if (!isActive) return@launch
            delay(1000)

            while (true) {

                if(isAdded) {
                    // 定時重連MQTT
                    val reconnectTime = 600 * 1000
                    // While MQTT reports disconnected, this fires at most once every 600000 ms (10
                    // minutes). A null connection value never triggers it.
                    if (globalViewModel.isMqttConnectLiveEvent.value == false && System.currentTimeMillis() > mqttReconnectTime + reconnectTime) {
                        mqttReconnectTime = System.currentTimeMillis()
                        withContext(Dispatchers.Main) {
                            AlertDialogHelper.getAlertDialog(requireActivity(), "連線中", "重新連線", {})
                                .show()
                        }
                        smartBusViewModel.reConnectMqttLiveEvent.postValue(true)
                    }

                    // 每隔60秒判斷是否發車
                    val missionCheckTime = 60 * 1000
                    // Repeats the start reminder every 60 seconds until a start result, an arrival
                    // update, an off-duty success or a cleared service resets isReadyStartMission.
                    if (isReadyStartMission && System.currentTimeMillis() > startMissionCheckTime + missionCheckTime) {
                        startMissionCheckTime = System.currentTimeMillis()
                        withContext(Dispatchers.Main) {
                            AlertDialogHelper.getAlertDialog(requireActivity(), "尚未發車", "請發車", {}).show()
                        }
                    }



                }


                if (!isActive) return@launch
                delay(1000)
            }
        }


    }

    /**
     * Shows the cached category list right away, then fetches a fresh one on IO. That fetch
     * overwrites both the cache and the adapter when it succeeds.
     */
    private fun getCategoryPoiList() {

        // 找本地端是否有資料，如果有先拿本地端的資料過來作使用
        SettingsManager.getCategoryPoiList(requireActivity())?.let { categoryPoiList ->
            fileViewModel.executeWriteLogByDate(FileViewModel.Type.PHASE3_API, "getCategoryPoiList Local: ${categoryPoiList.size}")
            onDutyAdapter.setCategoryList(categoryPoiList)
        }

        val fleetNumber = SettingsManager.getFleetNumber(requireContext())
        CoroutineScope(Dispatchers.IO).launch {
            fetchCategoryPoiList(fleetNumber)
        }
    }

    /**
     * Spells the text out for speech. For example, "F18_P8CUP" becomes "F 1 8  P 8 C U P": spaces
     * go between the characters, then the underscore is dropped.
     */
    private fun getTtsText(text: String): String {

        val ttsStr = text.toCharArray().joinToString(" ")
        return ttsStr.replace("_", "")
    }

    // Runs on the main thread; announcements of one payload are set, not posted, so that each is
    // spoken (posted values of one pass would collapse into the last).
    private fun setServiceBusInfo(serviceBusInfo: ServiceBusInfo) {
        // A null busServiceId becomes NONE and takes the clearing branch below.
        val newServiceId = serviceBusInfo.busServiceId ?: NONE

        // Zero or negative means no task. The list is cleared, the reminder stops and the empty
        // state shows again.
        if (newServiceId <= 0) {
            onDutyAdapter.removeAllData()
            isReadyStartMission = false
            //busServiceId 小於等於 0 時清除所有停靠站
            if (lastServiceId > 0) {
                globalViewModel.speakTtsLiveEvent.postValue("已取消所有停靠站")
                lastServiceId = NONE
            }
            // Stores the raw id, so 0 is saved as 0 and null as NONE.
            SettingsManager.setCurBusServiceId(requireActivity(), serviceBusInfo.busServiceId ?: NONE)
            binding.autoEmptyLayout.visibility = View.VISIBLE
            binding.autoListLayout.visibility = View.GONE

        }else {
            //lastServiceId 最初始值為-1
             lastServiceId = serviceBusInfo.busServiceId ?: NONE

            // Read before it is overwritten below. A payload repeating the stored service id
            // therefore does not repeat the "task received" prompt.
            val originServiceId = SettingsManager.getCurBusServiceId(requireActivity())

            // 有新的任務才需要提醒司機
            if (originServiceId != serviceBusInfo.busServiceId ?: NONE) {
                // The timer starts reminding 60 seconds from now.
                isReadyStartMission = true
                startMissionCheckTime = System.currentTimeMillis()
                globalViewModel.speakTtsLiveEvent.value = "接獲任務請司機確認發車"
                Utility.showToast(requireActivity(), "接獲任務請司機確認發車")
            }

            SettingsManager.setCurBusServiceId(requireActivity(), serviceBusInfo.busServiceId ?: NONE)

            // Read before the stored names for this id are replaced further down, so the
            // comparisons below run against the previous payload.
            val originPoiActiveList = stopNameHashMap[serviceBusInfo.id] ?: arrayListOf()

            var passengerCount = 0

            serviceBusInfo.goThrouth?.also {

                // An empty stop list resets the stored names for this id. The layouts stay as they
                // were, and the passenger count shows 0.
                if (it.isEmpty()) {
                    serviceBusInfo.id?.let { id ->
                        stopNameHashMap[id] = arrayListOf()
                    }

                }else {
                    binding.autoListLayout.visibility = View.VISIBLE
                    binding.autoEmptyLayout.visibility = View.GONE

                    //查找取消停靠站
                    var cancelStr = ""

                    // A previous name is reported as cancelled if it is gone from this payload, or
                    // if it is present, not arrived and flagged cancel. Arrived stops are skipped.
                    originPoiActiveList.forEach { originPoi ->

                        val compareStop = it.firstOrNull { stop -> stop.stopName == originPoi }
                        if (compareStop == null) {

                            cancelStr += "${originPoi.replace("_", "").toCharArray().joinToString(" ")}"
                        }else {
                            // Returns from this lambda only, which skips to the next previous
                            // name.
                            if (compareStop.arrived) return@forEach
                            if (compareStop.cancel) cancelStr += "${originPoi.replace("_", "").toCharArray().joinToString(" ")}"
                        }
                    }

                    // Set rather than posted, so it is spoken even though the "new stop" line may
                    // be set right after it in this same pass.
                    if (cancelStr.isNotEmpty()) globalViewModel.speakTtsLiveEvent.value = "已取消停靠 $cancelStr"


                    //查找新增停靠站
                    var stopStr = ""
                    var newStopStr = ""
                    // An empty baseline means this is the first payload for this id, so nothing
                    // counts as newly added.
                    if (originPoiActiveList.isNotEmpty()) {
                        it.forEach { stop ->

                            stop.stopName?.let { stopName ->
                                if (!originPoiActiveList.contains(stopName)) {
                                    stopStr += "${stopName.replace("_", "")} "
                                    newStopStr += "${stopName.replace("_", "").toCharArray().joinToString(" ")}"
                                }
                            }
                        }
                    }

                    // The banner gets plain names separated by spaces, while the speech string
                    // gets each name spelled out.
                    if (stopStr.isNotEmpty()) {
                        showNewStopAlert("新增停靠 $stopStr")
                    }

                    if (newStopStr.isNotEmpty()) { globalViewModel.speakTtsLiveEvent.value = "新增停靠 $newStopStr" }



                    //存放停靠點名稱
                    serviceBusInfo.id?.let { busId ->
                        val uncompletePoiArray = ArrayList(it.filter { stop -> !stop.stopName.isNullOrBlank() }.map { stop -> stop.stopName!! })
                        // Stores every non-blank name, including arrived and cancelled stops. This
                        // becomes the baseline for the next payload with this id.
                        stopNameHashMap[busId] = uncompletePoiArray
                    }



                    // 顯示乘車人數
                    it.forEach { stop ->
                        val estEpoch = stop.estEpoch ?: 0L
                        // 只計算有預估到站時間的停靠點
                        if (estEpoch > 0L) {
                            // Adds getOff minus getOn for each stop with a positive estEpoch,
                            // cancelled stops included. For the test2 payload that is
                            // (0-2)+(1-0)+(1-0) = 0. test3's stops have estEpoch -1 and add
                            // nothing.
                            passengerCount += (stop.getOff ?: 0) - (stop.getOn ?: 0)
                        }
                    }

                    //移除已抵達資料
                    val incompleteStop = it.filter { stop -> !stop.arrived }
                    // The adapter receives only stops that are neither arrived nor cancelled.
                    val filterStop = incompleteStop.filter { cancelStop -> !cancelStop.cancel }


                    onDutyAdapter.updateData(ArrayList(filterStop))

                    //顯示停靠站
                    filterStop.forEach { pass ->
                        DebugHelper.debugLog(TAG, "stop name: ${pass.stopName}")
                    }


                    //暫存歷史停靠點紀錄
                    SettingsManager.getArrivedStopInfos(requireActivity())?.forEach { arrivedStopStr ->
                        val arrivedStop = Gson().fromJson(arrivedStopStr, StopInfo::class.java)
                        DebugHelper.debugLog(TAG, "temp stop name: ${arrivedStop.stopName}")
                    }

                    //判斷是否有抵達的資料
                    val filterArriveStop = it.filter { it.arrived  }
                    // An arrived stop is inserted back into the adapter unless saved history
                    // already holds an entry with the same stopId. Each history entry is a
                    // StopInfo stored as JSON.
                    filterArriveStop.forEach { arrive ->

                        val arrivedStopInfo = SettingsManager.getArrivedStopInfos(requireActivity())?.firstOrNull { Gson().fromJson(it, StopInfo::class.java).stopId == arrive.stopId }

                        // Only stops missing from history are inserted, so a stop already saved
                        // does not reappear in the list.
                        if (arrivedStopInfo == null) {
                            onDutyAdapter.insertData(arrive)
                        }

                    }

                    //判斷是否需要重試一次加入歷史停靠點紀錄
                    if (isRetryArrivedStop) {
                        // Cleared before the attempt, so the retry happens only once even if the
                        // adapter still has no arrived stop.
                        isRetryArrivedStop = false

                        val arrivedStopInfo = onDutyAdapter.getArrivedStopInfo()
                        if (arrivedStopInfo != null) {
                            DebugHelper.debugLog(TAG, "retry add temp stop name: ${arrivedStopInfo.stopName}")
                            fileViewModel.executeWriteLogByDate(
                                type = FileViewModel.Type.ARRIVED_STOP,
                                text = "retry add temp stop name: ${arrivedStopInfo.stopName}, ${arrivedStopInfo.stopId}"
                            )
                            SettingsManager.setArrivedStopInfo(requireActivity(), arrivedStopInfo)
                            onDutyAdapter.removeArrivedData()

                        }
                    }

                    // isFinishTask is set back to false only when the task-completed post succeeds,
                    // so the completion dialog shows at most once per task.
                    if (filterStop.isEmpty() && !isFinishTask) {
                        // Set before the dialog is shown, so later payloads with no remaining
                        // stops do not stack another dialog.
                        isFinishTask = true

                        // The dialog's action posts task completion for this payload's service id.
                        // That post dismisses the dialog only when it succeeds.
                        AlertDialogHelper.getMissionAlertDialog(requireActivity(), "任務完成！", "自駕車將原地待班。\n若目前停等處人車擁擠，請隨車司機開至附近較空曠路段待班。", {
                            val licensePlate = SettingsManager.getAutoVehicleOnDutyPost(requireActivity())?.licensePlate ?: ""
                            val taskCompletedPost = TaskCompletedPost(licensePlate, serviceBusInfo.busServiceId)
                            finishMissionTask(it, taskCompletedPost)
                        }).show()



                    }
                }

            }


            val textStr = "車上人數/ $passengerCount"
            val spannableString = SpannableString(textStr)
            // Recolours from index 6, just past the four-character label, the slash and the space.
            // For a count of 3, only "3" turns yellow.
            spannableString.setSpan(ForegroundColorSpan(requireContext().getColor(R.color.colorPhase3Yellow)), 6, textStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.autoPassengerCount.text = spannableString

            // Shares the same styled text with other screens through the global view model.
            globalViewModel.passengerCountLiveEvent.postValue(spannableString)
        }
    }

    /**
     * Shows a banner for 3 seconds. A newer call cancels the pending hide and restarts the timer
     * with its own text, and tapping the banner hides it early.
     */
    private fun showNewStopAlert(str: String) {

        newStopAlertJob?.cancel()
        // Launched in the fragment's lifecycle scope, on its main dispatcher, so the view changes
        // here need no thread switch.
        newStopAlertJob = lifecycleScope.launch {
            binding.autoAlertLayout.visibility = View.VISIBLE
            binding.autoAlertTitle.text = str

            delay(3000)

            binding.autoAlertLayout.visibility = View.GONE
            binding.autoAlertTitle.text = ""
        }

    }


    /**
     * Shows a progress dialog, then posts on IO. submitTaskCompleted dismisses both dialogs.
     */
    private fun finishMissionTask(alertDialog: AlertDialog, taskCompletedPost: TaskCompletedPost) {
        val progressAlertDialog = AlertDialogHelper.progressAlertDialog(requireActivity())
        progressAlertDialog.show()

        CoroutineScope(Dispatchers.IO).launch {
            submitTaskCompleted(taskCompletedPost, progressAlertDialog , alertDialog)
        }
    }

    /**
     * Reads the plate and driver from the saved on-duty post, falling back to "" and 0 when none
     * is saved, then posts off duty on IO.
     */
    internal fun setOffDutyTask(isEnforceOffDuty: Boolean) {

        var licensePlate = ""
        var driverId = 0
        SettingsManager.getAutoVehicleOnDutyPost(requireActivity())?.let {
            driverId = it.driverId
            licensePlate = it.licensePlate
        }

        val progressAlertDialog = AlertDialogHelper.progressAlertDialog(requireActivity())
        progressAlertDialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            submitOffDuty(licensePlate, driverId, isEnforceOffDuty, progressAlertDialog)

        }
    }


    /**
     * Builds the event for a switch from self-driving to manual driving, assigns or reuses an
     * event id, and posts it on IO.
     */
    fun executeAutoToManualEvent() {
        val licensePlate = SettingsManager.getLicensePlate(requireActivity())

        // The plate is saved Base64-encoded and is decoded here as UTF-8 before it goes into the
        // event.
        val decodeByte = Base64.getDecoder().decode(licensePlate)
        val decodeLicensePlate = String(decodeByte, StandardCharsets.UTF_8)
        val driverName = binding.autoDriver.text.toString()

        val tsmcAbnormalReportBean = UpdateEventDataJsonPost.TsmcAbnormalReportBean()
        tsmcAbnormalReportBean.type = SettingsManager.getFleetNumberName(requireActivity())//type: 供應商/車隊名稱
        tsmcAbnormalReportBean.licsno = decodeLicensePlate //licsno: 自駕車號牌
        tsmcAbnormalReportBean.busUser = driverName//busUser: 自駕車隨車人員
        tsmcAbnormalReportBean.routeName = ""
        tsmcAbnormalReportBean.content = "自駕轉手駕"//content: 固定為”自駕轉手駕”

        val updateEventDataJsonPost = UpdateEventDataJsonPost()
        updateEventDataJsonPost.deviceid = decodeLicensePlate// deviceid: 固定為自駕車號牌
        updateEventDataJsonPost.epoch = BigInteger.valueOf(System.currentTimeMillis()) //epoch: 事件觸發的時間戳, millisec
        val gps = Utility.getGps()
        updateEventDataJsonPost.lat = gps?.lat?.let { it -> it.toInt() } ?: 0 //lat/lon: 發生事件當下的位置, WGS84
        updateEventDataJsonPost.lon = gps?.lng?.let { it -> it.toInt() } ?: 0 //lat/lon: 發生事件當下的位置, WGS84
        updateEventDataJsonPost.eventType = 16 // eventType: 固定填16
        updateEventDataJsonPost.tsmcAbnormalReport = tsmcAbnormalReportBean

        // A new id, and a new executeVponApi2 call, is made only for the first event or one more
        // than 10000 ms after the last new id. An event at t+4 s reuses the id made at t, while
        // one at t+11 s gets a new id.
        if (eventEpochTime == 0L || System.currentTimeMillis() - 10000 > eventEpochTime) {
            eventEpochTime = System.currentTimeMillis()
            val eventId = getVponTime(eventEpochTime)
            this@AutoFragment.eventId = eventId
            updateEventDataJsonPost.eventid = eventId
            executeVponApi2(eventId)
        }else {
            eventId?.let {
                updateEventDataJsonPost.eventid = it
            }

        }


        // The same JSON string is logged here and then written to the event log with the result.
        val postStr = Gson().toJson(updateEventDataJsonPost)
        DebugHelper.debugLog(TAG, "updateEvent: $postStr")

        CoroutineScope(Dispatchers.IO).launch {
            submitUpdateEvent(updateEventDataJsonPost, postStr)
        }
    }

    /**
     * Formats the epoch milliseconds in the default time zone as eight date digits, an underscore
     * and six time digits. The result serves as the event id.
     */
    fun getVponTime(epochTime: Long):String {
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        return sdf.format(epochTime)
    }

    /**
     * Sends the event id to the device at the saved IP address through an Rx request. It only logs
     * the result, on the main thread.
     */
    private fun executeVponApi2(eventId: String) {
        val ipAddress = SettingsManager.getVponIpAddress(requireActivity())
        // This URL is built only for the logs. The request itself receives the IP address and the
        // page data separately.
        val vponApi = "http://$ipAddress/cgi-bin/"
        val data = "5/date_time=$eventId"
        val apiUrl = "${vponApi}event.cgi?page=${data}"

        DebugHelper.debugLog(TAG, "Vpon api: $apiUrl")
        fileViewModel.executeWriteLogByDate(FileViewModel.Type.VPON_API, "Vpon api: $apiUrl")
        VponRemoteDataSource2.getVponApi(ipAddress,data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Response<ResponseBody>> {
                override fun onSubscribe(d: Disposable) {
                    // Each subscription is added to compositeDisposable.
                    compositeDisposable.add(d)
                }

                override fun onNext(t: Response<ResponseBody>) {
                    val logStr = "executeVponApi code:${t.code()} message:${t.message()}"
                    fileViewModel.executeWriteLogByDate(FileViewModel.Type.VPON_API, logStr)
                    DebugHelper.debugLog(TAG, logStr)


                }

                override fun onError(e: Throwable) {
                    val logStr = "executeVponApi fail: ${e.localizedMessage}"
                    fileViewModel.executeWriteLogByDate(FileViewModel.Type.VPON_API, logStr)
                    DebugHelper.debugLog(TAG, "executeVponApi fail: ${e.localizedMessage}")
                }

                override fun onComplete() {
                }

            })
    }



    /**
     * Coroutine variant of the same request. It logs the URL, then calls requestVponApi on IO.
     */
    private fun executeVponApi(eventId: String) {
        val ipAddress = SettingsManager.getVponIpAddress(requireActivity())
        val vponApi = "http://$ipAddress/cgi-bin/"
        val data = "5/date_time=$eventId"
        val apiUrl = "${vponApi}event.cgi?page=${data}"
        DebugHelper.debugLog(TAG, "Vpon api: $apiUrl")
        fileViewModel.executeWriteLogByDate(FileViewModel.Type.VPON_API, "Vpon api: $apiUrl")
        CoroutineScope(Dispatchers.IO).launch {
            requestVponApi(vponApi, data)
        }

    }

    /**
     * Logs "Success" for a 2xx response. Otherwise it logs the code and message, which a null
     * response writes as "code: null, message: ".
     */
    private suspend fun requestVponApi(baseUrl: String, query: String) {
        val response = VponRemoteDataSource.getVponApi(baseUrl, query)
        if (response?.isSuccessful == true) {
            fileViewModel.executeWriteLogByDate(FileViewModel.Type.VPON_API, "Success")
        } else {
            val detail = "code: ${response?.code()}, message: ${response?.message() ?: ""}"
            fileViewModel.executeWriteLogByDate(FileViewModel.Type.VPON_API, "Fail: $detail")
        }
    }

    /**
     * Posts task completion, then on Main it dismisses the progress dialog and resets the task
     * state only when the response body's message is exactly "ok".
     */
    private suspend fun submitTaskCompleted(taskCompletedPost: TaskCompletedPost, progress: AlertDialog, alertDialog: AlertDialog) {
        val json = Gson().toJson(taskCompletedPost)
        fileViewModel.executeWriteLogByDate(FileViewModel.Type.PHASE3_API, "postTaskCompleted send: $json")
        val response = Phase3RemoteDataSource.postTaskCompleted(taskCompletedPost)
        withContext(Dispatchers.Main) {
            // Once the fragment has left the screen, requireActivity() and binding would throw.
            if (!isAdded) return@withContext
            fileViewModel.executeWriteLogByDate(FileViewModel.Type.PHASE3_API, "postTaskCompleted respone: ${response?.code() ?: ""}, ${response?.message() ?: ""}")
            progress.dismiss()
            // On success the saved history and service id are cleared and isFinishTask is reset,
            // so the next task's completion dialog can show. On failure the completion dialog
            // stays open for another try.
            if (response?.body()?.message == "ok") {
                SettingsManager.clearArrivedStopInfo(requireActivity())
                SettingsManager.clearCurBusServiceId(requireActivity())
                isFinishTask = false
                alertDialog.dismiss()
                nextStopId = NONE
                tempStopInfos.clear()
                binding.autoListLayout.visibility = View.GONE
                binding.autoEmptyLayout.visibility = View.VISIBLE
            } else {
                Utility.showToast(requireActivity(), "任務完成失敗!")
            }
        }
    }

    /**
     * A failed or null response changes nothing, leaving any cached list in place.
     */
    private fun categoryPoiListUpdate(fleet: Int, response: Response<List<CategoryPoi>>?) {
        fileViewModel.executeWriteLogByDate(FileViewModel.Type.PHASE3_API, "fleet: $fleet, getCategoryPoiList respone: ${response?.isSuccessful}")
        if (response?.isSuccessful == true) {
            response.body()?.let {
                SettingsManager.setCategoryPoiList(requireActivity(), it)
                onDutyAdapter.setCategoryList(it)
            }
        }
    }

    /**
     * Posts the mode-change event. Its success or failure goes to the event log with the posted
     * JSON and appears in a toast.
     */
    private suspend fun submitUpdateEvent(updateEventDataJsonPost: UpdateEventDataJsonPost, jsonString: String) {
        val response: Response<ResponseBody>? = UpstreamRemoteDataSource.postUpdateEventDataJson(updateEventDataJsonPost)
        withContext(Dispatchers.Main) {
            // Once the fragment has left the screen, requireActivity() would throw.
            if (!isAdded) return@withContext
            if (response?.isSuccessful == true) {
                fileViewModel.executeWriteLog(FileViewModel.Type.EVENT, "success: $jsonString")
                Utility.showToast(requireActivity(), getString(R.string.send_success))
            } else {
                fileViewModel.executeWriteLog(FileViewModel.Type.EVENT, "fail: $jsonString")
                Utility.showToast(requireActivity(), getString(R.string.error))
            }
        }
    }

    /**
     * Sends the off-duty post for the given plate and driver. On success it resets the fragment's
     * mission state.
     * The post runs on the caller's dispatcher. Dialogs, logging and fragment changes run on Main
     * afterwards, and the progress dialog is dismissed on every outcome while the fragment is
     * attached.
     */
    private suspend fun submitOffDuty(licensePlate: String, driverId: Int, isEnforceOffDuty: Boolean, progress: AlertDialog) {
        // The same post type as going on duty, with onduty false and the caller's enforce flag.
        val putPostData =
            AutoVehicleOnDutyPost(
                licensePlate = licensePlate,
                onduty = false,
                epochTime = BigInteger.valueOf(System.currentTimeMillis()),
                driverId = driverId,
                pilotMode = 1,
                enforceOffDuty = isEnforceOffDuty
            )

        val postData = Gson().toJson(putPostData)
        DebugHelper.debugLog(TAG, "duty-offduty: $postData")
        val response = Phase3RemoteDataSource.postAutoVehicleOnDuty(putPostData)
        withContext(Dispatchers.Main) {
            // Once the fragment has left the screen, requireActivity() would throw.
            if (!isAdded) return@withContext
            progress.dismiss()
            // Only an explicit isSuccess of true counts as success. A null response or body falls
            // through to the failure branch.
            if (response?.body()?.isSuccess == true) {
                SettingsManager.clearArrivedStopInfo(requireActivity())
                SettingsManager.clearCurBusServiceId(requireActivity())
                isReadyStartMission = false
                startMissionCheckTime = 0L
                nextStopId = NONE
                tempStopInfos.clear()
                fileViewModel.executeWriteLogByDate(
                    FileViewModel.Type.ON_DUTY,
                    "off duty success: $postData"
                )
                // Confirming this dialog runs FinishAlertDialogListener, which leaves the screen.
                AlertDialogHelper.getMissionAlertDialog(
                    requireActivity(),
                    "結班完成！",
                    "",
                    FinishAlertDialogListener(this@AutoFragment)
                ).show()
            } else {
                fileViewModel.executeWriteLogByDate(
                    FileViewModel.Type.ON_DUTY,
                    "off duty fail: ${response?.body()?.error?.message ?: ""}"
                )
                val hasRunningTask = response?.body()?.error?.code == -2 // 尚有任務執行中
                // Offers a forced off-duty. If the server answers -2 again, this dialog shows
                // again.
                if (hasRunningTask) {
                    AlertDialogHelper.getAlertDialog(
                        requireActivity(),
                        "尚有任務執行中!",
                        "",
                        "強制結班",
                        "取消",
                        ForceOffDutyListener(this@AutoFragment)
                    ).show()
                } else {
                    Utility.showToast(
                        requireContext(),
                        "結班失敗: ${response?.body()?.error?.message ?: ""}"
                    )
                }
            }

        }
    }

    /**
     * Runs when the off-duty dialog is confirmed: it clears the saved on-duty post and driver
     * list, then pops this fragment off the back stack.
     */
    class FinishAlertDialogListener(private val fragment: AutoFragment) : (AlertDialog) -> Unit {

        override fun invoke(dialog: AlertDialog) {
            dialog.dismiss()
            SettingsManager
                .clearAutoVehicleOnDutyPost(fragment.requireActivity())
            SettingsManager
                .clearDriverParse(fragment.requireActivity())
            fragment.findNavController().popBackStack()
        }
    }

    /**
     * Sends off duty again with enforceOffDuty set to true.
     */
    class ForceOffDutyListener(private val fragment: AutoFragment) : () -> Unit {

        override fun invoke() {
            fragment.setOffDutyTask(true)
        }
    }

    /**
     * Parses the fleet number before any request. A non-numeric value is logged and no request is
     * made.
     */
    private suspend fun fetchCategoryPoiList(fleetNumber: String) {
        try {
            val fleetNumberInt = fleetNumber.toInt()
            val categoryPoiListResponse = Phase3RemoteDataSource.getCategoryPoiList(fleetNumberInt)
            withContext(Dispatchers.Main) {
                // A fragment that has left the screen fetches again in its next onViewCreated.
                if (isAdded) categoryPoiListUpdate(fleetNumberInt, categoryPoiListResponse)
            }
        } catch (ex: NumberFormatException) {
            fileViewModel.executeWriteLogByDate(
                FileViewModel.Type.PHASE3_API,
                "getCategoryPoiList NumberFormatException"
            )
            ex.printStackTrace()
        }
    }

    /**
     * Scans the saved subnet through the view model, then on Main it logs the reachable hosts and
     * shows them in a toast.
     */
    private suspend fun scanLocalNetwork() {
        val reachableHosts = smartBusViewModel.scanNetwork(SettingsManager.getScanSubnet(requireActivity()), 3000)

        withContext(Dispatchers.Main) {
            if (!isAdded) return@withContext
            DebugHelper.debugLog(TAG, "Reachable hosts: $reachableHosts")
            fileViewModel.executeWriteLogByDate(
                FileViewModel.Type.VPON_API,
                "Reachable hosts: $reachableHosts"
            )

            Utility.showToast(
                requireActivity(),
                "Reachable hosts: $reachableHosts"
            )
        }
    }

    /**
     * Each hidden test button feeds a fixed payload through setServiceBusInfo, exactly as an
     * observed payload would go.
     */
    private fun testData() {
        binding.autoTestLayout.visibility = View.GONE

        binding.test1.setOnClickListener {

            val payloadStr = "{\n" +
                    "\t\"busServiceId\" : 12609,\n" +
                    "\t\"epochtime\" : 1745980537,\n" +
                    "\t\"goThrouth\" : \n" +
                    "\t[\n" +
                    "\t\t{\n" +
                    "\t\t\t\"arrived\" : false,\n" +
                    "\t\t\t\"cancel\" : false,\n" +
                    "\t\t\t\"distanceToNextPoint\" : null,\n" +
                    "\t\t\t\"distanceToStop\" : null,\n" +
                    "\t\t\t\"estEpoch\" : 1745980720,\n" +
                    "\t\t\t\"getOff\" : 1,\n" +
                    "\t\t\t\"getOn\" : 0,\n" +
                    "\t\t\t\"lat\" : 23.117471735103006,\n" +
                    "\t\t\t\"lon\" : 120.25882606117032,\n" +
                    "\t\t\t\"markType\" : 217,\n" +
                    "\t\t\t\"roadId\" : -3092088,\n" +
                    "\t\t\t\"sort\" : 30,\n" +
                    "\t\t\t\"stopId\" : 246,\n" +
                    "\t\t\t\"stopName\" : \"F18_P3CUP\"\n" +
                    "\t\t}\n" +
                    "\t],\n" +
                    "\t\"id\" : \"18-02A\"\n" +
                    "}"
            // One stop with no arrival or cancel flag, under a service id different from the other
            // tests.
            setServiceBusInfo(Gson().fromJson(payloadStr, ServiceBusInfo::class.java))
        }

        binding.test2.setOnClickListener {

            val payloadStr = "{\n" +
                    "\t\"busServiceId\" : 12552,\n" +
                    "\t\"epochtime\" : 1745915290,\n" +
                    "\t\"goThrouth\" : \n" +
                    "\t[\n" +
                    "\t\t{\n" +
                    "\t\t\t\"arrived\" : false,\n" +
                    "\t\t\t\"cancel\" : false,\n" +
                    "\t\t\t\"distanceToNextPoint\" : null,\n" +
                    "\t\t\t\"distanceToStop\" : 2707,\n" +
                    "\t\t\t\"estEpoch\" : 1745915939,\n" +
                    "\t\t\t\"getOff\" : 0,\n" +
                    "\t\t\t\"getOn\" : 2,\n" +
                    "\t\t\t\"lat\" : 23.112456751558835,\n" +
                    "\t\t\t\"lon\" : 120.26391055554866,\n" +
                    "\t\t\t\"markType\" : 217,\n" +
                    "\t\t\t\"roadId\" : -3092197,\n" +
                    "\t\t\t\"sort\" : 1,\n" +
                    "\t\t\t\"stopId\" : 251,\n" +
                    "\t\t\t\"stopName\" : \"F18_P6CUP\"\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"arrived\" : false,\n" +
                    "\t\t\t\"cancel\" : true,\n" +
                    "\t\t\t\"distanceToNextPoint\" : null,\n" +
                    "\t\t\t\"distanceToStop\" : 2872,\n" +
                    "\t\t\t\"estEpoch\" : 1745916099,\n" +
                    "\t\t\t\"getOff\" : 1,\n" +
                    "\t\t\t\"getOn\" : 0,\n" +
                    "\t\t\t\"lat\" : 23.111790688556017,\n" +
                    "\t\t\t\"lon\" : 120.26244006097291,\n" +
                    "\t\t\t\"markType\" : 217,\n" +
                    "\t\t\t\"roadId\" : -3092136,\n" +
                    "\t\t\t\"sort\" : 10,\n" +
                    "\t\t\t\"stopId\" : 249,\n" +
                    "\t\t\t\"stopName\" : \"F18_P5CUP\"\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"arrived\" : false,\n" +
                    "\t\t\t\"cancel\" : false,\n" +
                    "\t\t\t\"distanceToNextPoint\" : null,\n" +
                    "\t\t\t\"distanceToStop\" : 5264,\n" +
                    "\t\t\t\"estEpoch\" : 1745916793,\n" +
                    "\t\t\t\"getOff\" : 1,\n" +
                    "\t\t\t\"getOn\" : 0,\n" +
                    "\t\t\t\"lat\" : 23.12061823026654,\n" +
                    "\t\t\t\"lon\" : 120.26161077906464,\n" +
                    "\t\t\t\"markType\" : 217,\n" +
                    "\t\t\t\"roadId\" : 3092041,\n" +
                    "\t\t\t\"sort\" : 49,\n" +
                    "\t\t\t\"stopId\" : 244,\n" +
                    "\t\t\t\"stopName\" : \"F18_P1CUP\"\n" +
                    "\t\t}\n" +
                    "\t],\n" +
                    "\t\"id\" : \"18-02A\"\n" +
                    "}"

            // Three stops, one flagged cancel. The adapter gets the two others, and all three
            // count toward the passenger total.
            setServiceBusInfo(Gson().fromJson(payloadStr, ServiceBusInfo::class.java))
        }

        binding.test3.setOnClickListener {

            val payloadStr = "{\n" +
                    "\t\"busServiceId\" : 12596,\n" +
                    "\t\"epochtime\" : 1745979367,\n" +
                    "\t\"goThrouth\" : \n" +
                    "\t[\n" +
                    "\t\t{\n" +
                    "\t\t\t\"arrived\" : false,\n" +
                    "\t\t\t\"cancel\" : false,\n" +
                    "\t\t\t\"distanceToNextPoint\" : null,\n" +
                    "\t\t\t\"distanceToStop\" : -1,\n" +
                    "\t\t\t\"estEpoch\" : -1,\n" +
                    "\t\t\t\"getOff\" : 0,\n" +
                    "\t\t\t\"getOn\" : 1,\n" +
                    "\t\t\t\"lat\" : 23.117471735103006,\n" +
                    "\t\t\t\"lon\" : 120.25882606117032,\n" +
                    "\t\t\t\"markType\" : 217,\n" +
                    "\t\t\t\"roadId\" : -3092088,\n" +
                    "\t\t\t\"sort\" : 1,\n" +
                    "\t\t\t\"stopId\" : 246,\n" +
                    "\t\t\t\"stopName\" : \"F18_P3CUP\"\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"arrived\" : false,\n" +
                    "\t\t\t\"cancel\" : false,\n" +
                    "\t\t\t\"distanceToNextPoint\" : null,\n" +
                    "\t\t\t\"distanceToStop\" : -1,\n" +
                    "\t\t\t\"estEpoch\" : -1,\n" +
                    "\t\t\t\"getOff\" : 1,\n" +
                    "\t\t\t\"getOn\" : 0,\n" +
                    "\t\t\t\"lat\" : 23.114958502178936,\n" +
                    "\t\t\t\"lon\" : 120.26013829332292,\n" +
                    "\t\t\t\"markType\" : 217,\n" +
                    "\t\t\t\"roadId\" : 3092117,\n" +
                    "\t\t\t\"sort\" : 24,\n" +
                    "\t\t\t\"stopId\" : 248,\n" +
                    "\t\t\t\"stopName\" : \"F18_P4CUP\"\n" +
                    "\t\t}\n" +
                    "\t],\n" +
                    "\t\"id\" : \"18-02A\"\n" +
                    "}"
            // Both stops have estEpoch -1, so neither adds to the passenger count.
            setServiceBusInfo(Gson().fromJson(payloadStr, ServiceBusInfo::class.java))
        }

        binding.test4.setOnClickListener {
            val payloadStr = "\n" +
                    "                {\n" +
                    "                \t\"busServiceId\" : 0,\n" +
                    "                \t\"epochtime\" : 1745980547,\n" +
                    "                \t\"goThrouth\" : [],\n" +
                    "                \t\"id\" : \"18-02A\"\n" +
                    "                }\n" +
                    "                "

            // busServiceId 0 with no stops takes the clearing branch and says all stops are
            // cancelled if a positive service was active.
            setServiceBusInfo(Gson().fromJson(payloadStr, ServiceBusInfo::class.java))
        }


    }
}
