package com.tortafen.smartbus.phase3

import com.tortafen.smartbus.common.SettingsManager
import com.tortafen.smartbus.data.CategoryPoi
import com.tortafen.smartbus.viewmodel.FileViewModel
import retrofit2.Response

private fun AutoFragment.handleCategoryPoiResponse(fleet: Int, response: Response<List<CategoryPoi>>?) {
    // Logs "null" when there was no response at all.
    fileViewModel.executeWriteLogByDate(FileViewModel.Type.PHASE3_API, "fleet: $fleet, getCategoryPoiList respone: ${response?.isSuccessful}")
    if (response?.isSuccessful == true) {
        // A null body leaves the cached list and adapter unchanged. Otherwise both get the same
        // list.
        response.body()?.let {
            SettingsManager.setCategoryPoiList(requireActivity(), it)
            onDutyAdapter.setCategoryList(it)
        }
    }
}
