package com.tortafen.smartbus.phase3

import androidx.appcompat.app.AlertDialog

import com.google.gson.Gson
import com.tortafen.smartbus.common.DebugHelper
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.AutoVehicleOnDutyPost
import com.tortafen.smartbus.phase3.data.Phase3RemoteDataSource
import com.tortafen.smartbus.ui.AlertDialogHelper
import com.tortafen.smartbus.viewmodel.FileViewModel

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.math.BigInteger

/**
 * Sends the off-duty post for the plate and driver in the Ref holders, read when run is called. On
 * success it resets the fragment's mission state.
 */
class AutoFragmentSetOffDutyTask(
    private val licensePlate: Ref.ObjectRef<String>,
    private val driverId: Ref.IntRef,
    private val isEnforceOffDuty: Boolean,
    private val fragment: AutoFragment,
    private val progress: AlertDialog
) {
    /**
     * The post runs on the caller's dispatcher. Dialogs, logging and fragment changes run on Main
     * afterwards, and the progress dialog is dismissed on every outcome.
     */
    suspend fun run() {
        val putPostData =
            AutoVehicleOnDutyPost(
                licensePlate = licensePlate.element,
                packageNameBefore = false,
                dateTime = BigInteger.valueOf(System.currentTimeMillis()),
                driverId = driverId.element,
                status = 1,
                isEnforceOffDuty = isEnforceOffDuty
            )

        // The JSON is built only for the log lines. The request itself is sent the object.
        val postData = Gson().toJson(putPostData)
        DebugHelper.debugLog(fragment.TAG, "duty-offduty: $postData")
        val response = Phase3RemoteDataSource.postAutoVehicleOnDuty(putPostData)
        withContext(Dispatchers.Main) {
            progress.dismiss()
            // A null response, a null body or a false isSuccess all go to the failure branch.
            if (response?.body()?.isSuccess == true) {
                // Clears the stored stop and service so the next mission starts from a clean
                // state.
                SettingsManager.clearArrivedStopInfo(fragment.requireActivity())
                SettingsManager.clearCurBusServiceId(fragment.requireActivity())
                fragment.isReadyStartMission = false
                fragment.startMissionCheckTime = 0L
                fragment.nextStopId = -1
                fragment.tempStopInfos.clear()
                fragment.fileViewModel.executeWriteLogByDate(
                    FileViewModel.Type.ON_DUTY,
                    "off duty success: $postData"
                )
                AlertDialogHelper.getMissionAlertDialog(
                    fragment.requireActivity(),
                    "結班完成！",
                    "",
                    FinishAlertDialogListener(fragment)
                ).show()
            } else {
                fragment.fileViewModel.executeWriteLogByDate(
                    FileViewModel.Type.ON_DUTY,
                    "off duty fail: ${response?.body()?.error?.message ?: ""}"
                )
                val errorCode = response?.body()?.error?.code == -2 // 尚有任務執行中
                // Error code -2 offers a forced off-duty through ForceOffDutyListener. Every other
                // failure, including a null response, only shows a toast, with an empty message
                // when none came back.
                if (errorCode) {
                    AlertDialogHelper.getAlertDialog(
                        fragment.requireActivity(),
                        "尚有任務執行中!",
                        "",
                        "強制結班",
                        "取消",
                        ForceOffDutyListener(fragment)
                    ).show()
                } else {
                    Utility.showToast(
                        fragment.requireContext(),
                        "結班失敗: ${response?.body()?.error?.message ?: ""}"
                    )
                }
            }

        }
    }
}
