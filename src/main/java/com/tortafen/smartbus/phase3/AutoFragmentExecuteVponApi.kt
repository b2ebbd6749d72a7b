package com.tortafen.smartbus.phase3

import com.tortafen.smartbus.data.remote.VponRemoteDataSource
import com.tortafen.smartbus.viewmodel.FileViewModel

private suspend fun AutoFragment.executeVponApi(baseUrl: String, query: String) {
    val response = VponRemoteDataSource.getVponApi(baseUrl, query)
    if (response?.isSuccessful == true) {
        fileViewModel.executeWriteLogByDate(FileViewModel.Type.VPON_API, "Success")
    } else {
        // A null response logs "code: null" and an empty message.
        val detail = "code: ${response?.code()}, message: ${response?.message() ?: ""}"
        fileViewModel.executeWriteLogByDate(FileViewModel.Type.VPON_API, "Fail: $detail")
    }
}
