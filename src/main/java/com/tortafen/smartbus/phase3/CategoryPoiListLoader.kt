package com.tortafen.smartbus.phase3

import com.tortafen.smartbus.phase3.data.Phase3RemoteDataSource
import com.tortafen.smartbus.viewmodel.FileViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CategoryPoiListLoader(
    private val fleetNumber: String,
    private val fragment: AutoFragment
) {

    suspend fun run() {
        try {
            // fleetNumber must parse as an Int; a non-numeric or overflowing value skips the fetch
            // and is only logged below.
            val fleetNumberInt = fleetNumber.toInt()
            val categoryPoiListResponse = Phase3RemoteDataSource.getCategoryPoiList(fleetNumberInt)
            // Only the fragment update switches to Main; other exceptions from the fetch are not
            // caught here.
            withContext(Dispatchers.Main) {
                fragment.categoryPoiListUpdate(fleetNumberInt, categoryPoiListResponse)
            }
        } catch (ex: NumberFormatException) {
            fragment.fileViewModel.executeWriteLogByDate(
                FileViewModel.Type.PHASE3_API,
                "getCategoryPoiList NumberFormatException"
            )
            ex.printStackTrace()
        }
    }
}
