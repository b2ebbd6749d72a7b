/*
 * Retrofit declaration that posts a bus on-duty notification with a caller-built body and returns
 * the parsed Response.
 */
package com.tortafen.smartbus.data.remote

import com.tortafen.smartbus.data.parse.BusOnDutyNotifyParse

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SmartBusStopApiService {
    @POST("api/Bus/BusOndutyNotify")
    suspend fun postBusOndutyNotify(@Body body: RequestBody) : Response<BusOnDutyNotifyParse>
}
