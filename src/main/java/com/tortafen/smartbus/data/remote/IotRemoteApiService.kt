/*
 * Retrofit call that fetches a device's connection string as an unparsed body, with the id
 * URL-encoded into the path.
 */
package com.tortafen.smartbus.data.remote

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface IotRemoteApiService {
    @GET("api/Iot/connectstring/{deviceId}")
    suspend fun getIotHubConnectString(@Path("deviceId") id: String) : Response<ResponseBody>
}
