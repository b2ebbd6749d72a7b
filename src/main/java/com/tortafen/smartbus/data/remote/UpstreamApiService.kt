/*
 * Declares the upstream API's Retrofit endpoints: five POST calls, each sending a RequestBody the
 * caller has already built. Their relative paths resolve against the base URL of whichever
 * Retrofit instance creates the interface.
 */
package com.tortafen.smartbus.data.remote

import com.tortafen.smartbus.data.parse.UpdateCanDataParse
import com.tortafen.smartbus.data.parse.VinTokenParse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface UpstreamApiService {

    @POST("api/Upstream/UpdateCanDataJson")
    suspend fun getUpdateCanDataJson(@Body body: RequestBody): Response<UpdateCanDataParse>

    @POST("api/Upstream/UploadRawDataBatch")
    suspend fun getUploadRawDataBatch(@Body body: RequestBody): Response<UpdateCanDataParse>

    @POST("api/Upstream/UpdateEventDataJson")
    suspend fun postUpdateEventDataJson(@Body body: RequestBody): Response<ResponseBody>

    @POST("api/upstream/UploadRawdataLog")
    suspend fun postUploadRawDataLog(@Body body: RequestBody): Response<ResponseBody>

    /**
     * userName fills the {userName} path segment, and Retrofit URL-encodes it before the request
     * is sent.
     */
    @POST("api/auth/GetVinToken/{userName}")
    suspend fun postToken(
        @Path("userName") userName: String,
        @Body body: RequestBody
    ): Response<VinTokenParse>
}
