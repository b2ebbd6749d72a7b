package com.tortafen.smartbus.phase3

import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.post.UpdateEventDataJsonPost
import com.tortafen.smartbus.data.remote.UpstreamRemoteDataSource
import com.tortafen.smartbus.viewmodel.FileViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

private suspend fun AutoFragment.sendAutoToManualEvent(updateEventDataJsonPost: UpdateEventDataJsonPost, jsonString: String) {
    val response: Response<ResponseBody>? = UpstreamRemoteDataSource.postUpdateEventDataJson(updateEventDataJsonPost)
    // UI work below runs on Main. A null response counts as a failure.
    withContext(Dispatchers.Main) {
        if (response?.isSuccessful == true) {
            fileViewModel.executeWriteLog(FileViewModel.Type.EVENT, "success: $jsonString")
            Utility.showToast(requireActivity(), getString(R.string.send_success))
        } else {
            // The full payload is logged on both paths so failed sends can be traced.
            fileViewModel.executeWriteLog(FileViewModel.Type.EVENT, "fail: $jsonString")
            Utility.showToast(requireActivity(), getString(R.string.error))
        }
    }
}
