package com.tortafen.smartbus.phase3

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.TaskCompletedPost
import com.tortafen.smartbus.phase3.data.Phase3RemoteDataSource
import com.tortafen.smartbus.viewmodel.FileViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun AutoFragment.finishMissionTask(taskCompletedPost: TaskCompletedPost, progress: AlertDialog, alertDialog: AlertDialog) {
    val json = Gson().toJson(taskCompletedPost)
    fileViewModel.executeWriteLogByDate(FileViewModel.Type.PHASE3_API, "postTaskCompleted send: $json")
    val response = Phase3RemoteDataSource.postTaskCompleted(taskCompletedPost)
    // The progress dialog is dismissed before the branch, so it closes on failure too.
    withContext(Dispatchers.Main) {
        fileViewModel.executeWriteLogByDate(FileViewModel.Type.PHASE3_API, "postTaskCompleted respone: ${response?.code() ?: ""}, ${response?.message() ?: ""}")
        progress.dismiss()
        // Only a body message of exactly "ok" completes the task. Any other reply keeps
        // alertDialog open and the stored stop and service info intact.
        if (response?.body()?.message == "ok") {
            SettingsManager.clearArrivedStopInfo(requireActivity())
            SettingsManager.clearCurBusServiceId(requireActivity())
            isFinishTask = false
            alertDialog.dismiss()
            nextStopId = -1
            tempStopInfos.clear()
            binding.autoListLayout.visibility = View.GONE
            binding.autoEmptyLayout.visibility = View.VISIBLE
        } else {
            Utility.showToast(requireActivity(), "任務完成失敗!")
        }
    }
}
