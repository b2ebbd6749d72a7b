/*
 * Retrofit endpoint declarations for the bus backend, resolved against the base URL of whichever
 * Retrofit instance creates them. The suspending calls return Response, so HTTP error statuses
 * arrive as unsuccessful responses rather than as exceptions.
 */
package com.tortafen.smartbus.data.remote

import com.tortafen.smartbus.data.parse.AutoVehicleOnDutyParse
import com.tortafen.smartbus.data.parse.CheckAutoVehicleOndutyParse
import com.tortafen.smartbus.data.parse.DriverParse
import com.tortafen.smartbus.data.parse.TsmcExceptionReportParse
import com.tortafen.smartbus.data.post.ArrivalNoticeParse

import io.reactivex.Observable

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    /**
     * Each POST here takes a prebuilt RequestBody, so the caller sets the content type and
     * serialization.
     */
    @POST("api/Phase2/ArrivalNotice")
    suspend fun sendArrivalNotice(@Body body: RequestBody) : Response<ArrivalNoticeParse>

    /**
     * This call does not suspend: it returns an RxJava Observable of the raw body, which needs an
     * Rx call adapter on the Retrofit instance.
     */
    @GET("api/Bus/Token")
    fun sendGetToken() : Observable<Response<ResponseBody>>

    @GET("api/Bus/DriverList")
    suspend fun sendGetDriverList(@Query("fleetId") fleetId: Int) : Response<List<DriverParse>>

    @POST("api/Phase2/PostTSMCExceptionReport")
    suspend fun sendPostTSMCExceptionReport(@Body body: RequestBody) : Response<TsmcExceptionReportParse>

    @GET("api/Phase2/CheckAutoVehicleOnduty")
    suspend fun sendCheckAutoVehicleOnduty(@Query("licensePlate") licensePlate: String): Response<CheckAutoVehicleOndutyParse>

    @POST("api/Phase2/AutoVehicleOnDuty")
    suspend fun sendAutoVehicleOnDuty(@Body body: RequestBody) : Response<AutoVehicleOnDutyParse>
}
