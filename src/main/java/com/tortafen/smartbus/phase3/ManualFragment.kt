/*
 * Shows the on-duty driver and license plate, feeds live location into a speed display, and
 * handles ending the shift. The driver name comes from matching the stored on-duty post's driverId
 * against the saved driver list. The close button asks for confirmation, then setOffDutyTask sends
 * an off-duty record on an IO coroutine and switches to the main thread to report the result. Only
 * a successful response leads to clearing the stored on-duty post and driver list and popping the
 * back stack; a failure is logged and toasted, and stored state stays as it was.
 */
package com.tortafen.smartbus.phase3

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.tortafen.smartbus.MyApplication
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.AutoVehicleOnDutyPost
import com.tortafen.smartbus.databinding.FragManualBinding
import com.tortafen.smartbus.phase3.data.Phase3RemoteDataSource
import com.tortafen.smartbus.ui.AlertDialogHelper
import com.tortafen.smartbus.viewmodel.FileViewModel
import com.tortafen.smartbus.viewmodel.GlobalViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ManualFragment : BasePhase3Fragment<FragManualBinding>(FragManualBinding::inflate) {

    val TAG = javaClass.simpleName

    /**
     * Both view models come from a provider built on the application object, so they are shared
     * with other screens rather than scoped to this fragment.
     */
    private val globalViewModel: GlobalViewModel by lazy {
        ViewModelProvider(requireActivity().application as MyApplication)[GlobalViewModel::class.java]
    }

    internal val fileViewModel: FileViewModel by lazy {
        ViewModelProvider(requireActivity().application as MyApplication)[FileViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val onDutyPost = SettingsManager.getAutoVehicleOnDutyPost(requireActivity())
        // With no stored post the id falls back to 0, so the lookup matches only a driver whose id
        // is 0 and otherwise the name field is left empty.
        val driverId = onDutyPost?.driverId ?: 0
        val driverList = SettingsManager.getDriverParseList(requireActivity())
        val driverName = driverList?.firstOrNull { it.id == driverId }?.name
        binding.manualDriver.text = driverName ?: ""
        binding.manualLicensePlate.text =
            SettingsManager.getAutoVehicleOnDutyPost(requireActivity())?.licensePlate ?: ""

        binding.manualCloseBtn.setOnClickListener {
            AlertDialogHelper.getAlertDialog(
                requireActivity(),
                "確定進行結班作業?",
                "",
                "確定結班",
                "取消"
            ) {
                setOffDutyTask()
            }.show()
        }

        // No location available: reset speed and hide the bearing
        globalViewModel.locationLiveEvent.observe(viewLifecycleOwner) {
            // A non-null location sets the speed truncated to Int, so 12.9 shows as 12, and passes
            // the bearing unchanged.
            it?.let {
                binding.manualSpeedDigitalView.setSpeed(it.speed.toInt())
                binding.manualSpeedDigitalView.setPosition(it.bearing)
            } ?: run {
                binding.manualSpeedDigitalView.setSpeed(0)
                binding.manualSpeedDigitalView.setPosition(-1f)
            }
        }
    }

    internal fun setOffDutyTask() {
        // These defaults are what gets sent when no on-duty post is stored: driver 0 and an empty
        // plate.
        var driverId = 0
        var licensePlate = ""

        SettingsManager.getAutoVehicleOnDutyPost(requireActivity())?.let {
            driverId = it.driverId
            licensePlate = it.licensePlate
        }

        // The dialog is shown on the calling thread before the coroutine starts and is dismissed
        // only in the main-thread block after the request returns.
        val progressDialog =
            AlertDialogHelper.progressAlertDialog(requireActivity()).apply { show() }

        // This scope is not tied to the fragment lifecycle, so the request keeps running after the
        // user leaves; the isAdded check below guards the UI work.
        CoroutineScope(Dispatchers.IO).launch {

            val post = AutoVehicleOnDutyPost(
                licensePlate,
                false,
                System.currentTimeMillis().toBigInteger(),
                driverId,
                0
            )
            // The same JSON string is reused in the success log entry.
            val json = Gson().toJson(post)
            DebugHelper.debugLog(TAG, "duty-offduty: $json")

            val response = Phase3RemoteDataSource.postAutoVehicleOnDuty(post)

            withContext(Dispatchers.Main) {
                // Once the fragment has left the screen, requireActivity() would throw, so the
                // result is not shown.
                if (!isAdded) return@withContext
                progressDialog.dismiss()

                // A null response counts as a failure, just like a non-successful one.
                val isSuccess = response?.isSuccessful ?: false
                if (isSuccess) {
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.ON_DUTY, "off duty success: $json"
                    )

                    AlertDialogHelper
                        .getMissionAlertDialog(requireActivity(), "結班完成！", "") {
                            it.dismiss()
                            SettingsManager.clearAutoVehicleOnDutyPost(requireActivity())
                            SettingsManager.clearDriverParse(requireActivity())
                            findNavController().popBackStack()
                        }
                        .show()
                } else {
                    // The log records the response message, or an empty string when the response
                    // is null.
                    fileViewModel.executeWriteLogByDate(
                        FileViewModel.Type.ON_DUTY, "off duty fail: ${response?.message() ?: ""}"
                    )

                    Utility.showToast(requireContext(), "結班失敗")
                }
            }

        }
    }
}
