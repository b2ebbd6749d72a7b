/*
 * Runs the login screen that puts the vehicle on duty. On resume it re-checks a saved on-duty
 * record against the server: if the server reports the plate off duty it clears the record,
 * otherwise it reconnects the service bus topic and opens the on-duty page. The login button runs
 * setOnDutyTask through a chain of local checks, asks the server for the plate's current state,
 * and then either posts a new on-duty record through executeOnDutyTask or adopts the one the
 * server already holds. Both paths end by saving the record in SettingsManager, connecting the
 * topic and navigating. Every network call runs on the IO dispatcher, and its result is handled on
 * Main.
 */
package com.tortafen.smartbus.ui.page

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.AutoVehicleOnDutyPost
import com.tortafen.smartbus.data.remote.RemoteDataSource
import com.tortafen.smartbus.mqtt.model.MissionStatus
import com.tortafen.smartbus.mqtt.model.Plan
import com.tortafen.smartbus.ui.AlertDialogHelper
import com.tortafen.smartbus.ui.BaseFragment
import com.tortafen.smartbus.ui.SmartBusActivity
import com.tortafen.smartbus.ui.view.SmartBusAppbar
import com.tortafen.smartbus.viewmodel.FileViewModel
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import com.tortafen.smartbus.viewmodel.SmartBusViewModel
import java.math.BigInteger
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginFragment : BaseFragment() {
    private val TAG: String = this.javaClass.simpleName

    /**
     * Lazy, so requireActivity() is only called after the fragment is attached. The provider is
     * keyed on the application object, so every screen asking it for the same class gets one
     * shared instance.
     */
    private val globalViewModel by lazy {
        ViewModelProvider(requireActivity().application as MyApplication)[GlobalViewModel::class.java]
    }
    private val smartBusViewModel by lazy {
        ViewModelProvider(requireActivity().application as MyApplication)[SmartBusViewModel::class.java]
    }
    private val smartBusActivity by lazy {
        requireActivity() as SmartBusActivity
    }
    private val fileViewModel by lazy {
        ViewModelProvider(requireActivity().application as MyApplication)[FileViewModel::class.java]
    }

    /**
     * Guards against a second on-duty post while one is in flight. It is set on the IO thread and
     * cleared on Main when the response is handled.
     */
    internal var isRunningOnDutyTask = false

    override fun getLayoutId(): Int {
        return R.layout.frag_login
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the guard whenever the fragment is created, so a new instance starts with no post
        // marked as running.
        isRunningOnDutyTask = false
    }

    override fun setupView() {
        smartBusActivity.setAppbarStyle(0)

        view!!.findViewById<TextView>(R.id.login_driver_tv).setOnClickListener {
            smartBusActivity.getDriverList()
        }
        view!!.findViewById<TextView>(R.id.login_btn).setOnClickListener {
            setOnDutyTask()
        }
        view!!.findViewById<TextView>(R.id.login_route_machine_btn).setOnClickListener {
            smartBusActivity.navRouteMachinePage()
        }
        view!!.findViewById<TextView>(R.id.login_debug_btn).setOnClickListener {
            smartBusActivity.navCheckPage()
        }
        view!!.findViewById<TextView>(R.id.login_flow_of_people_btn).setOnClickListener {
            smartBusActivity.navFlowOfPeoplePage()
        }
        view!!.findViewById<TextView>(R.id.login_main_test_btn).setOnClickListener {
            // Publishes a plan with path_id 0 to planLiveData, so every observer of that LiveData
            // reacts as if a plan had arrived.
            val plan = Plan()
            plan.path_id = 0
            smartBusViewModel.planLiveData.postValue(plan)
        }

        view!!.findViewById<TextView>(R.id.login_version).text = "v2-734"
    }

    override fun onResume() {
        super.onResume()
        // Posts true on every resume, so observers of isUpdateFleetNumber run again each time the
        // screen returns.
        globalViewModel.isUpdateFleetNumber.postValue(true)

        val driverParse = SettingsManager.getDriverParse(requireActivity())
        // The saved driver's name feeds driverNameLiveData, which setupData's observer writes into
        // the driver TextView.
        if (driverParse != null) {
            smartBusViewModel.driverNameLiveData.postValue(driverParse.name)
        }

        val topicName = (requireActivity() as SmartBusActivity).azureServiceBusTopicName
        // Without a topic the resume stops here, so no automatic reconnect to a saved on-duty
        // state happens.
        if (topicName.isEmpty()) {
            Utility.showToast(requireActivity(), "TopicName Empty")
            return
        }

        val autoVehicleOnDutyPost = SettingsManager.getAutoVehicleOnDutyPost(requireActivity())
        // A record exists only after an earlier on-duty step saved one in setOnDutyTask or
        // executeOnDutyTask.
        if (autoVehicleOnDutyPost != null) {
            smartBusActivity.showProgress()

            CoroutineScope(Dispatchers.IO).launch {
                val response =
                    RemoteDataSource.getCheckAutoVehicleOnDuty(autoVehicleOnDutyPost.licensePlate)

                withContext(Dispatchers.Main) {
                    smartBusActivity.hideProgress()
                    // The answer can arrive after the fragment has left, when requireActivity() throws.
                    if (!this@LoginFragment.isAdded) return@withContext

                    /**
                     * DataBean.onduty:
                     * true: 目前在開班狀態
                     * false: 並非在開班狀態
                     */
                    val isOffDuty = response?.body()?.data?.isOnduty == false
                    // Only an explicit false clears the saved record. A true value, a null
                    // response, a null body or a null flag all reconnect and navigate.
                    if (isOffDuty) {
                        SettingsManager.clearAutoVehicleOnDutyPost(requireActivity())
                    } else {
                        smartBusActivity.connectAzureServiceBus(topicName)
                        smartBusActivity.navOnDutyPage()
                    }
                }
            }
        }
    }

    override fun setupData() {
        smartBusViewModel.driverNameLiveData.observe(this) {
            view!!.findViewById<TextView>(R.id.login_driver_tv).text = it
        }
    }

    /**
     * Checks run in a fixed order: fleet number, MQTT, IPC status, driver, topic, license plate.
     * Each failure shows a toast or dialog and returns, so the user must press login again after
     * fixing it.
     */
    private fun setOnDutyTask() {
        val fleetNumber = SettingsManager.getFleetNumber(requireContext())
        if (fleetNumber.isEmpty()) {
            AlertDialogHelper.getEditNumberAlertDialog(
                requireActivity(),
                "請輸入車隊代碼"
            ) {
                // The dialog callback saves the code and asks for a fleet refresh, but it does not
                // continue the login.
                SettingsManager.setFleetNumber(requireActivity(), it)
                globalViewModel.isUpdateFleetNumber.postValue(true)
            }.show()
            return
        }

        val isMqttConnect = globalViewModel.isMqttConnectLiveEvent.value
        // Only an explicit false stops here. While the event holds no value yet (null), the check
        // passes.
        if (isMqttConnect == false) {
            Utility.showToast(requireActivity(), "自駕系統尚未準備完成")
            return
        }

        // Login requires the IPC mission status to equal exactly VEHICLE_IDLE's value; any other
        // status blocks it.
        if (smartBusActivity.ipcMissionStatus != MissionStatus.VEHICLE_IDLE.value) {
            Utility.showToast(requireActivity(), "IPC尚未準備完成")
            return
        }

        val driverId = SettingsManager.getDriverParse(requireActivity())?.id
        if (driverId == null) {
            Utility.showToast(requireActivity(), "尚未選擇司機")
            return
        }

        val topicName = (requireActivity() as SmartBusActivity).azureServiceBusTopicName
        if (topicName.isEmpty()) {
            Utility.showToast(requireActivity(), "TopicName Empty")
            return
        }

        val licensePlateBase64 = SettingsManager.getLicensePlate(requireActivity())
        if (licensePlateBase64.isEmpty()) {
            Utility.showToast(requireActivity(), "尚未填寫車牌")
            AlertDialogHelper.getEditAlertDialog(
                requireActivity(),
                "請輸入車牌"
            ) {
                val str = it.trim()
                // The plate is stored as Base64 of the trimmed input's UTF-8 bytes, so "AB"
                // becomes "QUI=". The decode before the server check reverses this.
                val enBase64 = Base64.getEncoder().encodeToString(str.toByteArray())
                SettingsManager.setLicensePlate(requireActivity(), enBase64)

                // Shows the new plate in the activity's appbar title at once, without waiting for
                // another screen refresh.
                val titleTv =
                    smartBusActivity.findViewById<SmartBusAppbar>(R.id.smart_bus_appbar)
                        .findViewById<TextView>(R.id.main_appbar_license_title)

                titleTv.text = str
                titleTv.visibility = View.VISIBLE
            }.show()
            return
        }

        val licensePlate = String(Base64.getDecoder().decode(licensePlateBase64))
        smartBusActivity.showProgress()

        CoroutineScope(Dispatchers.IO).launch {
            val response = RemoteDataSource.getCheckAutoVehicleOnDuty(licensePlate)

            withContext(Dispatchers.Main) {
                if (!this@LoginFragment.isAdded) return@withContext
                smartBusActivity.hideProgress()

                val responseBody = response?.body()?.data
                // Data is null when the call fails, the server returns an error, or the body has
                // no data; all three cases are logged and toasted.
                if (responseBody != null) {
                    // False means the plate is off duty, so a new record is posted. True or null
                    // is treated as already on duty, and the server's record is adopted.
                    val isOffDuty = responseBody.isOnduty == false
                    if (isOffDuty) {
                        executeOnDutyTask(licensePlate, topicName, driverId)
                    } else {
                        fileViewModel.executeWriteLogByDate(
                            FileViewModel.Type.ON_DUTY,
                            "check on duty success: " + Gson().toJson(
                                com.tortafen.smartbus.data.post.AutoVehicleOnDutyPost().apply {
                                    onduty = responseBody.isOnduty
                                    this.licensePlate = responseBody.licensePlate
                                    epochtime = responseBody.epochtime
                                    this.driverId = responseBody.driverId
                                }
                            )
                        )
                        // The saved record takes the server's epochtime and driverId when present,
                        // falling back to now and the selected driver. For example, a null server
                        // driverId with selected driver 7 stores 7.
                        SettingsManager.setAutoVehicleOnDutyPost(requireActivity(), AutoVehicleOnDutyPost(licensePlate, true, responseBody.epochtime ?: BigInteger.valueOf(System.currentTimeMillis()), responseBody.driverId ?: driverId, 1))
                        smartBusActivity.connectAzureServiceBus(topicName)
                        smartBusActivity.navOnDutyPage()
                    }

                } else {
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.ON_DUTY,
                        "check on duty fail: CheckAutoVehicleOndutyParse DataBean is null"
                    )
                    Utility.showToast(
                        requireActivity(),
                        "開班發生錯誤!"
                    )
                }
            }
        }
    }

    private fun checkIPConDutyReady2(): Boolean {
        return (smartBusActivity.ipcMissionStatus != MissionStatus.VEHICLE_IDLE.value)
    }

    internal fun executeOnDutyTask(licensePlate: String, topicName: String, driverId: Int) {
        // Repeated presses while a post is in flight return silently, without a toast.
        if (isRunningOnDutyTask) return

        val smartBusActivity = requireActivity() as SmartBusActivity
        smartBusActivity.showProgress()

        CoroutineScope(Dispatchers.IO).launch {
            isRunningOnDutyTask = true

            val postObj =
                com.tortafen.smartbus.data.post.AutoVehicleOnDutyPost().apply {
                    this.licensePlate = licensePlate
                    // Epoch milliseconds taken at posting time. The same value is saved in the
                    // record on success, so the local and posted timestamps match.
                    epochtime = BigInteger.valueOf(System.currentTimeMillis())
                    onduty = true
                    this.driverId = driverId
                }
            val jsonString = Gson().toJson(postObj)
            DebugHelper.debugLog(TAG, "duty-onduty: $jsonString")
            val response = RemoteDataSource.postAutoVehicleOnDuty(postObj)

            withContext(Dispatchers.Main) {
                // Cleared before the isAdded check, so the guard resets even when the fragment has
                // already left.
                isRunningOnDutyTask = false
                if (!this@LoginFragment.isAdded) return@withContext
                (requireActivity() as SmartBusActivity).hideProgress()

                // Success is judged only by the HTTP status; the body is not read. A null response
                // takes the failure branch and logs an empty message.
                if (response?.isSuccessful == true) {
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.ON_DUTY,
                        "on duty success: $jsonString"
                    )
                    SettingsManager.setAutoVehicleOnDutyPost(requireActivity(), AutoVehicleOnDutyPost(licensePlate, true, postObj.epochtime, driverId, 1))
                    smartBusActivity.connectAzureServiceBus(topicName)
                    smartBusActivity.navOnDutyPage()
                } else {
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.ON_DUTY,
                        "on duty fail: ${response?.message() ?: ""}"
                    )
                    Utility.showToast(requireContext(), "開班失敗")
                }
            }
        }
    }

}
