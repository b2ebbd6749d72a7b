/*
 * Runs the on-duty screen: it lists upcoming goals, asks the driver to start a mission, keeps the
 * Azure Service Bus and MQTT links retried, and handles going off duty. setupView wires the
 * report, Service Bus reset and check-out buttons. setupData restores the stored driver, builds
 * the goal list and observes shared view models, whose goal and arrival updates feed the adapter.
 * Each goal list is filtered by age, estimate and the last arrived goal, and can open a start
 * dialog that posts a Plan. A background loop started in setupData repeats every 20 seconds until
 * onDestroy cancels it.
 */
package com.tortafen.smartbus.ui.page

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.parse.DriverParse
import com.tortafen.smartbus.data.post.AutoVehicleOnDutyPost
import com.tortafen.smartbus.data.remote.RemoteDataSource
import com.tortafen.smartbus.manager.MediaPlayerManager
import com.tortafen.smartbus.mqtt.model.MissionStatus
import com.tortafen.smartbus.mqtt.model.Plan
import com.tortafen.smartbus.mqtt.model.Station
import com.tortafen.smartbus.phase3.ErrorReportActivity
import com.tortafen.smartbus.ui.AlertDialogHelper
import com.tortafen.smartbus.ui.BaseFragment
import com.tortafen.smartbus.ui.SmartBusActivity
import com.tortafen.smartbus.ui.view.SmartBusAppbar
import com.tortafen.smartbus.viewmodel.FileViewModel
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import com.tortafen.smartbus.viewmodel.SmartBusViewModel

import java.math.BigInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OnDutyFragment : BaseFragment() {
    //region ==================== Variables ====================
    private val TAG = javaClass.simpleName

    /**
     * The provider is keyed to the application, so this instance outlives the fragment and
     * activity and is shared with any other caller that uses the same owner.
     */
    private val globalViewModel: GlobalViewModel by lazy {
        ViewModelProvider(requireActivity().application as MyApplication)[GlobalViewModel::class.java]
    }

    /**
     * Assigned in setupData; the goal and arrival observers use it, so they must not fire before
     * it is set.
     */
    private lateinit var onDutyAdapter: OnDutyAdapter

    /**
     * The cast throws if the fragment is hosted by any other activity; the lazy value is cached
     * after first use.
     */
    internal val smartBusActivity: SmartBusActivity by lazy {
        activity as SmartBusActivity
    }

    internal val appbar: SmartBusAppbar by lazy {
        smartBusActivity.appbar
    }

    /**
     * Holds the last built start prompt so a second goal list does not stack another one while it
     * is showing.
     */
    private var startAlertDialog: AlertDialog? = null
    private var driverParse: DriverParse? = null
    //endregion ==================== Variables ====================


    //region ==================== ViewModel ====================
    internal val smartBusViewModel: SmartBusViewModel by lazy {
        // Application-scoped like globalViewModel, so goal, arrival and plan data survive this
        // fragment being recreated.
        ViewModelProvider(requireActivity().application as MyApplication)[SmartBusViewModel::class.java]
    }

    internal val fileViewModel: FileViewModel by lazy {
        ViewModelProvider(requireActivity().application as MyApplication)[FileViewModel::class.java]
    }
    //endregion ==================== ViewModel ====================

    //region ==================== override ====================

    override fun getLayoutId(): Int {
        return R.layout.frag_on_duty
    }

    override fun setupView() {
        // The style number is passed as it stands and interpreted by the activity.
        smartBusActivity.setAppbarStyle(1)

        //region ==================== Report ====================
        requireView().findViewById<TextView>(R.id.on_duty_report)
            .setOnClickListener {
                val smartBusActivity = requireActivity() as SmartBusActivity
                // Driver and route names are read from the appbar at click time, so the report
                // carries whatever setupData last displayed.
                val driveName = smartBusActivity.appbar.getDriverName()
                val busServiceName = smartBusActivity.appbar.getBusServiceName()

                startActivity(
                    ErrorReportActivity.getIntent(
                        requireActivity(),
                        driveName,
                        busServiceName
                    ))
            }
        //endregion ==================== Report ====================

        //region ==================== Service Bus Reset ====================
        requireView().findViewById<TextView>(R.id.on_duty_service_bus_reset)
            .setOnClickListener {
                val smartBusActivity = requireActivity() as SmartBusActivity

                // 重啟 AzureServiceBus 連線
                smartBusActivity.stopServiceBusProcessorClient()
            }
        //endregion ==================== Service Bus Reset ====================

        //region ==================== Off Duty ====================
        requireView().findViewById<TextView>(R.id.on_duty_check_out).setOnClickListener {
            setOffDutyTask()
        }
        //endregion ==================== Off Duty ====================

    }

    override fun setupData() {
        // Reset on every setupData so a value from an earlier view does not filter out goals of
        // the new list.
        lastArrivedCurrentGoal = -1

        //on duty be default empty, so trigger empty image
        ((requireView().findViewById<ImageView>(R.id.on_duty_empty_image)).background as AnimationDrawable).start()

        // When nothing is stored, driverParse stays null and the appbar name is left unchanged.
        SettingsManager.getDriverParse(requireActivity())?.let {
            driverParse = it
            appbar.setDriverName(it.name)
        }

        //region ==================== Station ====================
        smartBusViewModel.stationLiveData.observe(this, ::onStationChanged)
        //endregion ==================== Station ====================


        //region ==================== Goals ====================
        val linearLayoutManager = LinearLayoutManager(requireActivity())
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        // The callback plays mission audio; when it is invoked is decided by the adapter.
        onDutyAdapter = OnDutyAdapter(requireActivity()) {
            MediaPlayerManager.playMissionMusic(requireActivity())
        }

        requireView().findViewById<RecyclerView>(R.id.on_duty_recyclerview)
            .apply {
                this.layoutManager = linearLayoutManager
                this.adapter = onDutyAdapter
            }



        // Records the arrived goal and drops it from the adapter at once; the goal-list filter
        // below also uses the stored value so a later list cannot bring it back.
        smartBusViewModel.arrivedCurrentGoalLiveData.observe(this, {
            lastArrivedCurrentGoal = it
            onDutyAdapter.removeCurrentGoalTarget(it)
        })

        // Example: a list stamped 200 s ago gives epochtime + 180000 ms < now and is ignored
        // entirely, leaving the previous list on screen; one stamped 100 s ago is used. This
        // assumes epochtime is in milliseconds.
        smartBusViewModel.goalsLiveData.observe(this, { goals ->
            val isExpired = (goals.epochtime + 180 * 1000L) < System.currentTimeMillis()

            if (isExpired) {
                return@observe
            }

            goals.goalList.also { goal ->
                goal.forEach { bean ->
                    DebugHelper.debugLog(
                        TAG,
                        "goal stopId: ${bean.stopId}, current goal:${bean.current_goal}"
                    )
                }
            }

            // The empty placeholder is hidden for any list that is not expired, even if filtering
            // later leaves no goals.
            requireView()
                .findViewById<LinearLayout>(R.id.on_duty_empty_layout)
                .visibility = View.GONE

            goals?.also {
                it.routeId?.also { routeId ->
                    smartBusActivity.setRouteMachine(routeId.toInt())
                }
            }

            // The first filter drops goals whose est_epoch is exactly 0 and keeps null ones. The
            // second drops the goal matching lastArrivedCurrentGoal; while it is still -1, only a
            // goal with current_goal -1 would be dropped.
            val estGoals = goals.goalList
                .filter {
                    it.est_epoch == null || it.est_epoch != 0L
                }
                // 過瀘 arrivedCurrentGoalLiveData 為 current_goal 的目標站
                .filter {
                    //might be null
                    it.current_goal == null ||  it.current_goal != lastArrivedCurrentGoal
                }

            // 顯示下一站文字
            if (estGoals.isNotEmpty()) {
                // When the filtered list is empty, goalListBean keeps its previous value.
                smartBusViewModel.goalListBean = estGoals[0]
            }

            // 更新 UI 列表
            onDutyAdapter.updateData(ArrayList(estGoals))

            //region ==================== start mission check ====================
            goals?.also {
                it.routeName?.also { routeName ->
                    appbar.setBusServiceName(routeName)
                    // Read from settings on every goal list, so once setMissionStart is stored no
                    // further prompt is built until clearMissionStart runs at sign-off.
                    val isMissionStart = SettingsManager.isMissionStart(requireActivity())

                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.START_MISSION_LOG,
                        "isStartMission:${isMissionStart}, " +
                                "isDataEmpty:${onDutyAdapter.isDataEmpty()}, " +
                                "startAlertDialog: $startAlertDialog"
                    )

                    // The start prompt is built only while no mission start is stored and no prompt
                    // is showing, so one left unshown while the IPC was busy is built again.
                    if (!isMissionStart &&
                        startAlertDialog?.isShowing != true) {
                        //MissionAlertDialog
                        startAlertDialog = AlertDialogHelper.getMissionAlertDialog(
                            requireActivity(),
                            "任務開始！",
                            "自駕車開始依系統指派的路線進行載客。"
                        ) { alertDialog ->

                            // 依路線名稱對應 path id，未知路線為 0
                            val pathId = when (routeName.trim()) {
                                "a" -> 1
                                "b" -> 2
                                "c" -> 3
                                "18A" -> 4
                                "18B" -> 6
                                "18A'" -> 5
                                "18B'" -> 7
                                "18AP" -> 5
                                "18BP" -> 7
                                "18C_A" -> 8
                                "18C_B" -> 9

                                else -> 0
                            }

                            // Names mapping to 1–3 and unknown names (0) are rejected. Example:
                            // "18A" gives 4 and proceeds; "b" gives 2 and shows the route error
                            // toast.
                            if (pathId > 3) {
                                //strictly check ipc mission status
                                if (smartBusActivity.ipcMissionStatus == MissionStatus.VEHICLE_IDLE.value) {

                                    // Stored before the Plan is posted, so goal lists arriving
                                    // meanwhile no longer build a new prompt.
                                    SettingsManager.setMissionStart(requireActivity())

                                    val plan = Plan()
                                    plan.path_id = pathId

                                    smartBusViewModel.planLiveData.postValue(plan)

                                    // Dismissed only when the plan is sent; on either toast the
                                    // dialog stays open so the driver can press again.
                                    alertDialog.dismiss()
                                } else {
                                    Utility.showToast(requireActivity(), "IPC 非等待狀態!")
                                }

                            } else {
                                Utility.showToast(requireActivity(), "發車失敗, RouteName 錯誤!")
                            }

                        }.apply {
                            // The dialog is shown only while the IPC is idle. One left unshown is
                            // replaced by the next goal list's.
                            if (smartBusActivity.ipcMissionStatus == MissionStatus.VEHICLE_IDLE.value) {
                                this.show()
                            }
                        }
                    }

                }
            }

            //endregion ==================== start mission check ====================
        })
        //endregion ==================== Goals ====================

        //AzureServiceBus
        timerJob = CoroutineScope(Dispatchers.IO).launch {
            // The loop first waits 20 s, then connects or warns and checks MQTT every 20 s: about
            // 20 s, 40 s, 60 s after setupData.
            if (!isActive) return@launch

            delay(20 * 1000L)

            while (true) {
                val topicName =
                    (requireActivity() as SmartBusActivity).azureServiceBusTopicName

                // An empty topic name only raises a toast each pass; nothing is connected until
                // the activity supplies a name.
                if (topicName.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        Utility.showToast(requireActivity(), "TopicName Empty")
                    }
                } else {
                    smartBusActivity.connectAzureServiceBus(topicName)
                }

                //region ==================== MQTT ====================
                if (globalViewModel.isMqttConnectLiveEvent.value == false) {
                    withContext(Dispatchers.Main) {
                        Utility.showToast(requireContext(), "Mqtt 重新連線中...")
                    }
                    smartBusViewModel.reConnectMqttLiveEvent.postValue(true)
                }
                //endregion ==================== MQTT ====================

                if (!isActive) return@launch
                // delay is cancellable, so timerJob.cancel() in onDestroy ends the loop here or at
                // the isActive check.
                delay(20 * 1000L)
            }
        }

    }

    //endregion ==================== override ====================

    //region ==================== AzureServiceBus ====================
    private var lastArrivedCurrentGoal = -1
    private var timerJob: Job? = null
    //endregion ==================== AzureServiceBus ====================

    //region ==================== Task ====================

    private fun setOffDutyTask() {
        // These initial values are sent when no on-duty record is stored.
        var driverId = 0
        var licensePlate = ""

        val autoVehicleOnDutyPost = SettingsManager.getAutoVehicleOnDutyPost(requireActivity())
        autoVehicleOnDutyPost?.let {
            driverId = it.driverId
            licensePlate = it.licensePlate
        }

        (requireActivity() as SmartBusActivity).showProgress()

        // The network call runs on IO; the progress indicator shown above is hidden on Main once
        // the answer returns.
        CoroutineScope(Dispatchers.IO).launch {

            val post = AutoVehicleOnDutyPost().apply {
                this.licensePlate = licensePlate//自駕車車牌
                // The timestamp is taken in milliseconds when the request is built.
                this.epochtime = BigInteger.valueOf(System.currentTimeMillis())
                this.onduty = false //下班送 false
                this.driverId = driverId
            }

            // The same JSON string goes to the debug log and, on success, to the ON_DUTY file log.
            val json = Gson().toJson(post)

            DebugHelper.debugLog(TAG, "duty-offduty: ${json}")

            //region ==================== API request ====================
            val apiResponse = RemoteDataSource.postAutoVehicleOnDuty(post)
            //endregion ==================== API request ====================


            withContext(Dispatchers.Main) {
                // The answer can arrive after the fragment has left, when requireActivity() throws.
                if (!this@OnDutyFragment.isAdded) return@withContext
                (requireActivity() as SmartBusActivity).hideProgress()

                // A null response counts as failure, and its message is logged as an empty string.
                if (apiResponse?.isSuccessful == true) {

                    // log
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.ON_DUTY,
                        "off duty success: $json"
                    )

                    AlertDialogHelper.getMissionAlertDialog(
                        requireActivity(),
                        "任務完成！",
                        "自駕車將駛回待機。"
                    ) {
                        // The cleanup below runs only when the driver confirms the dialog, not
                        // when the request succeeds, and ends by returning to the login page.
                        it.dismiss()

                        //清除任務開始狀態
                        SettingsManager.clearMissionStart(requireActivity())

                        //清除 bus service name 顯示狀態
                        appbar.setBusServiceName("")

                        //清除 route machine no
                        val plan = Plan().apply {
                            // path_id -1 is posted as the plan to clear the route machine number,
                            // unlike the start dialog, which posts a real path id.
                            this.path_id = -1
                        }
                        smartBusViewModel.planLiveData.postValue(plan)

                        //DisConnect AzureServiceBus
                        (requireActivity() as SmartBusActivity).disconnectAzureServiceBus()

                        // Clearing both the stored driver and the driver name LiveData keeps the
                        // appbar and settings in step for the next login.
                        SettingsManager.clearDriverParse(requireActivity())
                        smartBusViewModel.driverNameLiveData.postValue("")

                        SettingsManager.clearAutoVehicleOnDutyPost(requireActivity())


                        //回到 login 頁
                        (requireActivity() as SmartBusActivity).navBackLoginPage()

                    }.show()

                } else {

                    // log
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.ON_DUTY,
                        "off duty fail: ${apiResponse?.message() ?: ""}"
                    )

                    // On failure nothing stored is cleared, so the driver can try checking out
                    // again.
                    Utility.showToast(requireContext(), "結班失敗")
                }
            }

        }
    }

    //endregion ==================== Task ====================

    //region ==================== LifeCycle ====================
    override fun onDestroy() {
        // Without this cancel the IO loop keeps running after the fragment is destroyed, since its
        // scope is not tied to any lifecycle.
        timerJob?.cancel()
        super.onDestroy()
    }
    //endregion ==================== LifeCycle ====================



    private fun onStationChanged(station: Station) {

    }


}
