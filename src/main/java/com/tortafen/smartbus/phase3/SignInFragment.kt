/*
 * Runs the sign-in screen where a driver is picked from the fleet's list and goes on duty in
 * manual (pilot mode 0) or automatic (pilot mode 1) driving, or sends the vehicle back to charge.
 * The fleet number, selected driver, license plate and the last on-duty post are all kept in
 * SettingsManager, which links the steps. Going on duty first asks the server whether the vehicle
 * is already on duty. It then either restores that state or posts a new on-duty event. onResume
 * uses the saved post to jump back into the matching driving screen. Each network call runs in an
 * IO coroutine, then switches to Main and checks isAdded before touching the activity or
 * navigation.
 */
package com.tortafen.smartbus.phase3

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.AutoVehicleOnDutyPost
import com.tortafen.smartbus.data.parse.DriverParse
import com.tortafen.smartbus.databinding.FragSignInBinding
import com.tortafen.smartbus.phase3.data.Phase3RemoteDataSource
import com.tortafen.smartbus.ui.AlertDialogHelper
import com.tortafen.smartbus.viewmodel.FileViewModel
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignInFragment :
    BasePhase3Fragment<FragSignInBinding>(FragSignInBinding::inflate) {

    /**
     * Log tag passed to DebugHelper when the on-duty body is logged.
     */
    private val TAG = this.javaClass.simpleName

    /**
     * The application object is the ViewModelStoreOwner, so these view models are shared with
     * every other screen that uses the same owner and outlive this fragment.
     */
    private val globalViewModel: GlobalViewModel by lazy {
        ViewModelProvider(requireActivity().application as MyApplication)
            .get(GlobalViewModel::class.java)
    }

    internal val fileViewModel: FileViewModel by lazy {
        ViewModelProvider(requireActivity().application as MyApplication)
            .get(FileViewModel::class.java)
    }

    /** Avoid multiple click onDuty button */
    internal var isRunningOnDutyTask = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The test button is hidden, but its listener still leads straight to the automatic screen
        // without any on-duty step.
        binding.signInTest.visibility = View.GONE
        binding.signInTest.setOnClickListener {
            findNavController().navigate(R.id.action_signInFragment_to_autoFragment)
        }

        binding.signInDriver.setOnClickListener { getDriverList() }
        // The pilot mode number passed here is stored in the on-duty post and later decides which
        // driving screen is opened: 0 opens the manual screen, and anything else opens the
        // automatic one.
        binding.signInAutoOnDuty.setOnClickListener { setOnDutyTask(1) }
        binding.signInManualOnDuty.setOnClickListener { setOnDutyTask(0) }

        binding.signInCheck.setOnClickListener {
            findNavController().navigate(R.id.action_signInFragment_to_settingFragment)
        }

        binding.signInBack.setOnClickListener {
            // 依車牌 請求車輛返回充電
            setCarGoChargeTask()
        }

        // The plate label is re-read on every time tick, so a plate changed in settings appears by
        // the next tick.
        globalViewModel.mTimeLiveEvent.observe(viewLifecycleOwner) {
            binding.signInTime.text = it
            binding.signInLicencePlate.text = SettingsManager.getDecodeLicensePlate(requireActivity())
        }
    }

    /**
     * 依車牌 請求車輛返回充電
     */
    private fun setCarGoChargeTask() {
        val licensePlate = SettingsManager.getDecodeLicensePlate(requireActivity())

        // An empty decoded plate means none has been stored yet, and no request is sent.
        if (licensePlate.isEmpty()) {
            Utility.showToast(requireActivity(), "請輸入車牌!")
            return
        }

        // This scope is not tied to the fragment's lifecycle, so the request finishes even after
        // the user leaves the screen.
        CoroutineScope(Dispatchers.IO).launch {
            val response = Phase3RemoteDataSource.postGoToCharge(licensePlate)
            withContext(Dispatchers.Main) {
                // Nothing is shown once the fragment has left the screen; requireActivity() would
                // throw then.
                if (!isAdded) return@withContext
                // A null response from the data source and a non-successful HTTP status both end
                // in the failure toast.
                if (response?.isSuccessful == true)
                    Utility.showToast(requireActivity(), "開始返回充電!")
                else
                    Utility.showToast(requireActivity(), "返回充電失敗!")
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // 檢查是否有之前的 Post !
        SettingsManager.getAutoVehicleOnDutyPost(requireActivity())?.let { postBean ->
            val progressDialog = AlertDialogHelper.progressAlertDialog(requireActivity())
            progressDialog.show()

            CoroutineScope(Dispatchers.IO).launch {
                val response =
                    Phase3RemoteDataSource.getCheckAutoVehicleOnDuty(postBean.licensePlate)
                withContext(Dispatchers.Main) {
                    if (isAdded) {
                        progressDialog.dismiss()

                        val checkAutoVehicleOndutyParse = response?.body()
                        // The server's false clears the saved post, so later resumes skip this
                        // check. A null body or a null onduty keeps the post and stays on this
                        // screen.
                        if (checkAutoVehicleOndutyParse?.onduty == false) {
                            SettingsManager.clearAutoVehicleOnDutyPost(requireActivity())
                        } else if (checkAutoVehicleOndutyParse?.onduty == true) {
                            // The pilot mode from the saved post, not from a button, chooses the
                            // screen to resume.
                            if (postBean.pilotMode == 0) {
                                findNavController().navigate(R.id.action_signInFragment_to_manualFragment)
                            } else {
                                findNavController().navigate(R.id.action_signInFragment_to_autoFragment)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Preconditions are checked in this order: fleet number, MQTT readiness, driver, then plate.
     * The first one missing shows a prompt and returns before any request is made.
     */
    private fun setOnDutyTask(pilotMode: Int) {
        val number = SettingsManager.getFleetNumber(requireContext())
        if (number.isEmpty()) {
            // The dialog only saves the number, so the user has to press the on-duty button again.
            AlertDialogHelper.getEditNumberAlertDialog(requireActivity(), "請輸入車隊代碼") {
                SettingsManager.setFleetNumber(requireActivity(), it)
            }.show()
            return
        }

        // Only an explicit false blocks this. A LiveData value that is still null lets the task
        // continue.
        if (globalViewModel.isMqttConnectLiveEvent.value == false) {
            Utility.showToast(requireActivity(), "自駕系統尚未準備完成")
            return
        }

        val driverParse = SettingsManager.getDriverParse(requireActivity())
        val driverId = driverParse?.id
        if (driverId == null) {
            Utility.showToast(requireActivity(), "尚未選擇司機")
            return
        }

        val licencePlate = SettingsManager.getLicensePlate(requireActivity())
        if (licencePlate.isEmpty()) {
            Utility.showToast(requireActivity(), "尚未填寫車牌")
            return
        }

        // The plate is stored Base64-encoded and is decoded to UTF-8 text before it is sent to the
        // server.
        val normalLicencePlate =
            String(Base64.getDecoder().decode(licencePlate), StandardCharsets.UTF_8)

        //=========================================================================================
        // 先確認車輛的OnDuty狀況
        //=========================================================================================
        val progressDialog = AlertDialogHelper.progressAlertDialog(requireActivity())
        progressDialog.show()

        CoroutineScope(Dispatchers.IO).launch {
            val response =
                Phase3RemoteDataSource.getCheckAutoVehicleOnDuty(normalLicencePlate)
            withContext(Dispatchers.Main) {
                if (isAdded) {
                    progressDialog.dismiss()

                    // Only a successful response moves on. Otherwise the progress dialog is
                    // dismissed and nothing else happens.
                    if (response?.isSuccessful == true) {
                        val checkAutoVehicleOndutyParse = response.body()
                        if (checkAutoVehicleOndutyParse != null) {
                            // 已經有發生OnDuty事件
                            if (checkAutoVehicleOndutyParse.onduty == true) {
                                // The server already reports the vehicle on duty, so no POST is
                                // sent. A local post stamped with the current epoch milliseconds
                                // is saved instead, so onResume can restore this shift.
                                val postBean = AutoVehicleOnDutyPost(
                                    normalLicencePlate,
                                    true,
                                    BigInteger.valueOf(System.currentTimeMillis()),
                                    driverId,
                                    pilotMode
                                )
                                val post = Gson().toJson(postBean)
                                fileViewModel.executeWriteLogByDate(
                                    FileViewModel.Type.ON_DUTY,
                                    "check on duty success: $post"
                                )
                                SettingsManager.setAutoVehicleOnDutyPost(
                                    requireActivity(),
                                    postBean
                                )
                                if (pilotMode == 0) {
                                    findNavController().navigate(R.id.action_signInFragment_to_manualFragment)
                                } else {
                                    findNavController().navigate(R.id.action_signInFragment_to_autoFragment)
                                }
                            } else {
                                // 開班事件 尚未發生
                                executeOnDutyTask(
                                    normalLicencePlate,
                                    "",
                                    driverId,
                                    pilotMode
                                )
                            }
                        } else {
                            fileViewModel.executeWriteLogByDate(
                                FileViewModel.Type.ON_DUTY,
                                "check on duty fail: CheckAutoVehicleOndutyParse DataBean is null"
                            )
                            Utility.showToast(requireActivity(), "開班發生錯誤!")
                        }
                    }
                }
            }
        }
    }

    private fun getDriverList() {
        val number = SettingsManager.getFleetNumber(requireActivity())
        if (number.isEmpty()) {
            // After saving the number, the callback refreshes the fleet name in the app bar and
            // calls getDriverList again, so the list loads once a number exists.
            AlertDialogHelper.getEditNumberAlertDialog(requireActivity(), "請輸入車隊代碼") {
                SettingsManager.setFleetNumber(requireActivity(), it)

                view!!.findViewById<TextView>(R.id.main_appbar_fleet).text =
                    SettingsManager.getFleetNumberName(requireActivity())

                getDriverList()
            }.show()
            return
        }

        val progressDialog = AlertDialogHelper.progressAlertDialog(requireActivity())
        progressDialog.show()

        CoroutineScope(Dispatchers.IO).launch {
            // The stored fleet number is parsed with toInt, so it must hold decimal digits that
            // fit in an Int.
            val response = Phase3RemoteDataSource.getDriverList(number.toInt())
            withContext(Dispatchers.Main) {
                // A fragment that has left the screen shows no list; requireActivity() would throw.
                if (!isAdded) return@withContext
                progressDialog.dismiss()

                if (response != null) {
                    // A null body returns silently. An empty list shows no dialog and leaves the
                    // stored driver list unchanged.
                    val list = response.body() ?: return@withContext
                    if (list.isNotEmpty()) {
                        // The whole list is stored before the dialog opens, so it is still
                        // available even if the user picks no one.
                        SettingsManager.setDriverParseList(requireActivity(), list)
                        showDriverListDialog(list)
                    }
                } else {
                    Utility.showToast(requireActivity(), "取得司機列表失敗")
                }
            }
        }
    }

    internal fun showDriverListDialog(driverListParse: List<DriverParse>) {
        // Names are added in list order, so the index the dialog returns maps straight back into
        // driverListParse.
        val names = arrayListOf<String>()
        for (driverParse in driverListParse) {
            names.add(driverParse.name)
        }
        // The host activity is cast to Phase3Activity, so this dialog works only inside that
        // activity.
        AlertDialogHelper.showListDialog(
            requireActivity() as Phase3Activity,
            names
        ) {
            val driverParse = driverListParse[it]
            // The chosen driver is persisted, and its id is what setOnDutyTask later reads as
            // driverId.
            SettingsManager.setDriverParse(requireActivity(), driverParse)
            binding.signInDriver.text = driverParse.name
        }
    }

    /**
     * 執行開班動作
     */
    internal fun executeOnDutyTask(
        licensePlate: String,
        topicName: String,
        driverId: Int,
        pilotMode: Int
    ) {
        // Repeated taps are ignored while a POST from this fragment is still waiting for its
        // response.
        if (isRunningOnDutyTask) return

        //=========================================================================================
        // 開班的POST
        //=========================================================================================
        val progressDialog = AlertDialogHelper.progressAlertDialog(requireActivity())
        progressDialog.show()

        CoroutineScope(Dispatchers.IO).launch {
            // The flag is set only once the coroutine starts on the IO thread, and it is cleared
            // on Main after the response arrives.
            isRunningOnDutyTask = true
            // The body marks the vehicle on duty and uses the current epoch milliseconds, as a
            // BigInteger, as its time.
            val body = AutoVehicleOnDutyPost(
                licensePlate,
                true,
                BigInteger.valueOf(System.currentTimeMillis()),
                driverId,
                pilotMode
            )
            // The same JSON text is used for the debug log and, on success, for the on-duty file
            // log.
            val postLog = Gson().toJson(body)
            DebugHelper.debugLog(TAG, "duty-onduty: $postLog")
            val response =
                Phase3RemoteDataSource.postAutoVehicleOnDuty(body)
            withContext(Dispatchers.Main) {
                // The flag is cleared before the isAdded check, so a fragment that has left the
                // screen does not leave it stuck at true.
                isRunningOnDutyTask = false

                if (isAdded) {
                    progressDialog.dismiss()

                    if (response?.isSuccessful == true) {
                        fileViewModel.executeWriteLogByDate(
                            FileViewModel.Type.ON_DUTY,
                            "on duty success: $postLog"
                        )
                        // This saved post is what onResume reads to restore the driving screen
                        // after the app returns.
                        SettingsManager.setAutoVehicleOnDutyPost(requireActivity(), body)

                        if (pilotMode == 0) {
                            findNavController().navigate(R.id.action_signInFragment_to_manualFragment)
                        } else {
                            findNavController().navigate(R.id.action_signInFragment_to_autoFragment)
                        }

                    } else {
                        // When the response itself is null, the log line ends with an empty
                        // message.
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


}
