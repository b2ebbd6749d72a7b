/*
 * Declares the same event.cgi GET as VponApiService, but it returns an RxJava Observable instead
 * of suspending.
 */
package com.tortafen.smartbus.data.remote

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface VponApiService2 {

    @GET("event.cgi")
    fun getVponEvent(
        @Query("page") page: String
    ): Observable<Response<ResponseBody>>
}
