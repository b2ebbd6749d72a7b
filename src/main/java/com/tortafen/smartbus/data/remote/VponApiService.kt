/*
 * Declares a suspending GET of event.cgi that sends its page argument as a query parameter.
 */
package com.tortafen.smartbus.data.remote

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface VponApiService {

    @GET("event.cgi")
    suspend fun getVponEvent(
        @Query("page") page: String
    ): Response<ResponseBody>
}
