package com.tortafen.smartbus.phase3.data

import com.tortafen.smartbus.data.AutoVehicleOnDutyResponse
import com.tortafen.smartbus.data.BookRecord
import com.tortafen.smartbus.data.CancelBookPhase3Response
import com.tortafen.smartbus.data.CategoryPoi
import com.tortafen.smartbus.data.CheckAutoVehicleOnDutyResponse
import com.tortafen.smartbus.data.ServiceBusInfo
import com.tortafen.smartbus.data.TaskCompletedResponse
import com.tortafen.smartbus.data.parse.DriverParse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Phase 3 API service (Retrofit, coroutines).
 */
interface Phase3ApiService {

    /** 查詢車輛自動出車狀態 */
    @GET("api/Phase3/CheckAutoVehicleOnduty")
    suspend fun getCheckAutoVehicleOnduty(
        @Query("licensePlate") licensePlate: String
    ): Response<CheckAutoVehicleOnDutyResponse>

    /** 取得分類地點清單 */
    @GET("api/Phase3/GetCategoryPoiList")
    suspend fun getCategoryPoiList(
        @Query("fleet") fleet: Int
    ): Response<List<CategoryPoi>>

    /** 車輛自動出車 */
    @POST("api/Phase3/AutoVehicleOnDuty")
    suspend fun postAutoVehicleOnDuty(
        @Body body: RequestBody
    ): Response<AutoVehicleOnDutyResponse>

    /** 取消行程 */
    @POST("api/Phase3/CancelBookPhase3")
    suspend fun postCancelBookPhase3(
    @Body body: RequestBody
    ): Response<CancelBookPhase3Response>

    /** 取消全部班次預約 */
    @POST("api/Phase3/CancelAllStopBookbyBus")
    suspend fun postCancelAllStopBookbyBus(@Body body: RequestBody): Response<ResponseBody>

    /** 站點的任務完成回報 */
    @POST("api/Phase3/TaskCompleted")
    suspend fun postTaskCompleted(
        @Body body: RequestBody
    ): Response<TaskCompletedResponse>

    /** 查詢 CM 公車完整資訊 */
    @GET("api/Phase3/getCmServiceBus")
    suspend fun getCmServiceBus(
        @Query("licsno") licsno: String
    ): Response<ServiceBusInfo>

    /** 回報公車開始行程 */
    @POST("api/Phase3/startOnATrip")
    suspend fun postStartOnATrip(
        @Query("licsno") licsno: String
    ): Response<ResponseBody>

    /** 回報公車進入充電狀態 */
    @POST("api/Phase3/goToCharge")
    suspend fun postGoToCharge(
        @Query("licsno") licsno: String
    ): Response<ResponseBody>

    /** 取得全部公共運輸預約紀錄 */
    @GET("api/Phase3/GetAllBusBookRecord")
    suspend fun getAllBusBookRecord(
        @Query("type") type: String,
        @Query("key") key: String
    ): Response<List<BookRecord>>

    /** 取得司機清單 */
    @GET("api/Phase3/getDriverList")
    suspend fun sendGetDriverList(
        @Query("fleetId") fleetId: Int
    ): Response<List<DriverParse>>
}
